/*
 * Shows one booking from the "logging" table, picked by the id of the HistoryItem passed in the
 * Intent under "history.item.data". onCreate reads that row once, fills the text views, keeps the
 * coordinates and time account in fields, and then closes the database. onClick later builds a map
 * query from those fields, so it depends on onCreate having stored them.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.ui.model.HistoryItem;

import org.joda.time.DateTime;

/**
 * History details view for getting data of bookings
 *
 */
public class HistoryDetails extends AppCompatActivity {

    private DbHelper dbHelper;
    private SQLiteDatabase db;
    private HistoryItem historyItemData;
    private TextView tvDate, tvTime, tvTimeAccount, tvProjCostWork, tvLocation, tvAccuracy, tvMessage, tvRemark;
    private Button btnMaps;
    /**
     * These are set in onCreate and read only by onClick; lati and longi stay null when the row
     * has no coordinates, in which case the maps button is disabled.
     */
    private String label, lati, longi;
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Preferences will be initialized
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Theme and title for the activity will be set depending on user selected theme (default: app theme)
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        setTitle(R.string.history_details_actionbar_title);

        //Retrieve the HistoryItem model from the Parcelable which was passed by the Intent
        historyItemData = getIntent().getParcelableExtra("history.item.data");
        //Initialize the db helper and get the writable database
        dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();

        //Initialize the GUI elements
        tvDate = findViewById(R.id.text3);
        tvTime = findViewById(R.id.tvTime);
        tvLocation = findViewById(R.id.tvLocation);
        tvAccuracy = findViewById(R.id.tvAccuracy);
        tvProjCostWork = findViewById(R.id.tvProjCostWork);
        tvTimeAccount = findViewById(R.id.tvTimeAccount);
        tvMessage = findViewById(R.id.tvMessage);
        tvRemark = findViewById(R.id.tvRemark);
        btnMaps = findViewById(R.id.btnMapsLocation);

        // The id is matched through a string argument and the limit "1" returns at most one row.
        Cursor c = db.query("logging", null, "id=?", new String[]{String.valueOf(historyItemData.getId())}, null, null, null, "1");

        if (c != null) {
            c.moveToFirst();

            // The stored datetime string is parsed by Joda, then shown twice through the date and
            // time format patterns from resources.
            DateTime dt = DateTime.parse(c.getString(c.getColumnIndex("datetime")));
            tvDate.setText(dt.toString(getString(R.string.history_details_format_date)));
            tvTime.setText(dt.toString(getString(R.string.history_details_format_time)));
            tvTimeAccount.setText(c.getString(c.getColumnIndex("timeAccount")));
            // Only one value is shown, in this order: the project, otherwise the workplace,
            // otherwise the cost center; if all are null the view keeps its layout text.
            if (c.getString(c.getColumnIndex("project")) != null) {
                if (c.getString(c.getColumnIndex("project_state")) != null) {
                    try {
                        if (c.getString(c.getColumnIndex("project_state")).equalsIgnoreCase("")) {
                            tvProjCostWork.setText(c.getString(c.getColumnIndex("project")));
                        } else {
                            // A non-empty state goes on a second line, e.g. project "P1" with
                            // state "open" gives "P1\nopen".
                            tvProjCostWork.setText(String.format("%1$s\n%2$s", c.getString(c.getColumnIndex("project")), c.getString(c.getColumnIndex("project_state"))));
                        }
                    } catch (Exception e) {
                        tvProjCostWork.setText(c.getString(c.getColumnIndex("project")));
                    }
                } else {
                    tvProjCostWork.setText(c.getString(c.getColumnIndex("project")));
                }
            } else if (c.getString(c.getColumnIndex("workplace")) != null) {
                tvProjCostWork.setText(c.getString(c.getColumnIndex("workplace")));
            } else if (c.getString(c.getColumnIndex("costCenter")) != null) {
                tvProjCostWork.setText(c.getString(c.getColumnIndex("costCenter")));
            }
            if (c.getString(c.getColumnIndex("remark")) != null) {
                tvRemark.setText(c.getString(c.getColumnIndex("remark")));
            }
            tvLocation.setText(getString(R.string.history_details_format_location, c.getFloat(c.getColumnIndex("latitude")), c.getFloat(c.getColumnIndex("longitude"))));
            tvAccuracy.setText(getString(R.string.history_details_format_accuracy, c.getFloat(c.getColumnIndex("accuracy"))));
            tvMessage.setText(c.getString(c.getColumnIndex("resultMessage")));
            // Both coordinates are kept as the stored strings, so the map query gets the values as
            // stored in the row rather than the formatted floats shown above.
            if (c.getString(c.getColumnIndex("latitude")) != null && c.getString(c.getColumnIndex("longitude")) != null) {
                lati = c.getString(c.getColumnIndex("latitude"));
                longi = c.getString(c.getColumnIndex("longitude"));
            } else {
                btnMaps.setEnabled(false);
            }
            // The time account text becomes the marker label in the map query.
            label = c.getString(c.getColumnIndex("timeAccount"));
            c.close();
        }
        // The database is closed here because every value onClick needs has already been copied
        // into fields.
        db.close();
    }

    /**
     * onClick method for the buttons
     *
     * @param view View from which the event occurred
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMapsLocation:
                // For example, lati "48.2", longi "16.37" and label "Work" give
                // "geo:0,0?q=48.2,16.37(Work)&z=18": a labelled marker at that point, at zoom
                // level 18.
                String map = "geo:0,0?q=" + lati + "," + longi + "(" + label + ")&z=18";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(map));
                // Starting the Intent only when some activity resolves it avoids an
                // ActivityNotFoundException on devices with no map app.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
                break;
        }
    }

}
