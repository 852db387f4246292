/*
 * Drives the app's Splash, Settings and Login activities under Robolectric against a
 * WebServiceStub HTTP server. Each test checks which activity a start or sign-in leads to, and
 * what ends up in the shared preferences and the database. Tests build state through saveSettings
 * and direct preference edits, then rebuild an activity and follow the screen it starts. backdate
 * pushes stored times such as login.datetime and refresh.datetime into the past to reach the
 * expiry and reload paths. variant swaps the running stub for one that serves an edited copy of
 * stubs/data.json, so the edit must come before the step that contacts the server.
 */
package at.bitservice.mobilezeiterfassung.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.widget.ListView;

import at.bitservice.mobilezeiterfassung.AppTestBase;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.WebServiceStub;

/**
 * The start (Splash), the first setup (Settings) and the login (Login) against the stand-in, as
 * user max of BIT (terminal: 7 days logged in, 1 day between refreshes, offline clock-in allowed).
 */
public class StartAndLoginTest extends AppTestBase {

    // ---- Splash ----

    @Test
    public void firstStartSetupLoadsDataAndNextStartLogsInWithStoredPassword() {
        // On first start Splash leads to Settings, and saving there loads the user's data and
        // opens Main, so the counts below check what that single save stored.
        Robolectric.buildActivity(Splash.class).setup();
        follow(Settings.class);
        Main main = saveSettings("max", "geheim1", "BIT");
        assertEquals(16, count("gpsFences", "username=? AND company=?", "max", "BIT"));
        assertEquals(12, count("project_states", "username=?", "max"));
        assertEquals(8, ((ListView) main.findViewById(R.id.lvActions)).getAdapter().getCount());
        // The password is kept encrypted in preferences and must decrypt to the typed value; the
        // second Splash start then reaches Main without passing through Login.
        assertEquals("geheim1", Util.decryptPassword(prefs().getString("current.user.password", null)));

        Robolectric.buildActivity(Splash.class).setup();
        follow(Main.class);
    }

    @Test
    public void expiredLoginOrKerberosTerminalOpensLogin() {
        saveSettings("max", "geheim1", "BIT");
        // kerberos.used alone must send Splash to Login even though the login is fresh; the flag
        // is cleared again before the expiry case so that only one reason applies each time.
        prefs().edit().putBoolean("kerberos.used", true).commit();
        Robolectric.buildActivity(Splash.class).setup();
        follow(Login.class);

        prefs().edit().putBoolean("kerberos.used", false).commit();
        // Backdating by max.loggedin + 1 days puts the last login one day past the allowed span,
        // for example 8 days ago with a 7-day terminal; a missing key gives 0 + 1 = 1 day.
        backdate("login.datetime", prefs().getInt("max.loggedin", 0) + 1);
        Robolectric.buildActivity(Splash.class).setup();
        follow(Login.class);
    }

    @Test
    public void staleDataIsReloadedBeforeMain() {
        saveSettings("max", "geheim1", "BIT");
        // The fetchLog row count taken before the start is the baseline, and a reload must add
        // rows to it.
        int logged = count("fetchLog", null);
        // A refresh time one day older than max.refresh allows, for example 2 days with a 1-day
        // interval, forces the reload path before Main.
        backdate("refresh.datetime", prefs().getInt("max.refresh", 0) + 1);
        Robolectric.buildActivity(Splash.class).setup();
        follow(Main.class);
        assertTrue(count("fetchLog", null) > logged);
        // The refresh time must have been reset to within the last minute, which shows the reload
        // finished and was recorded.
        assertTrue(DateTime.parse(prefs().getString("refresh.datetime", null)).isAfter(DateTime.now().minusMinutes(1)));
    }

    @Test
    public void unreachableServerAtStartShowsDialogOrWithoutNetworkOrOfflineClockInOpensLogin() {
        saveSettings("max", "geheim1", "BIT");
        // With data present and the address unreachable, Splash shows the web service warning
        // dialog; the next two starts check the cases that lead to Login instead.
        prefs().edit().putString("webservice.address", unreachableUrl()).commit();
        Robolectric.buildActivity(Splash.class).setup();
        awaitWebserviceDialog();
        prefs().edit().putBoolean("offline.clockin", false).commit();
        Robolectric.buildActivity(Splash.class).setup();
        follow(Login.class);
        prefs().edit().putBoolean("offline.clockin", true).commit();
        // Removing the active network checks that, with offline clock-in allowed and no connection
        // at all, Splash also opens Login.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();
        follow(Login.class);
    }

    // ---- Settings ----

    @Test
    public void rejectedSettingsShowTheirToastAndStoreNothing() {
        // Each call breaks one input: an invalid URL, a wrong path (which the stub answers with
        // 404), a wrong password, and an unreachable server; saveFails checks the matching toast
        // and that nothing was stored.
        saveFails("kein url", "geheim1", app.getString(R.string.settings_toast_no_valid_url));
        saveFails(stub.getUrl() + "falsch", "geheim1", "Kein passender Server gefunden bitte Adresse prüfen");
        saveFails(stub.getUrl().replaceAll("/$", ""), "falsch", app.getString(R.string.settings_toast_wrong_username_or_password));
        saveFails(unreachableUrl().replaceAll("/$", ""), "geheim1", app.getString(R.string.main_toast_no_connection_to_sever));
    }

