/*
 * Drives clock-in bookings through the UI under Robolectric. Each test saves settings for max of
 * BIT and picks an action from Main's list. It then feeds GPS positions, list taps or text to the
 * pages that follow, and ends back in Main. Outcomes are read from the logging table, where result
 * 0 marks a booking the server got, 1 one kept offline and 2 one that failed, and from the
 * bookings the stub server recorded. Timeouts are driven by advancing the main looper's clock, not
 * by real waiting.
 */
package at.bitservice.mobilezeiterfassung.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import at.bitservice.mobilezeiterfassung.AppTestBase;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The clock-in flow from Main's action list through GetGPS and the following pages, booked
 * against the stand-in as user max of BIT (terminal with GPS on, 50 m, 15 s).
 */
public class ClockInTest extends AppTestBase {

    @Test
    public void actionWithoutFurtherPageIsBookedAtOnce() {
        pick(saveSettings("max", "geheim1", "BIT"), "Kommen");
        // Result 0 together with exactly one booking at the stub shows the action was sent with no
        // page in between.
        Main main = awaitLogged("0");
        assertEquals("Kommen", ((TextView) main.findViewById(R.id.tvTimeAccount)).getText().toString());
        assertEquals(1, stub.getBookings().size());
    }

    @Test
    public void fenceCheckedActionIsBookedOnlyInsideAFence() {
        pick(saveSettings("max", "geheim1", "BIT"), "Gehen");
        // The point 40.0, 10.0 lies in no fence, so the booking is logged with result 2 and the
        // no-valid-fence message.
        simulate(40.0, 10.0, 10f);
        Main main = awaitLogged("2");
        assertEquals(1, count("logging", "resultMessage=?", app.getString(R.string.error_no_valid_fence)));

        pick(main, "Gehen");
        simulate(48.2, 16.37, 500f); // too inaccurate, GetGPS keeps waiting
        // Draining the main looper makes sure any reaction to the 500 m fix has run before the
        // test checks that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A 10 m fix at the same point is within the 50 m limit and inside a fence, so the booking
        // goes through and carries that latitude.
        simulate(48.2, 16.37, 10f);
        awaitLogged("0");
        assertEquals(48.2, stub.getBookings().get(0).path("latitude").asDouble(), 1e-9);
    }

    @Test
    public void fenceCheckedActionWithoutPositionFailsAfterTimeout() {
        pick(saveSettings("max", "geheim1", "BIT"), "Gehen");
        // Advancing the clock by the terminal's 15 s GPS timeout, with no position reported, makes
        // GetGPS give up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        awaitLogged("2");
        // The no-GPS reason is nested inside the general clock-in error format.
        assertEquals(1, count("logging", "resultMessage=?",
                app.getString(R.string.error_clock_in, app.getString(R.string.error_no_gps_position))));
    }

    @Test
    public void secondPageListsEntriesAndBooksTheNarrowedPick() {
        pick(saveSettings("max", "geheim1", "BIT"), "Projekt");
        SecondPage page = follow(SecondPage.class);
        ListView list = page.findViewById(R.id.lvSecondPage);
        assertEquals(11, list.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.etItemFilter).getVisibility());
        type(page, R.id.etItemFilter, "graz");
        // The test waits for the count to drop to one instead of asserting right after typing,
        // since the filter may not apply at once.
        await(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        awaitLogged("0");
        // Only P101 matches "graz", so the narrowed pick is what gets booked.
        assertEquals("P101", stub.getBookings().get(0).path("project").asText());
    }

    @Test
    public void gpsFilteredSecondPageListsFencesAtThePositionAndAutoAcceptsASingleOne() {
        Main main = saveSettings("max", "geheim1", "BIT");
        pick(main, "Baustelle");
        simulate(48.2, 16.37, 10f);
        ListView list = follow(SecondPage.class).findViewById(R.id.lvSecondPage);
        assertEquals(1, list.getCount()); // only Projekt Wien lies there

        // With secondPage.autoAccept on, a list holding a single fence is accepted without a tap,
        // so the same pick books P100 directly.
        prefs().edit().putBoolean("secondPage.autoAccept", true).commit();
        pick(main, "Baustelle");
        simulate(48.2, 16.37, 10f);
        follow(SecondPage.class);
        awaitLogged("0");
        assertEquals("P100", stub.getBookings().get(0).path("project").asText());
    }

