/*
 * Checks screens reached from Main's and Settings' menus, and the log-off-after-booking switch.
 * About must show the licence data the server returns. DeviceSettings must open only after the
 * right admin code. A booking with logOffAfterBooking set must end at Login with the stored
 * password cleared. GPSStatus must reflect the gps preferences.
 */
package at.bitservice.mobilezeiterfassung.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.bitservice.mobilezeiterfassung.AppTestBase;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens behind Main's and Settings' menus: About, DeviceSettings and GPSStatus, against the
 * stand-in as user max of BIT.
 */
public class MenuScreensTest extends AppTestBase {

    @Test
    public void aboutShowsTheServersLicence() {
        Main main = saveSettings("max", "geheim1", "BIT");
        shadowOf(main).clickMenuItem(R.id.action_bar_license_information);
        About about = follow(About.class);
        // The licence fields are filled after a server call, so the test waits until the usage
        // field has text.
        await(() -> text(about, R.id.tvLicenseUsage).length() > 0);

        assertEquals("BIT Muster GmbH", text(about, R.id.tvLicensee));
        assertEquals("10", text(about, R.id.tvLicensedUsers));
        assertEquals("1", text(about, R.id.tvLicenseUsage));
        assertEquals("31.12.2099", text(about, R.id.tvLicenseExpiryDate));
        assertEquals("Nein", text(about, R.id.tvLicenseRevoked));
    }

    @Test
    public void onlyTheRightAdminCodeOpensDeviceSettings() {
        saveSettings("max", "geheim1", "BIT");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        // With a wrong code, DeviceSettings must not start.
        unlock(settings, "0000");
        // The stand-in answers within milliseconds; give the login and unlock calls ample time
        long end = System.currentTimeMillis() + 2000;
        // Busy-waits until two seconds have passed. If no activity has started by then, the wrong
        // code counts as rejected.
        await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With this code the dialog leads on to DeviceSettings.
        unlock(settings, "4711");
        follow(DeviceSettings.class);
    }

    @Test
    public void logOffAfterBookingLogsOutByItself() {
        saveSettings("max", "geheim1", "BIT");
        DeviceSettings deviceSettings = Robolectric.buildActivity(DeviceSettings.class).setup().get();
        ((Switch) deviceSettings.findViewById(R.id.swLogOffAfterBooking)).setChecked(true);
        // Toggling the switch writes the preference at once, with no save step.
        assertTrue(prefs().getBoolean("logOffAfterBooking", false));

        // A "Kommen" booking handed to Main the way the clock-in pages do
        ClockInDataHolder booking = new ClockInDataHolder();
        booking.setTimeAccount(1);
        booking.setTimeAccountDescription("Kommen");
        // The booking is stored in preferences, where the Main started next picks it up and books
        // it.
        booking.writeJsonObject(prefs());
        Robolectric.buildActivity(Main.class).setup();
        await(() -> count("logging", "result=?", "0") == 1);

        // Advancing four seconds lets the log-off after the booking run. Login then opens and the
        // stored password is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        follow(Login.class);
        assertNull(prefs().getString("current.user.password", null));
    }

    @Test
    public void gpsStatusShowsTheStoredSettings() {
        prefs().edit().putBoolean("gps.enabled", true).putFloat("gps.accuracy", 25f).putInt("gps.timeout", 20).commit();
        GPSStatus gpsStatus = Robolectric.buildActivity(GPSStatus.class).setup().get();

        assertEquals("Ja", text(gpsStatus, R.id.tvGpsEnabled));
        // Accuracy is shown with the same format string as the history details.
        assertEquals(app.getString(R.string.history_details_format_accuracy, 25f), text(gpsStatus, R.id.tvGpsAccuracy));
        // The stored timeout of 20 is shown with a seconds suffix.
        assertEquals("20 s", text(gpsStatus, R.id.tvGpsTimeout));
        // "Ja" means the location permission is held while the test runs.
        assertEquals("Ja", text(gpsStatus, R.id.tvLocationPermission));
    }

    /** Opens the admin code dialog from Settings' menu and confirms the code. */
    private void unlock(Settings settings, String code) {
        shadowOf(settings).clickMenuItem(R.id.action_bar_terminal_settings);
        // The dialog is an androidx AlertDialog, not an android.app one, so ShadowDialog finds it
        // rather than ShadowAlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTextInput)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