    @Test
    public void unsupportedServerVersionShowsWebserviceDialog() throws IOException {
        // The stub reports version 3.0.0, which must be refused. The dialog names the accepted
        // range, and first.start staying true shows the settings were not saved.
        variant(data -> data.put("version", "3.0.0"));
        save(stub.getUrl(), "geheim1");
        AlertDialog dialog = awaitWebserviceDialog();
        assertEquals(app.getString(R.string.dialog_webservice_warning, "2.1.3", "2.1.999"), shadowOf(dialog).getMessage().toString());
        assertTrue(prefs().getBoolean("first.start", true));
    }

    // ---- Login ----

    @Test
    public void logoutKeepsOnlyTheUserAndLoginRefusesWrongPasswordAndOpensMain() {
        // Logging out through the action bar must drop only the stored password, while the user,
        // company and server address stay for the next login.
        shadowOf(saveSettings("max", "geheim1", "BIT")).clickMenuItem(R.id.action_bar_logout);
        Login login = follow(Login.class);
        assertNull(prefs().getString("current.user.password", null));
        assertEquals("max", prefs().getString("current.user", null));
        assertEquals("BIT", prefs().getString("current.user.company", null));
        assertEquals(stub.getUrl(), prefs().getString("webservice.address", null));
        signIn(login, "falsch");
        // A wrong password must produce its toast and start no further activity.
        await(() -> ShadowToast.showedToast(app.getString(R.string.login_toast_wrong_username_or_password)));
        assertNull(shadowOf(app).getNextStartedActivity());
        signIn(login, "geheim1");
        follow(Main.class);
    }

    @Test
    public void failedReloadAtLoginOpensSyncLog() throws IOException {
        saveSettings("max", "geheim1", "BIT");
        // the server sends a project state that cannot be read
        variant(data -> ((ObjectNode) data.path("projectStates").get(0)).put("id", "eins"));
        // The address is written again because variant starts the new stub on a freshly chosen
        // port.
        prefs().edit().putString("webservice.address", stub.getUrl()).commit();
        // A refresh two days old makes login reload data, which fails on the unreadable project
        // state and leads to SyncLog.
        backdate("refresh.datetime", 2);
        signIn(Robolectric.buildActivity(Login.class).setup().get(), "geheim1");
        follow(SyncLog.class);
    }

    @Test
    public void offlineLoginOnlyForLastUserWithHisPassword() {
        saveSettings("max", "geheim1", "BIT");
        // With the server unreachable, the login can only be checked offline against the stored
        // user and password.
        prefs().edit().putString("webservice.address", unreachableUrl()).commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        signIn(login, "anders");
        // A different password is refused with the offline user-change toast, and no activity
        // starts.
        await(() -> ShadowToast.showedToast(app.getString(R.string.login_toast_problem_user_change_offline)));
        assertNull(shadowOf(app).getNextStartedActivity());
        signIn(login, "geheim1");
        follow(Main.class);
    }

    // ---- helpers ----

    private AlertDialog awaitWebserviceDialog() {
        // The null check comes first because no dialog may have been shown yet; polling continues
        // until the newest dialog carries the web service warning title.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.dialog_webservice_warning_title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void backdate(String key, int days) {
        // Stores now minus the given days as a Joda ISO string, the same form that DateTime.parse
        // reads back.
        prefs().edit().putString(key, DateTime.now().minusDays(days).toString()).commit();
    }

    private void save(String address, String password) {
        // Fills all four fields of a new Settings activity, always as user max of company BIT, and
        // presses save; the caller checks the outcome.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        type(settings, R.id.etServerAddress, address);
        type(settings, R.id.etUsername, "max");
        type(settings, R.id.etPassword, password);
        type(settings, R.id.etCompany, "BIT");
        settings.findViewById(R.id.btnSaveSettings).performClick();
    }

    private void saveFails(String address, String password, String toast) {
        save(address, password);
        // The test waits for exactly the expected toast, then checks that first.start is still
        // true and no server address was stored, meaning the failed save left nothing behind.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs().getBoolean("first.start", true));
        assertNull(prefs().getString("webservice.address", null));
    }

    private void signIn(Login login, String password) {
        // Only the password is entered; the user comes from what was saved earlier.
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Restarts the stand-in with a changed copy of its data. */
    private void variant(Consumer<ObjectNode> change) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // The path is relative to the working directory, so the test must run from the project
        // root.
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/data.json"));
        change.accept(data);
        File file = File.createTempFile("data", ".json");
        // The edited copy goes to a temporary file that is removed when the JVM exits.
        file.deleteOnExit();
        mapper.writeValue(file, data);
        // The old server is stopped and replaced. Port 0 lets the system pick a free port, so
        // getUrl changes, and tokens issued by the old instance are gone because they were kept
        // only in its memory.
        stub.stop();
        stub = WebServiceStub.start("127.0.0.1", 0, file.toPath());
    }
}
