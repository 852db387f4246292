/*
 * Runs the project-state step of a clock-in. It reads the clock-in data and the action
 * configuration from the starting Intent. It lists the current project's project states for the
 * current user and company from the local project_states table. The user can pick one, or add a
 * free-text state when the action's project-state setting is 2. A delayed callback on the shared
 * Handler acts as a timeout. Picking, adding, the empty-list skip, back and onDestroy each remove
 * that callback. The flow then goes to Main, or to RemarkPage when the action's remark setting is
 * not 0.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;
import at.bitservice.mobilezeiterfassung.helper.adapter.SearchableProjectStateAdapter;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ProjectState extends AppCompatActivity {

    private SharedPreferences preferences;
    private ClockInDataHolder clockInData;
    private ListView listView;
    private EditText etItemFilter;
    private DbHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Two settings of this configuration steer the page: getProjectState() == 2 allows adding a
     * state and picks the remark timeout, and getRemark() == 0 sends the user straight to Main
     * instead of RemarkPage.
     */
    private _48100Action action;
    /**
     * Fully qualified because the entity class has the same simple name as this activity.
     */
    private ArrayList<at.bitservice.mobilezeiterfassung.webservice.entities._48100.ProjectState> listViewList;
    private FloatingActionButton fabAddProjectState;
    /**
     * Holds the single pending timeout; removeCallbacksAndMessages(null) drops every callback on
     * it, which is how each exit path cancels that timeout.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Dark mode
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is chosen before super.onCreate and setContentView so the inflated views use
        // it.
        boolean darkModeActive = preferences.getBoolean("dark.theme", false);
        if(darkModeActive)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_state);

        Intent intent = getIntent();
        // Neither extra is checked for null, yet both are dereferenced below, so every caller must
        // supply them.
        clockInData = intent.getParcelableExtra("clock.in.data");
        action = intent.getParcelableExtra("action.configuration");

        setTitle(getString(R.string.section_project_state_title));

        // Instance variables
        listView = findViewById(R.id.lvProjectState);
        etItemFilter = findViewById(R.id.etItemFilter);
        fabAddProjectState = findViewById(R.id.fabAddProjectState);
        handler = new Handler();

        // Without adding, the add button is hidden and secondPage.timeout applies; with adding,
        // remarkPage.timeout is used instead.
        if (action.getProjectState() != 2) {
            fabAddProjectState.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On expiry the error state and timeout message are set on the received data,
                    // written to preferences, and Main is started as a fresh task that clears the
                    // back stack.
                    clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
                    clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_timeout_on_second_page)));
                    final Intent intent = new Intent(ProjectState.this, Main.class);
                    clockInData.writeJsonObject(preferences);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }, preferences.getInt("secondPage.timeout", Const.PREFERENCE_SECOND_PAGE_TIMEOUT_DEFAULT) * 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
                    clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_timeout_on_second_page)));
                    final Intent intent = new Intent(ProjectState.this, Main.class);
                    clockInData.writeJsonObject(preferences);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }, preferences.getInt("remarkPage.timeout", Const.PREFERENCE_REMARK_PAGE_TIMEOUT_DEFAULT) * 1000);
        }

        // Runs after the timeout is posted, so its skip branch must remove that callback before
        // leaving.
        initializeListView();
    }

    public void initializeListView() {
        dbHelper = new DbHelper(this);
        db = dbHelper.getReadableDatabase();
        listViewList = new ArrayList<>();

        // Only rows whose state column is 0 are listed, matched to the clock-in's project and the
        // user and company stored in preferences.
        String selection = "project=? AND state=? AND username=? AND company=?";
        String selectionArgs[] = {clockInData.getProject(), "0", preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT), preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)};

        Cursor cursor = db.query("project_states", new String[]{"description", "state_id", "state", "username", "company"},
                selection, selectionArgs, null, null, "state_id ASC");

        if (cursor != null) {
            // With adding allowed, an empty result still shows the page so a state can be typed
            // in. Otherwise an empty result skips the page without setting any project state.
            if (cursor.getCount() > 0 || action.getProjectState() == 2) {
                while (cursor.moveToNext()) {
                    listViewList.add(new at.bitservice.mobilezeiterfassung.webservice.entities._48100.ProjectState(cursor.getInt(cursor.getColumnIndex("state_id")), cursor.getString(cursor.getColumnIndex("description")), clockInData.getProject(), cursor.getInt(cursor.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("username")), cursor.getString(cursor.getColumnIndex("company"))));
                }
            } else {
                handler.removeCallbacksAndMessages(null);

                if (action.getRemark() == 0) {
                    final Intent intent = new Intent(this, Main.class);
                    clockInData.writeJsonObject(preferences);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // This route passes the data on in the Intent instead of writing it to
                    // preferences; RemarkPage writes it once a remark is sent.
                    final Intent intent = new Intent(this, RemarkPage.class);
                    intent.putExtra("clock.in.data", clockInData);
                    intent.putExtra("action.configuration", action);
                    startActivity(intent);
                    finish();
                }
            }

            cursor.close();
        }

        // Safe to close here because each row was already copied into listViewList.
        db.close();

        final SearchableProjectStateAdapter listAdapter = new SearchableProjectStateAdapter(this, listViewList);
        listView.setAdapter(listAdapter);

        // The search field appears only from 10 entries up; with 9 entries it is hidden.
        if (listViewList.size() < 10)
            etItemFilter.setVisibility(View.GONE);

        etItemFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Don't need this in here
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke refilters through the adapter's Filter, which publishes its
                // result to the list when filtering finishes.
                listAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Don't need this in here
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The timeout is removed first so it cannot overwrite the choice while the next
                // page starts.
                handler.removeCallbacksAndMessages(null);
                // The tapped row is read from the adapter, so the position refers to the filtered
                // rows as in SecondPage.
                clockInData.setProjectState(listAdapter.getItem(i).getId());
                clockInData.setProjectStateDescription(listAdapter.getItem(i).getDescription());

                if (action.getRemark() == 0) {
                    final Intent intent = new Intent(ProjectState.this, Main.class);
                    clockInData.writeJsonObject(preferences);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    final Intent intent = new Intent(ProjectState.this, RemarkPage.class);
                    intent.putExtra("clock.in.data", clockInData);
                    intent.putExtra("action.configuration", action);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

	/**
	 * Handles the add button. A dialog asks for free text, which becomes the project-state
	 * description, with state id -1 instead of an id from the list. Cancelling the dialog leaves
	 * the timeout running.
	 */
	public void onClick(View v) {
	    if (v.getId() == R.id.fabAddProjectState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_layout_text_input, null);
            final EditText etProjectStateDescription = view.findViewById(R.id.etTextInput);
            TextView tvProjectText = view.findViewById(R.id.tvHeader);
            tvProjectText.setText(R.string.project_state_dialog_text);
            builder.setView(view);
            builder.setCancelable(true);
            // The text is not checked, so an empty entry is sent as an empty description.
            builder.setPositiveButton("Senden", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.removeCallbacksAndMessages(null);
                    clockInData.setProjectStateDescription(etProjectStateDescription.getText().toString());
                    clockInData.setProjectState(-1);

                    if(action.getRemark() == 0) {
                        final Intent intent = new Intent(ProjectState.this, Main.class);
                        clockInData.writeJsonObject(preferences);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        final Intent intent = new Intent(ProjectState.this, RemarkPage.class);
                        intent.putExtra("clock.in.data", clockInData);
                        intent.putExtra("action.configuration", action);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back cancels the timeout after the default handling; onDestroy would remove it as well.
        super.onBackPressed();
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
