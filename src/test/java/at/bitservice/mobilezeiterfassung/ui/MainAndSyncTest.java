/*
 * Exercises Main and the synchronisation screens against a WebServiceStub. It covers the licence
 * state and the last booking shown on Main, the answer to the location request, the sync log and
 * its deletion, sending offline bookings, and the password prompt when no password is held.
 * Offline bookings are written straight into logging with result 1 and clockInSent 0.
 * SynchronizeData then sends them and marks each row by the server's answer. Progress is observed
 * through preferences, the logging and fetchLog tables and the stub's recorded bookings, with
 * await covering the background calls.
 */
package at.bitservice.mobilezeiterfassung.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.bitservice.mobilezeiterfassung.AppTestBase;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ClockInData;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.WebServiceStub;

/**
 * Main's last-booking display and menu (sync, with the password dialog) and the sync log, against the stand-in as
 * user max of BIT.
 */
public class MainAndSyncTest extends AppTestBase {

    @Test
    public void mainShowsTheServersLastBookingAndLicenceState() throws Exception {
        // Copies the stub's data file with licenseRevoked set and restarts the stub on it, so only
        // this test sees a revoked licence.
        ObjectMapper om = new ObjectMapper();
        ObjectNode data = (ObjectNode) om.readTree(new File("stubs/data.json"));
        ((ObjectNode) data.get("license")).put("licenseRevoked", true);
        File revoked = File.createTempFile("data", ".json");
        revoked.deleteOnExit();
        om.writeValue(revoked, data);
        stub.stop();
        // Port 0 asks for any free port, which is why the URL is always read back from stub.
        stub = WebServiceStub.start("127.0.0.1", 0, revoked.toPath());

        saveSettings("max", "geheim1", "BIT");
        // license.state is set in the background after login, so the test waits for it before
        // checking the dialog title.
        await(() -> "EXPIRED/REVOKED".equals(prefs().getString("license.state", null)));
        assertEquals(app.getString(R.string.main_license_dialog_title_license_expired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A booking made elsewhere is what a fresh Main shows
        WebService webService = WebServiceUtil.createBitWebservice(stub.getUrl());
        // Logs in and posts through the web service client directly, bypassing the app, so a fresh
        // Main can only learn of this booking from the server.
        String token = webService.login(new AuthCredentials("max", "geheim1", "BIT")).execute().body().getToken();
        ClockInData booking = new ClockInData();
        booking.setTimeAccount(3);
        booking.setTimeAccountDescription("Projekt");
        booking.setDateTime(new DateTime(2024, 5, 6, 7, 45).toDate());
        booking.setProject("P100");
        booking.setRemark("Baustelle");
        assertTrue(webService.postClockIn(token, booking).execute().isSuccessful());

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> text(main, R.id.tvTime).length() > 0);
        assertEquals("07:45", text(main, R.id.tvTime));
        assertEquals("Projekt", text(main, R.id.tvTimeAccount));
        // Project P100 is shown by its description, "Projekt Wien", with the remark on a second
        // line.
        assertEquals("Projekt Wien\nBaustelle", text(main, R.id.tvProjCostWork));
    }

    @Test
    public void grantedLocationWithoutPlayServicesKeepsMainAndACancelledRequestClosesIt() {
        Main main = saveSettings("max", "geheim1", "BIT");
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 128 stands for Main's location request. With both permissions granted, Main
        // stays open even though Play Services are not available.
        main.onRequestPermissionsResult(128, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(main.isFinishing());
        // An empty result array, as Android delivers for an interrupted request, makes Main
        // finish.
        main.onRequestPermissionsResult(128, permissions, new int[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void syncLogListsTheLoadAndIsDeleted() {
        saveSettings("max", "geheim1", "BIT");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The log opened from Settings' menu must already hold rows, and its first row must be a
        // login entry.
        shadowOf(settings).clickMenuItem(R.id.action_bar_sync_log);
        SyncLog log = follow(SyncLog.class);
        ListView list = log.findViewById(R.id.lvLog);

        assertTrue(list.getCount() > 0);
        assertEquals(count("fetchLog", null), list.getCount());
        // Row 0 is built through the adapter directly, so the check does not depend on the list
        // being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString()
                .startsWith(app.getString(R.string.get_data_action_login) + " - "));
        assertEquals(app.getString(R.string.get_data_message_login_success),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(log).clickMenuItem(R.id.action_bar_remove_sync_log);
        // Deleting needs confirmation. After the positive button, the looper is drained so the
        // list refresh has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals(0, count("fetchLog", null));
    }

    @Test
    public void offlineBookingsAreSentAndMarkedByTheServersAnswer() throws Exception {
        Main main = saveSettings("max", "geheim1", "BIT");
        // Times two minutes and one minute ago keep both rows in the past and in a fixed order.
        DateTime accepted = DateTime.now().minusMinutes(2);
        offlineBooking(accepted, 1, "Kommen");
        // Time account 999 is not accepted, so this row must end with result 2 while still being
        // marked as sent.
        offlineBooking(DateTime.now().minusMinutes(1), 999, "Unbekannt");

        shadowOf(main).clickMenuItem(R.id.action_bar_send_offline_bookings);
        SynchronizeData sync = follow(SynchronizeData.class);
        // Both unsent rows are counted before the sync starts.
        assertEquals(app.getString(R.string.synchronize_data_bookings_to_send, "2"), text(sync, R.id.tvOfflineClockIn));

        sync.findViewById(R.id.btnStartSync).performClick();
        String nothingToSend = app.getString(R.string.information_no_offline_data_to_send);
        await(() -> nothingToSend.equals(text(sync, R.id.tvOfflineClockIn)));

        List<JsonNode> bookings = stub.getBookings();
        assertEquals(1, bookings.size());
        assertEquals(1, bookings.get(0).path("timeAccount").asInt());
        assertEquals("OFFLINE", bookings.get(0).path("type").asText());
        // The dateTime sent is the booking's original time in milliseconds, not the time of
        // sending.
        assertEquals(accepted.getMillis(), bookings.get(0).path("dateTime").asLong());
        // After the attempt both rows are marked as sent. The accepted one gets result 0 and the
        // refused one result 2.
        assertEquals(1, count("logging", "timeAccount=? AND clockInSent=? AND result=?", "Kommen", "1", "0"));
        assertEquals(1, count("logging", "timeAccount=? AND clockInSent=? AND result=?", "Unbekannt", "1", "2"));
    }

    @Test
    public void syncWithoutPasswordAsksForItUntilTheServerAcceptsIt() {
        Main main = saveSettings("max", "geheim1", "BIT");
        // Clearing the held password makes SynchronizeData ask for one when the sync starts.
        CredentialContainer.getInstance().setPassword(null);
        shadowOf(main).clickMenuItem(R.id.action_bar_send_offline_bookings);
        SynchronizeData sync = follow(SynchronizeData.class);

        sync.findViewById(R.id.btnStartSync).performClick();
        AlertDialog rejected = enterPassword(null, "falsch");
        await(() -> ShadowToast.showedToast(app.getString(R.string.login_toast_wrong_username_or_password)));
        enterPassword(rejected, "geheim1"); // a rejected password opens the dialog again
        String summary = app.getString(R.string.get_data_action_get_data);
        // Waiting for two get-data entries in fetchLog shows that the data load after the accepted
        // password has been logged.
        await(() -> count("fetchLog", "action=?", summary) == 2);
        // The accepted password is kept in CredentialContainer for later calls.
        assertEquals("geheim1", CredentialContainer.getInstance().getPassword());
    }

    /** Waits for a password dialog other than the previous one and answers it. */
    private AlertDialog enterPassword(AlertDialog previous, String password) {
        // Comparing with previous makes the wait end only on a newly opened dialog, not the one
        // just answered. The input field tells a password dialog apart from other dialogs.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etTextInput) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etTextInput)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Writes a logging row as Main.logging does for a booking kept offline. */
    private void offlineBooking(DateTime dateTime, int timeAccount, String description) throws Exception {
        ClockInDataHolder holder = new ClockInDataHolder();
        holder.setTimeAccount(timeAccount);
        holder.setTimeAccountDescription(description);
        holder.setClockinState(1);
        ContentValues values = new ContentValues();
        values.put("datetime", dateTime.toString());
        values.put("timeAccount", description);
        values.put("company", "BIT");
        values.put("user", "max");
        values.put("result", 1);
        values.put("clockInSent", 0);
        // The timeAccount column holds only the description. The numeric account 1 or 999 exists
        // only in the clockInData JSON, and that is what the sync sends.
        values.put("clockInData", new ObjectMapper().writeValueAsString(holder));
        // Each call opens and closes its own DbHelper connection.
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        db.insert("logging", null, values);
        db.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
