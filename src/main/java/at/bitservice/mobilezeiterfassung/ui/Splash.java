/*
 * Decides at launch which screen follows: Settings on first start, Login for Kerberos devices or
 * for expired or missing credentials, and otherwise an automatic login with the stored
 * credentials. The automatic path chains a version request, a login and, when the last data
 * refresh is too old, a GetData load. Each outcome ends in Main, Login or the web service dialog.
 * All dates compared here come from preferences written by Settings; they are parsed with Joda
 * DateTime and compared by whole days.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.helper.GetData;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {


    private SharedPreferences preferences;
    private DbHelper dbHelper;
    private SQLiteDatabase db;

    private WebService webService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preferences = PreferenceManager.getDefaultSharedPreferences(Splash.this);
        // The theme is set before super.onCreate, as in the other activities, so the splash layout
        // already uses the chosen theme.
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        dbHelper = new DbHelper(this);
        db = dbHelper.getReadableDatabase();

        // A missing key counts as first start, so a fresh install always goes to Settings.
        if (preferences.getBoolean("first.start", true)) {

            // Application runs for the first time
            // So all the necessary datas have to be synchronized
            // First, all settings are provided
            startActivity(new Intent(Splash.this, Settings.class));
            finish();
        } else {

            if (preferences.getBoolean("kerberos.used", false)) {

                // Kerberos users always go through the login screen
                startActivity(new Intent(Splash.this, Login.class));
                finish();

                // Login to the webservice
            } else {

                // When a key is missing, the default from Const is parsed instead; DateTime.parse
                // throws if a stored value cannot be read.
                DateTime lastLogin = DateTime.parse(preferences.getString("login.datetime", Const.PREFERENCE_LAST_LOGIN_DEFAULT));
                DateTime lastDataRefresh = DateTime.parse(preferences.getString("refresh.datetime", Const.PREFERENCE_LAST_DATA_REFRESH_DEFAULT));


                // The session stays valid while today's date is not after the last login date plus
                // "max.loggedin" days (default 7): after a login on the 1st, automatic login works
                // through the 8th, and on the 9th the user goes to Login. The username and the
                // decrypted password must also be non-null.
                if (!DateTime.now().withTimeAtStartOfDay().isAfter(lastLogin.withTimeAtStartOfDay().plusDays(preferences.getInt("max.loggedin", Const.PREFERENCE_MAX_DAYS_LOGIN_DEFAULT)))
                        && preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT) != null
                        && Util.decryptPassword(preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT)) != null) {


                    // No slash is appended here, because Settings makes sure the stored address
                    // ends with one.
                    webService = WebServiceUtil.createBitWebservice(preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));

                    // Check webservice version
                    webService.getWebserviceVersion().enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                // An unsupported server version stops the chain with the shared
                                // dialog; neither Main nor Login is started.
                                if (WebServiceUtil.webserviceSupported(response.body())) {

                                    // The credentials are read from the saved preferences
                                    final AuthCredentials authCredentials = WebServiceUtil.getAuthCredentials(preferences);
                                    // This login only confirms that the stored credentials still
                                    // work; the returned token is not kept.
                                    webService.login(authCredentials).enqueue(new Callback<AuthToken>() {
                                        @Override
                                        public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                                            if (response.isSuccessful()) {

                                                // The same day-based rule applies with "max.refresh"
                                                // (default 1): after a refresh on the 1st, Main
                                                // opens directly on the 1st and 2nd, and from the
                                                // 3rd the data is reloaded first.
                                                if (!DateTime.now().withTimeAtStartOfDay().isAfter(lastDataRefresh.withTimeAtStartOfDay().plusDays(preferences.getInt("max.refresh", Const.PREFERENCE_MAX_DAYS_REFRESH_DEFAULT)))) {

                                                    // Main is launched
                                                    Intent mainIntent = new Intent(Splash.this, Main.class);
                                                    startActivity(mainIntent);
                                                    finish();
                                                } else {

                                                    GetData getData = new GetData(Splash.this, new GetData.Callback() {
                                                        @Override
                                                        public AuthCredentials preExecutionCallback() {

                                                            // GetData reads the same stored credentials that the
                                                            // login above used.
                                                            return WebServiceUtil.getAuthCredentials(preferences);
                                                        }

                                                        @Override
                                                        public void postExecutionCallBack(Boolean success) {

                                                            if (success) {

                                                                // Main is launched
                                                                Intent mainIntent = new Intent(Splash.this, Main.class);
                                                                startActivity(mainIntent);
                                                                finish();

                                                            } else {

                                                                // Login is called, Main is not possible
                                                                Intent loginIntent = new Intent(Splash.this, Login.class);
                                                                // A failed load sends the user to Login, whereas
                                                                // Settings opens the sync log in that case.
                                                                startActivity(loginIntent);
                                                                finish();
                                                            }
                                                        }
                                                    });
                                                    getData.execute();


                                                }

                                            } else {


                                                // Rejected credentials, meaning any non-2xx status,
                                                // fall back to the manual login screen.
                                                Intent loginIntent = new Intent(Splash.this, Login.class);
                                                startActivity(loginIntent);
                                                finish();

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<AuthToken> call, Throwable t) {

                                            // A transport failure during login also ends at Login.
                                            Intent loginIntent = new Intent(Splash.this, Login.class);
                                            startActivity(loginIntent);
                                            finish();

                                        }
                                    });

                                } else {
                                    WebServiceUtil.webserviceDialog(Splash.this);
                                }
                            } else {

                                // An error status on the version request shows the same dialog as
                                // an unsupported version.
                                WebServiceUtil.webserviceDialog(Splash.this);
                            }

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                            // Only when "offline.clockin" is set can this failure end in the web
                            // service dialog; otherwise the user goes to Login.
                            if (preferences.getBoolean("offline.clockin", false)) {
                                // The message of the cause is compared, not its exception type; a
                                // missing cause gives null, which never equals either text.
                                String causeMessage = t.getCause() != null ? t.getCause().getMessage() : null;
                                // Recognised offline cases, or no connected network at all, go to
                                // Login; any other failure while a network is present shows the
                                // web service dialog.
                                if ("Network is unreachable".equalsIgnoreCase(causeMessage) || "Connection timed out".equalsIgnoreCase(causeMessage) || !isNetworkAvailable()) {
                                    Intent loginIntent = new Intent(Splash.this, Login.class);
                                    startActivity(loginIntent);
                                    finish();
                                } else {
                                    WebServiceUtil.webserviceDialog(Splash.this);
                                }
                            } else {
                                Intent loginIntent = new Intent(Splash.this, Login.class);
                                startActivity(loginIntent);
                                finish();
                            }

                        }
                    });

                } else {

                    // Login is called, Main is not possible
                    Intent loginIntent = new Intent(Splash.this, Login.class);
                    startActivity(loginIntent);
                    finish();
                }
            }
        }
    }

    /**
     * True only if an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Closes the database that onCreate opened.
     */
    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }
}
