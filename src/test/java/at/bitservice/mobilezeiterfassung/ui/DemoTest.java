/*
 * Tests the demo login started from Demo. A successful demo login replaces the productive
 * preferences with the demo server's and logs in as demo, and logging out from Main restores them.
 * The @Before step stores a productive setup whose address differs from the demo server address,
 * which points to the stub, so the assertions can tell which setup is in effect. A wrong demo
 * password must leave everything unchanged.
 */
package at.bitservice.mobilezeiterfassung.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import at.bitservice.mobilezeiterfassung.AppTestBase;
import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DemoTest extends AppTestBase {

    /**
     * Differs from the stub's URL so the assertions can tell the productive address from the demo
     * one.
     */
    private static final String PRODUCTIVE_ADDRESS = "https://zeit.firma.example/";

    @Before
    public void productiveSettings() {
        // commit writes synchronously, so Demo sees these values when it is built.
        prefs().edit()
                .putString(Const.PREFERENCE_DEMO_SERVER_ADDRESS, stub.getUrl())
                .putBoolean("first.start", false)
                .putString("webservice.address", PRODUCTIVE_ADDRESS)
                .putString("current.user", "max")
                .putString("current.user.company", "BIT")
                .putBoolean("demoActive", true)
                .commit();
    }

    /**
     * Builds Demo through its full lifecycle, fills in the credentials and taps start. The login
     * result arrives later.
     */
    private Demo startDemo(String user, String password) {
        Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
        type(demo, R.id.etUsername, user);
        type(demo, R.id.etPassword, password);
        demo.findViewById(R.id.btnStartDemo).performClick();
        return demo;
    }

    @Test
    public void demoLoginAndLogoutRestoresProductiveSettings() {
        startDemo("demo", "demo");
        Main main = follow(Main.class);

        assertEquals(stub.getUrl(), prefs().getString("webservice.address", null));
        assertEquals("demo", prefs().getString("current.user", null));
        assertEquals("DEMO", prefs().getString("current.user.company", null));
        assertEquals("DEMO", prefs().getString("terminal.company", null));
        // The stored password is encrypted, so it is decrypted before the comparison.
        assertEquals("demo", Util.decryptPassword(prefs().getString("current.user.password", null)));
        assertTrue(prefs().getString("terminal.actions", "").contains("Gehen"));
        // While the demo runs, productive.data keeps the saved productive settings, including
        // their address.
        assertTrue(prefs().getString("productive.data", "").contains(PRODUCTIVE_ADDRESS));

        shadowOf(main).clickMenuItem(R.id.action_bar_logout);
        Settings settings = follow(Settings.class);

        assertEquals(PRODUCTIVE_ADDRESS, prefs().getString("webservice.address", null));
        assertEquals("max", prefs().getString("current.user", null));
        assertEquals("BIT", prefs().getString("current.user.company", null));
        // demoActive stays true after logout. productive.data, by contrast, is cleared once its
        // values are restored.
        assertTrue(prefs().getBoolean("demoActive", false));
        assertNull(prefs().getString("productive.data", null));
        assertEquals(PRODUCTIVE_ADDRESS, ((EditText) settings.findViewById(R.id.etServerAddress)).getText().toString());
    }

    @Test
    public void wrongDemoPasswordShowsToastAndStays() {
        Demo demo = startDemo("demo", "falsch");
        // A rejected demo login is reported only by a toast, so the test waits for one.
        await(() -> ShadowToast.shownToastCount() > 0);

        assertEquals(demo.getString(R.string.settings_toast_wrong_username_or_password), ShadowToast.getTextOfLatestToast());
        assertFalse(demo.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(PRODUCTIVE_ADDRESS, prefs().getString("webservice.address", null));
    }
}
