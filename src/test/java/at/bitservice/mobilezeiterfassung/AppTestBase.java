package at.bitservice.mobilezeiterfassung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.ui.Main;
import at.bitservice.mobilezeiterfassung.ui.Settings;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.WebServiceStub;

/**
 * Runs each test against its own web service stand-in (stubs/) on a free port, with the
 * location permissions granted, and follows the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected WebServiceStub stub;
    protected Application app;

    @Before
    public void startStub() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CredentialContainer.getInstance().setPassword(null);
        stub = WebServiceStub.start("127.0.0.1", 0, Paths.get("stubs/data.json"));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** An address where no server listens. */
    protected String unreachableUrl() {
        return "http://127.0.0.1:1/";
    }

    /**
     * Idles the main looper until the condition holds; network callbacks and GetData's background
     * work arrive on real threads and post to the main looper.
     */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the app starts and answers its intent. */
    protected Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next started activity, checks its class and builds it as Android would. */
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent intent = awaitStarted();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills in and saves Settings as a user would on a fresh install, which logs in, loads the
     * data and opens Main.
     */
    protected Main saveSettings(String user, String password, String company) {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        type(settings, R.id.etServerAddress, stub.getUrl().replaceAll("/$", ""));
        type(settings, R.id.etUsername, user);
        type(settings, R.id.etPassword, password);
        type(settings, R.id.etCompany, company);
        settings.findViewById(R.id.btnSaveSettings).performClick();
        Main main = follow(Main.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Answers the number of rows of a table that match the selection. */
    protected int count(String table, String selection, String... args) {
        SQLiteDatabase db = new DbHelper(app).getReadableDatabase();
        Cursor cursor = db.query(table, null, selection, args, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
