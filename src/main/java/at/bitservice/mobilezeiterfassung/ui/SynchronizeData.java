/*
 * Screen that shows when data was last refreshed and how many clock-in bookings in the local
 * logging table are still unsent for the current company and user, and starts a sync on button
 * press. onCreate applies the theme, shows the last refresh time from preferences, opens the
 * database kept in db and counts pending rows. onClick runs GetData, first asking for the password
 * through WebServiceUtil.passwordDialog when offline.login is set or no password is held. Each
 * GetData callback repeats the display steps of onCreate, so both labels match the state at
 * callback time.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.helper.GetData;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;

import org.joda.time.DateTime;

public class SynchronizeData extends AppCompatActivity{

    private TextView tvLastDataRefresh;
    /**
     * Writable database opened in onCreate and reused by the GetData callbacks for their
     * pending-row queries.
     */
    private SQLiteDatabase db;
    private DbHelper dbHelper;
    private SharedPreferences preferences;
    private TextView tvOfflineClockIn, tvOfflineClockInLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the views inflated
        // afterwards take its style; dark.theme defaults to false.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkTheme = preferences.getBoolean("dark.theme", false);
        setTheme(darkTheme ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daten_synchronisation);

        tvLastDataRefresh = findViewById(R.id.tvLastDataRefresh);
        tvOfflineClockIn = findViewById(R.id.tvOfflineClockIn);
        tvOfflineClockInLabel = findViewById(R.id.tvOfflineClockInLabel);

        // Without a stored refresh.datetime the default constant is parsed instead; Joda's parse
        // throws IllegalArgumentException if the stored text is not a valid date-time.
        DateTime datetime = DateTime.parse(preferences.getString("refresh.datetime", Const.PREFERENCE_LAST_DATA_REFRESH_DEFAULT));
        tvLastDataRefresh.setText(datetime.toString(getString(R.string.synchronization_last_data_refresh_format)));

        dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();

        // Selects logging rows with clockInSent equal to 0 for the current company and user; only
        // the row count is used, so three such rows give the bookings-to-send text filled with
        // "3".
        Cursor cursor = db.query("logging", new String[]{"clockInData", "id", "timeAccount", "project", "workplace", "costCenter", "datetime"}, "clockInSent=? AND company=? AND user=?", new String[]{"0", preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT), preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT)}, null, null, null);

        // A null cursor leaves the text as laid out; a count of zero shows the no-offline-data
        // message instead of a number.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                tvOfflineClockIn.setText(getString(R.string.synchronize_data_bookings_to_send, String.valueOf(cursor.getCount())));
            } else {
                tvOfflineClockIn.setText(getString(R.string.information_no_offline_data_to_send));
            }

            cursor.close();
        }
        // The count is still computed above, but both views are hidden unless offline.clockin is
        // true, which is not the default.
        if (!preferences.getBoolean("offline.clockin", false)) {
            tvOfflineClockIn.setVisibility(View.GONE);
            tvOfflineClockInLabel.setVisibility(View.GONE);
        }
    }
    /**
     * Only the btnStartSync id starts a sync; any other view passed in does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartSync) {
            // equalsIgnoreCase("") is true only for the empty string, so a password made of spaces
            // takes the direct path below.
            if(preferences.getBoolean("offline.login", false) || CredentialContainer.getInstance().getPassword() == null || CredentialContainer.getInstance().getPassword().equalsIgnoreCase("")) { //If offline_login is set or password is null or empty
                // GetData is started only from successCallback; returnToLoginCallback just shows a
                // no-connection toast and starts no sync.
                WebServiceUtil.passwordDialog(this, preferences, new WebServiceUtil.Callback() {
                    @Override
                    public void returnToLoginCallback() {
                        Toast.makeText(SynchronizeData.this, getString(R.string.error_get_data_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void successCallback() {
                        new GetData(SynchronizeData.this, new GetData.Callback() {
                            @Override
                            public AuthCredentials preExecutionCallback() {
                                // GetData gets its credentials through this callback, built by
                                // WebServiceUtil from the preferences.
                                return WebServiceUtil.getAuthCredentials(preferences);
                            }

                            @Override
                            public void postExecutionCallBack(Boolean result) {
                                // The refresh time is read again from preferences rather than
                                // reusing the value shown before, and this happens whatever result
                                // GetData passes in.
                                DateTime datetime = DateTime.parse(preferences.getString("refresh.datetime", Const.PREFERENCE_LAST_DATA_REFRESH_DEFAULT));
                                tvLastDataRefresh.setText(datetime.toString(getString(R.string.synchronization_last_data_refresh_format)));

                                // Same pending-row query as in onCreate, so the count reflects the
                                // logging table as it stands when GetData calls back.
                                Cursor cursor = db.query("logging", new String[]{"clockInData", "id", "timeAccount", "project", "workplace", "costCenter", "datetime"}, "clockInSent=? AND company=? AND user=?", new String[]{"0", preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT), preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT)}, null, null, null);

                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {
                                        tvOfflineClockIn.setText(getString(R.string.synchronize_data_bookings_to_send, String.valueOf(cursor.getCount())));
                                    } else {
                                        tvOfflineClockIn.setText(getString(R.string.information_no_offline_data_to_send));
                                    }

                                    cursor.close();
                                }
                            }
                        }).execute();
                    }
                });
            } else {
                // Password already held and offline.login not set: GetData starts at once, with
                // the same callbacks as the dialog path.
                new GetData(this, new GetData.Callback() {
                    @Override
                    public AuthCredentials preExecutionCallback() {
                        return WebServiceUtil.getAuthCredentials(preferences);
                    }

                    @Override
                    public void postExecutionCallBack(Boolean result) {
                        DateTime datetime = DateTime.parse(preferences.getString("refresh.datetime", Const.PREFERENCE_LAST_DATA_REFRESH_DEFAULT));
                        tvLastDataRefresh.setText(datetime.toString(getString(R.string.synchronization_last_data_refresh_format)));

                        Cursor cursor = db.query("logging", new String[]{"clockInData", "id", "timeAccount", "project", "workplace", "costCenter", "datetime"}, "clockInSent=? AND company=? AND user=?", new String[]{"0", preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT), preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT)}, null, null, null);

                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                tvOfflineClockIn.setText(getString(R.string.synchronize_data_bookings_to_send, String.valueOf(cursor.getCount())));
                            } else {
                                tvOfflineClockIn.setText(getString(R.string.information_no_offline_data_to_send));
                            }

                            cursor.close();
                        }
                    }
                }).execute();
            }
        }
    }
}
