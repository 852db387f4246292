/*
 * Seeds the logging table with three bookings for max over two days and one for eva, then checks
 * what History shows. Day headers carry the weekday and date. Rows read "HH:mm - account", with
 * the project or else the workplace beneath, and a failed booking is coloured with the error
 * colour. Tapping a booking opens HistoryDetails, whose map button sends a geo intent built from
 * the stored position.
 */
package at.bitservice.mobilezeiterfassung.ui;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.bitservice.mobilezeiterfassung.AppTestBase;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * History lists the logged-in user's bookings by day, newest first, and opens HistoryDetails.
 */
public class HistoryTest extends AppTestBase {

    @Test
    public void bookingsShowByDayAndOpenTheirDetails() throws Exception {
        // Only max's rows should appear. Eva's 09:00 row on 5 March checks this, since it would
        // otherwise give group 0 two children.
        prefs().edit().putString("current.user", "max").putString("current.user.company", "BIT").commit();
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        insert(db, "max", new DateTime(2024, 3, 4, 8, 0), "Kommen", "Projekt A", 0, "Gebucht");
        insert(db, "max", new DateTime(2024, 3, 4, 16, 30), "Gehen", null, 2, "Abgelehnt");
        insert(db, "max", new DateTime(2024, 3, 5, 7, 45), "Kommen", null, 1, "Offline");
        insert(db, "eva", new DateTime(2024, 3, 5, 9, 0), "Kommen", null, 0, "Gebucht");
        db.close();

        History history = Robolectric.buildActivity(History.class).setup().get();
        ExpandableListView list = history.findViewById(R.id.elvHistory);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(2, adapter.getGroupCount());
        // 4 March 2024 is a Monday and 5 March a Tuesday, so the headers check the weekday as well
        // as the newest-first order.
        assertEquals("Dienstag, 05.03.2024", text(adapter.getGroupView(0, true, null, list), android.R.id.text1));
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("07:45 - Kommen", text(adapter.getChildView(0, 0, true, null, list), android.R.id.text1));
        assertEquals("Montag, 04.03.2024", text(adapter.getGroupView(1, true, null, list), android.R.id.text1));
        assertEquals(2, adapter.getChildrenCount(1));
        // Within a day the later booking comes first, so child 0 of the 4 March group is the 16:30
        // "Gehen" with result 2.
        View failed = adapter.getChildView(1, 0, false, null, list);
        assertEquals("16:30 - Gehen", text(failed, android.R.id.text1));
        // This row has no project, so its second line shows the workplace instead. The 08:00 row
        // below shows its project.
        assertEquals("Werk 1", text(failed, android.R.id.text2));
        // Result 2 colours the first line with the error colour.
        assertEquals(ContextCompat.getColor(app, R.color.snackbar_error), ((TextView) failed.findViewById(android.R.id.text1)).getCurrentTextColor());
        assertEquals("Projekt A", text(adapter.getChildView(1, 1, true, null, list), android.R.id.text2));

        // Flat positions with all days expanded: 0 day, 1 booking, 2 day, 3 and 4 bookings
        list.performItemClick(null, 4, 0);
        HistoryDetails details = follow(HistoryDetails.class);
        // Position 4 is the 08:00 "Kommen" row, so the details show its account, project and
        // message.
        assertEquals("Kommen", text(details.getWindow().getDecorView(), R.id.tvTimeAccount));
        assertEquals("Projekt A", text(details.getWindow().getDecorView(), R.id.tvProjCostWork));
        assertEquals("Gebucht", text(details.getWindow().getDecorView(), R.id.tvMessage));

        // The map button hands the position to a maps app
        ComponentName maps = new ComponentName("maps", "maps.Map");
        // An activity accepting ACTION_VIEW for geo URIs gives the button an app to resolve to, so
        // the intent is actually started.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        details.findViewById(R.id.btnMapsLocation).performClick();
        // The query uses the stored 48.2,16.37 with the time account as its label, and zoom 18.
        assertEquals("geo:0,0?q=48.2,16.37(Kommen)&z=18", awaitStarted().getDataString());
    }

    /**
     * Every row gets the same workplace, position and company, so only the varying fields matter
     * to the assertions.
     */
    private static void insert(SQLiteDatabase db, String user, DateTime dateTime, String timeAccount, String project, int result, String message) {
        ContentValues values = new ContentValues();
        values.put("datetime", dateTime.toString());
        values.put("timeAccount", timeAccount);
        values.put("project", project);
        values.put("workplace", "Werk 1");
        values.put("latitude", 48.2);
        values.put("longitude", 16.37);
        values.put("result", result);
        values.put("resultMessage", message);
        values.put("company", "BIT");
        values.put("user", user);
        db.insert("logging", null, values);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
