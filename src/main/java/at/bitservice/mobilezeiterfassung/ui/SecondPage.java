/*
 * Lets the user pick a cost center, project or workplace for a clock-in action from the gpsFences
 * table, limited to the current user and company. onCreate applies the theme and reads the action
 * configuration and the optional location from the intent. It then arms a timeout that records an
 * error result and returns to Main, and builds the list. With GPS filtering, only fences whose
 * bounding box contains the location are listed: no match ends in an error, and a single match
 * with auto-accept succeeds at once. A tap builds a ClockInDataHolder and hands it to
 * ProjectState, to RemarkPage, or (after saving it to preferences) to Main, each time cancelling
 * the shared handler's timeout first.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;
import at.bitservice.mobilezeiterfassung.helper.adapter.SearchableSecondPageAdapter;
import at.bitservice.mobilezeiterfassung.ui.model.SecondPageItem;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

import java.util.ArrayList;

public class SecondPage extends AppCompatActivity {

    private SharedPreferences preferences;
    private _48100Action action;
    private ListView listView;
    private EditText etItemFilter;
    private DbHelper dbHelper;
    private SQLiteDatabase db;
    private ArrayList<SecondPageItem> listViewList;
    /**
     * Holds the single pending timeout; the auto-accept, no-fence, tap, back and destroy paths all
     * clear it with removeCallbacksAndMessages(null).
     */
    Handler handler;
    /**
     * May be null, since the timeout and tap paths check it before reading coordinates.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(SecondPage.this);
        boolean useDarkTheme = preferences.getBoolean("dark.theme", false);

        // The theme is chosen before super.onCreate and setContentView, so the layout is inflated
        // with the dark or light style.
        if (useDarkTheme) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_page);

        final Intent intent = getIntent();
        // The action is used below without a null check, so callers must always put it in the
        // intent.
        action = intent.getParcelableExtra("action.configuration");
        location = intent.getParcelableExtra("location.data");
        setTitle(action.getDescription());
        listView = findViewById(R.id.lvSecondPage);
        etItemFilter = findViewById(R.id.etItemFilter);

        // Without a selection in time, the clock-in fails and returns to the main page
        handler = new Handler();
        // The delay is the secondPage.timeout preference in seconds times 1000; a stored 30 gives
        // 30000 ms. The plain Handler is bound to the thread running onCreate, so the runnable
        // runs there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClockInDataHolder nextIntentHelper = new ClockInDataHolder();
                nextIntentHelper.setClockinState(Const.CLOCKIN_STATE_ERROR);
                nextIntentHelper.setTimeAccountDescription(action.getDescription());
                nextIntentHelper.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_timeout_on_second_page)));

                if (location != null) {
                    nextIntentHelper.setLatitude(location.getLatitude());
                    nextIntentHelper.setLongitude(location.getLongitude());
                    nextIntentHelper.setAccuracy(location.getAccuracy());
                }

                final Intent nextIntent = new Intent(SecondPage.this, Main.class);
                // The error result is saved into preferences before Main starts, so it is stored
                // even though no extra is attached to the intent.
                nextIntentHelper.writeJsonObject(preferences);
                // NEW_TASK together with CLEAR_TASK drops the existing task, so Main starts fresh
                // and back cannot return to this page.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextIntent);
                finish();
            }
        }, preferences.getInt("secondPage.timeout", Const.PREFERENCE_SECOND_PAGE_TIMEOUT_DEFAULT) * 1000);

        initListView();
    }

    private void initListView() {

        dbHelper = new DbHelper(this);
        db = dbHelper.getReadableDatabase();
        listViewList = new ArrayList<>();

        Cursor cursor;
        // Location filtering applies only when the action asks for it and the gps.enabled
        // preference is on; otherwise every fence of the type is listed.
        if (action.isGpsFilter() && preferences.getBoolean("gps.enabled", false)) {
            // Only fences whose bounding box contains the current location
            cursor = db.query("gpsFences",
                    new String[]{"number", "description", "costcenter"},
                    "latitude1 IS NOT NULL AND latitude2 IS NOT NULL AND longitude1 IS NOT NULL AND longitude2 IS NOT NULL AND ((latitude1 > latitude2 AND ? BETWEEN latitude2 AND latitude1) OR (latitude2 > latitude1 AND ? BETWEEN latitude1 AND latitude2)) AND ((longitude1 > longitude2 AND ? BETWEEN longitude2 AND longitude1) OR (longitude2 > longitude1 AND ? BETWEEN longitude1 AND longitude2)) AND type=? AND username=? AND company=?",
                    new String[]{String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()),
                            String.valueOf(location.getLongitude()),
                            action.getSecondPageType(),
                            preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT),
                            preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)},
                    null, null, null);

            if (cursor != null) {
                // No fence contains the location, so the page ends at once with an error result.
                // finish() does not leave this method, so the list code below still runs on the
                // empty cursor.
                if (cursor.getCount() <= 0) {
                    handler.removeCallbacksAndMessages(null);
                    ClockInDataHolder nextIntentHelper = new ClockInDataHolder();
                    nextIntentHelper.setClockinState(Const.CLOCKIN_STATE_ERROR);
                    nextIntentHelper.setTimeAccountDescription(action.getDescription());
                    nextIntentHelper.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_no_valid_fence)));
                    nextIntentHelper.setLatitude(location.getLatitude());
                    nextIntentHelper.setLongitude(location.getLongitude());
                    nextIntentHelper.setAccuracy(location.getAccuracy());
                    final Intent nextIntent = new Intent(SecondPage.this, Main.class);
                    nextIntentHelper.writeJsonObject(preferences);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextIntent);
                    finish();
                } else if (cursor.getCount() == 1 && preferences.getBoolean("secondPage.autoAccept", false)) {
                    cursor.moveToFirst();
                    handler.removeCallbacksAndMessages(null);
                    Intent nextIntent = new Intent(SecondPage.this, Main.class);
                    ClockInDataHolder nextIntentHelper = new ClockInDataHolder();
                    nextIntentHelper.setTimeAccount(action.getTimeAccount());
                    nextIntentHelper.setTimeAccountDescription(action.getDescription());
                    nextIntentHelper.setSecondPageDescription(cursor.getString(cursor.getColumnIndex("description")));
                    nextIntentHelper.setLatitude(location.getLatitude());
                    nextIntentHelper.setLongitude(location.getLongitude());
                    nextIntentHelper.setAccuracy(location.getAccuracy());
                    if (action.isGpsSave()) {
                        // The free index is the description cut to 25 characters plus the
                        // coordinates. "Office" at 48.2, 16.3 gives "Office[48.2, 16.3]". Without
                        // gpsSave, the null arguments format as "Office[null, null]".
                        nextIntentHelper.setFreeIndex(String.format("%1$s[%2$s, %3$s]",
                                action.getDescription().substring(0, Math.min(action.getDescription().length(), 25)),
                                location.getLatitude(),
                                location.getLongitude()));
                    } else {
                        nextIntentHelper.setFreeIndex(String.format("%1$s[%2$s, %3$s]",
                                action.getDescription().substring(0, Math.min(action.getDescription().length(), 25)),
                                null,
                                null));
                    }
                    // The match here is made case-insensitive through toUpperCase, while the tap
                    // handler compares the exact spellings. A type that matches no case leaves
                    // only the shared fields set.
                    switch (action.getSecondPageType().toUpperCase()) {
                    case "COSTCENTER":
                        nextIntentHelper.setCostCenter(cursor.getString(cursor.getColumnIndex("number")));
                        nextIntentHelper.setCostCenterDescription(cursor.getString(cursor.getColumnIndex("description")));
                        break;
                    case "PROJECT":
                        nextIntentHelper.setProject(cursor.getString(cursor.getColumnIndex("number")));
                        nextIntentHelper.setProjectDescription(cursor.getString(cursor.getColumnIndex("description")));
                        break;
                    case "WORKPLACE":
                        // For a workplace, the fence's costcenter column supplies the cost center
                        // and its number column supplies the workplace itself.
                        nextIntentHelper.setCostCenter(cursor.getString(cursor.getColumnIndex("costcenter")));
                        nextIntentHelper.setWorkplace(cursor.getString(cursor.getColumnIndex("number")));
                        nextIntentHelper.setWorkplaceDescription(cursor.getString(cursor.getColumnIndex("description")));
                        break;
                    } 
                    nextIntentHelper.setClockinState(Const.CLOCKIN_STATE_SUCCESS);
                    nextIntentHelper.writeJsonObject(preferences);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextIntent);
                    finish();
                }
            }
        } else {
            // Without location filtering, the only conditions are type, user and company. Missing
            // user or company preferences fall back to the Const defaults.
            cursor = db.query("gpsFences",
                    new String[]{"number", "description", "costcenter"},
                    "type=? AND username=? AND company=?",
                    new String[]{action.getSecondPageType(), preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT), preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)},
                    null, null, null);
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Every row gets the action's icon and icon colour. The costcenter column is
                // carried along for the workplace case on tap.
                listViewList.add(new SecondPageItem(
                        cursor.getString(cursor.getColumnIndex("number")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("costcenter")),
                        action.getSecondPageIcon(),
                        action.getSecondPageIconColor()));
            }
            // The rows are copied into listViewList first, so closing the cursor and then the
            // database leaves the adapter with in-memory data only.
            cursor.close();
        }

        db.close();

        final SearchableSecondPageAdapter listAdapter = new SearchableSecondPageAdapter(this, listViewList);
        listView.setAdapter(listAdapter);

        // With fewer than ten entries, the search field is hidden; at ten or more it stays
        // visible.
        if (listViewList.size() < 10) {
            etItemFilter.setVisibility(View.GONE);
        }

        etItemFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the whole current text to the adapter's filter, so the
                // shown list follows the field.
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The timeout is cancelled before any navigation, so it cannot fire later and
                // overwrite this success with an error.
                handler.removeCallbacksAndMessages(null);
                ClockInDataHolder nextIntentHelper = new ClockInDataHolder();
                nextIntentHelper.setTimeAccount(action.getTimeAccount());
                nextIntentHelper.setTimeAccountDescription(action.getDescription());
                nextIntentHelper.setSecondPageDescription(listAdapter.getItem(position).getDescription());
                if (location != null) {
                    nextIntentHelper.setLatitude(location.getLatitude());
                    nextIntentHelper.setLongitude(location.getLongitude());
                    nextIntentHelper.setAccuracy(location.getAccuracy());

                    // Coordinates are first copied from the location and then reset to 0 when
                    // gpsSave is off. Without gpsSave, the holder therefore stores zeros instead
                    // of the real position.
                    if (!action.isGpsSave()) {
                        nextIntentHelper.setLatitude(0);
                        nextIntentHelper.setLongitude(0);
                        nextIntentHelper.setAccuracy(0);
                    }
                }
                // Unlike the auto-accept path, this one also requires gps.enabled before the
                // coordinates go into the free index.
                if (action.isGpsSave() && preferences.getBoolean("gps.enabled", false)) {
                    nextIntentHelper.setFreeIndex(String.format("%1$s[%2$s, %3$s]",
                            action.getDescription().substring(0, Math.min(action.getDescription().length(), 25)),
                                            location.getLatitude(),
                                            location.getLongitude()));
                } else {
                    nextIntentHelper.setFreeIndex(String.format("%1$s[%2$s, %3$s]",
                            action.getDescription().substring(0, Math.min(action.getDescription().length(), 25)),
                            null,
                            null));
                }
                switch (action.getSecondPageType()) {
                case "CostCenter":
                    nextIntentHelper.setCostCenter(listAdapter.getItem(position).getNumber());
                    nextIntentHelper.setCostCenterDescription(listAdapter.getItem(position).getDescription());
                    break;
                case "Project":
                    nextIntentHelper.setProject(listAdapter.getItem(position).getNumber());
                    nextIntentHelper.setProjectDescription(listAdapter.getItem(position).getDescription());
                    break;
                case "Workplace":
                    nextIntentHelper.setCostCenter(listAdapter.getItem(position).getCostcenter());
                    nextIntentHelper.setWorkplace(listAdapter.getItem(position).getNumber());
                    nextIntentHelper.setWorkplaceDescription(listAdapter.getItem(position).getDescription());
                    break;
                } 
                nextIntentHelper.setClockinState(Const.CLOCKIN_STATE_SUCCESS);

                // Follow-up pages take precedence: project state first, then a remark, and only
                // otherwise straight to Main. On the first two routes the holder travels as an
                // extra and is not yet written to preferences.
                if (action.getProjectState() != 0) {
                    Intent nextIntent = new Intent(SecondPage.this, ProjectState.class);
                    nextIntent.putExtra("clock.in.data", nextIntentHelper);
                    nextIntent.putExtra("action.configuration", action);
                    startActivity(nextIntent);
                    finish();
                } else if (action.getRemark() != 0) {
                    Intent nextIntent = new Intent(SecondPage.this, RemarkPage.class);
                    nextIntent.putExtra("clock.in.data", nextIntentHelper);
                    nextIntent.putExtra("action.configuration", action);
                    startActivity(nextIntent);
                    finish();
                } else {
                    Intent nextIntent = new Intent(SecondPage.this, Main.class);
                    // Only this route saves the result here, just before clearing the task and
                    // returning to Main, as on the timeout path.
                    nextIntentHelper.writeJsonObject(preferences);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back also removes the pending timeout, so it cannot send the user to Main
        // with an error after they left.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The pending timeout goes with the page, so a page that is closed or recreated before it
     * ends cannot later save a timeout result or force a return to Main.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
