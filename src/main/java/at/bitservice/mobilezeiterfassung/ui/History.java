/*
 * Shows the bookings of the current user and company from the logging table, newest first,
 * grouped by day: the day is the group, each booking a child with its time, time account and
 * detail in a color chosen by the result. A tap on a booking opens HistoryDetails.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.ui.model.HistoryGroup;
import at.bitservice.mobilezeiterfassung.ui.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Reads everything once in onCreate: the bookings are loaded into listHistory and the database is
 * closed. The adapter and click listener then work only from that list, so changes to the logging
 * table show only after the activity is created again.
 */
public class History extends AppCompatActivity {

    /**
     * Days in the order the query returns them, newest first; adapter positions and the click
     * listener's positions are plain indices into this list and its item lists.
     */
    private List<HistoryGroup> listHistory;
    private ExpandableListView elvHistory;
    /**
     * Opened and closed within initiateListView; it stays closed while the screen is shown.
     */
    private SQLiteDatabase db;
    private DbHelper dbHelper;
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // already uses it; without the preference the light theme is used.
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        setTitle(getString(R.string.history_actionbar_title));

        elvHistory = findViewById(R.id.elvHistory);

        // Must exist before initiateListView, which appends to it.
        listHistory = new ArrayList<>();
        dbHelper = new DbHelper(History.this);

        // Initiate action on the listView

        initiateListView();
    }

    /**
     * Reads the rows of the current user and company, newest first, and starts a new group
     * whenever the day changes; the database is closed before the adapter is bound.
     */
    private void initiateListView() {

        db = dbHelper.getWritableDatabase();
        // The ? placeholders bind user and company as arguments, falling back to the Const
        // defaults when none are stored; the grouping below depends on the datetime DESC order
        // keeping rows of one day together.
        Cursor cursor = db.query("logging", new String[]{"id", "datetime", "timeAccount", "project", "workplace", "costCenter", "result"},
                "user=? AND company=?", new String[]{preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT), preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)},
                null, null, "datetime DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DateTime.parse expects an ISO 8601 string and throws IllegalArgumentException on
                // anything else, which would end onCreate with an exception.
                DateTime dateTime = DateTime.parse(cursor.getString(cursor.getColumnIndex("datetime")));

                // Rows come sorted, so a booking belongs either to the last group or to a new one
                if (listHistory.isEmpty() || !listHistory.get(listHistory.size() - 1).getDate().toLocalDate().equals(dateTime.toLocalDate()))
                    listHistory.add(new HistoryGroup(dateTime.withTimeAtStartOfDay()));

                // Example: rows at 17:00 and 08:00 of one day, then 16:00 of the day before, give
                // two groups, the first with two items and the second with one; each item is added
                // to whichever group is last at that moment.
                listHistory.get(listHistory.size() - 1).getItemsList().add(
                        new HistoryItem(
                                cursor.getInt(cursor.getColumnIndex("result")),
                                cursor.getInt(cursor.getColumnIndex("id")),
                                dateTime,
                                cursor.getString(cursor.getColumnIndex("timeAccount")),
                                cursor.getString(cursor.getColumnIndex("project")),
                                cursor.getString(cursor.getColumnIndex("workplace")),
                                cursor.getString(cursor.getColumnIndex("costCenter"))
                        )
                );
            }

            // The list holds plain values, so the cursor is not needed once the loop ends.
            cursor.close();
        }

        db.close();

        // Bound only after the list is complete; nothing calls notifyDataSetChanged, so later
        // changes to listHistory would not reach the view.
        elvHistory.setAdapter(new HistoryAdapter());

        // All days are shown expanded
        for (int i = 0; i < listHistory.size(); i++)
            elvHistory.expandGroup(i);

        elvHistory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // HistoryDetails reads the booking again from the database by the item's id
                Intent intent = new Intent(History.this, HistoryDetails.class);
                // Passing the item as an extra requires HistoryItem to be a type putExtra accepts,
                // such as Serializable or Parcelable.
                intent.putExtra("history.item.data", listHistory.get(groupPosition).getItemsList().get(childPosition));
                startActivity(intent);
                // True marks the tap as handled.
                return true;
            }
        });
    }

    /**
     * Days as groups (simple_expandable_list_item_1), bookings as children (simple_list_item_2).
     */
    private class HistoryAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return listHistory.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listHistory.get(groupPosition).getItemsList().size();
        }

        @Override
        public HistoryGroup getGroup(int groupPosition) {
            return listHistory.get(groupPosition);
        }

        @Override
        public HistoryItem getChild(int groupPosition, int childPosition) {
            return listHistory.get(groupPosition).getItemsList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions, which is why hasStableIds answers false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is the booking's row id from the logging table.
            return getChild(groupPosition, childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled view when given one; inflating with attachToRoot false lets the
            // list attach it itself.
            View view = convertView != null ? convertView : LayoutInflater.from(History.this).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);

            // Weekday and month names in German, whatever the device language
            ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getDate().toString(getString(R.string.history_format_date), Locale.GERMAN));

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text and the color below must be set on each call, or a
            // reused row would keep the previous booking's values.
            View view = convertView != null ? convertView : LayoutInflater.from(History.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            HistoryItem item = getChild(groupPosition, childPosition);

            TextView timeAccount = view.findViewById(android.R.id.text1);
            // Detail shows the first of project, workplace and cost center that is not null, so an
            // empty project string still wins; with all three null it is set to null, which a
            // TextView shows as empty.
            TextView detail = view.findViewById(android.R.id.text2);

            // Time of the booking in the history_format_time pattern, then a dash and the time
            // account.
            timeAccount.setText(item.getDateTime().toString(getString(R.string.history_format_time)) + " - " + item.getTimeAccount());

            // Project wins over workplace and cost center, as on the main page
            if (item.getProject() != null)
                detail.setText(item.getProject());
            else if (item.getWorkplace() != null)
                detail.setText(item.getWorkplace());
            else
                detail.setText(item.getCostcenter());

            // Result 0 booked, 1 offline, 2 failed
            switch (item.getResultState()) {
                case Const.CLOCKIN_STATE_SUCCESS:
                    timeAccount.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbar_success));
                    break;
                case Const.CLOCKIN_STATE_OFFLINE:
                    timeAccount.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbar_warning));
                    break;
                // Failed and any unknown result value fall here, so they show in the error color.
                default:
                    timeAccount.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbar_error));
                    break;
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener to receive taps.
            return true;
        }
    }
}
