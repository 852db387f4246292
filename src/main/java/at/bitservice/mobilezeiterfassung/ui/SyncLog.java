/*
 * Shows the rows of the fetchLog table as a two-line list: the action and timestamp on top, and
 * the message below in a color chosen by the result. The list is loaded once in onCreate. The
 * delete menu item clears both the table and the in-memory list and then notifies the adapter, so
 * the view and the database stay in step.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SyncLog extends AppCompatActivity {

    /**
     * Backing list shared by the adapter and the delete action; the adapter holds this same list
     * object, so clearing it and notifying empties the view.
     */
    private List<Data> listLog;
    private ListView lvLog;
    private SQLiteDatabase db;
    private DbHelper dbHelper;
    private SharedPreferences preferences;
    private ArrayAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_log);

        setTitle(getString(R.string.section_title_synchronization_log));

        lvLog = findViewById(R.id.lvLog);

        listLog = new ArrayList<>();
        dbHelper = new DbHelper(SyncLog.this);

        // Initiate action on the listView

        initiateListView();
    }

    /**
     * Reads every row with no filter or ordering, turns each into a Data, and closes the database
     * before binding the adapter.
     */
    private void initiateListView() {

        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("fetchLog", new String[]{"datetime", "result", "message", "action"}, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {


                // Column indexes are looked up for each row; DateTime.parse throws on a timestamp
                // it cannot read, which would abort onCreate.
                listLog.add(

                        new Data(
                                cursor.getInt(cursor.getColumnIndex("result")),
                                cursor.getString(cursor.getColumnIndex("action")),
                                cursor.getString(cursor.getColumnIndex("message")),
                                DateTime.parse(cursor.getString(cursor.getColumnIndex("datetime")))
                        )
                );

            }

            cursor.close();
        }

        db.close();

        // simple_list_item_2 provides text1 and text2; super.getView fills text1 from
        // Data.toString, and that text is overwritten below.
        adapter = new ArrayAdapter<Data>(this, android.R.layout.simple_list_item_2, android.R.id.text1, listLog) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the current item from ListView

                View view = super.getView(position, convertView, parent);
                Data data = listLog.get(position);

                TextView action = view.findViewById(android.R.id.text1);
                TextView message = view.findViewById(android.R.id.text2);

                // The pattern gives a two-digit day and month, a four-digit year and 24-hour time
                // with minutes.
                action.setText(data.action + " - " + data.dateTime.toString("dd.MM.yyyy HH:mm"));
                message.setText(data.message);

                // Result 0 gets the success color; every other value, including negative ones,
                // gets the error color.
                if (data.result == 0) {
                    message.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbar_success));
                } else {
                    message.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbar_error));
                }


                return view;
            }
        };

        lvLog.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sync_log, menu);

        // The icon is tinted white
        MenuItem removeSyncLogItem = menu.findItem(R.id.action_bar_remove_sync_log);
        // mutate gives this icon its own drawable state, so the white filter does not tint other
        // uses of the same drawable resource.
        removeSyncLogItem.getIcon().mutate().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_remove_sync_log:

                // Remove Sync Log menu option -> remove database content

                final AlertDialog.Builder builderSync = new AlertDialog.Builder(this);
                builderSync.setTitle("Protokoll löschen");
                builderSync.setMessage("Soll das Abruf Protokoll gelöscht werden?");
                builderSync.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // A null where clause deletes all rows; the list is then emptied so the view
                // matches without reloading from the database.
                builderSync.setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete the log
                        db = dbHelper.getWritableDatabase();
                        db.delete("fetchLog", null, null);
                        db.close();
                        listLog.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                builderSync.show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Holder for one log row; the adapter reads its public fields directly.
     */
    private class Data {

        public int result;
        public String action;
        public String message;
        public DateTime dateTime;

        public Data(int result, String action, String message, DateTime dateTime) {

            this.result = result;
            this.action = action;
            this.message = message;
            this.dateTime = dateTime;
        }

    }
}