    @Test
    public void projectStatePageLeadsToBookingWithNarrowedState() {
        pick(saveSettings("max", "geheim1", "BIT"), "Projektstatus");
        shadowOf((ListView) follow(SecondPage.class).findViewById(R.id.lvSecondPage)).performItemClick(0); // P100
        ProjectState page = follow(ProjectState.class);
        ListView list = page.findViewById(R.id.lvProjectState);
        assertEquals(10, list.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.etItemFilter).getVisibility());
        type(page, R.id.etItemFilter, "fertig");
        await(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        awaitLogged("0");
        assertEquals("P100", stub.getBookings().get(0).path("project").asText());
        // The booking carries both the project picked on the second page and the state description
        // picked on this page.
        assertEquals("Fertig", stub.getBookings().get(0).path("projectStateDescription").asText());
    }

    @Test
    public void requiredRemarkNeedsFiveCharacters() {
        pick(saveSettings("max", "geheim1", "BIT"), "Bemerkung");
        RemarkPage page = follow(RemarkPage.class);
        type(page, R.id.etRemark, "kurz");
        page.findViewById(R.id.btnSendRemark).performClick();
        // "kurz" has four characters, one short of the five required, so only a toast appears and
        // no activity starts. "Arzttermin", with ten characters, passes.
        assertEquals("Der Eingegeben Text ist zu Kurz", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        type(page, R.id.etRemark, "Arzttermin");
        page.findViewById(R.id.btnSendRemark).performClick();
        awaitLogged("0");
        assertEquals("Arzttermin", stub.getBookings().get(0).path("remark").asText());
    }

    @Test
    public void pageLeftUntilTimeoutFails() {
        pick(saveSettings("max", "geheim1", "BIT"), "Kostenstelle");
        follow(SecondPage.class);
        // Letting 30 s pass with no pick on the second page trips its timeout, so the booking is
        // logged as failed and nothing reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        awaitLogged("2");
        assertEquals(1, count("logging", "resultMessage=?",
                app.getString(R.string.error_clock_in, app.getString(R.string.error_timeout_on_second_page))));
        assertTrue(stub.getBookings().isEmpty());
    }

    @Test
    public void pagesClosedBeforeTheirTimeoutStartNothingLater() {
        Main main = saveSettings("max", "geheim1", "BIT");
        pick(main, "Kostenstelle");
        // Each of the three pages is destroyed before its timeout. Any activity started afterwards
        // would show that a timer outlived its page.
        closeBeforeTimeout(SecondPage.class);
        pick(main, "Projektstatus");
        shadowOf((ListView) follow(SecondPage.class).findViewById(R.id.lvSecondPage)).performItemClick(0);
        closeBeforeTimeout(ProjectState.class);
        pick(main, "Bemerkung");
        closeBeforeTimeout(RemarkPage.class);
    }

    @Test
    public void unreachableServerKeepsBookingOffline() {
        Main main = saveSettings("max", "geheim1", "BIT");
        prefs().edit().putString("webservice.address", unreachableUrl()).apply();
        pick(main, "Kommen");
        // Result 1 with clockInSent 0 is how a booking kept for a later sync looks.
        awaitLogged("1");
        assertEquals(1, count("logging", "result=? AND clockInSent=?", "1", "0"));
        assertTrue(stub.getBookings().isEmpty());
    }

    /** Taps the row of the action with the given description in Main's list and opens GetGPS. */
    private GetGPS pick(Main main, String description) {
        ListView actions = main.findViewById(R.id.lvActions);
        // Every row is compared, so rows sharing the description would each be clicked. With no
        // match, nothing is clicked.
        for (int i = 0; i < actions.getCount(); i++)
            if (description.equals(((_48100Action) actions.getItemAtPosition(i)).getDescription()))
                shadowOf(actions).performItemClick(i);
        return follow(GetGPS.class);
    }

    /** Closes the page that the flow opens, as the system may, and lets its timeout pass. */
    private void closeBeforeTimeout(Class<? extends Activity> page) {
        // The started intent is taken over rather than followed, so the page can be run through
        // its whole lifecycle here.
        Intent intent = awaitStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(page, intent).setup().pause().stop().destroy();
        // Advancing 60 s gives any timeout scheduled by the destroyed page time to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Reports a position from the device's GPS provider. */
    private void simulate(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the location to the listeners the app has registered.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Follows the flow back to Main and waits until it has logged the booking with the result. */
    private Main awaitLogged(String result) {
        Main main = follow(Main.class);
        // Exactly one row with the result must exist, so a second row with the same result would
        // keep the wait from ending.
        await(() -> count("logging", "result=?", result) == 1);
        return main;
    }
}
