package at.bitservice.mobilezeiterfassung.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;
import at.bitservice.mobilezeiterfassung.helper.GetData;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login view to be authenticated against the webservice of bit Mobile
 *
 */
public class Login extends AppCompatActivity {

    private EditText etUsername, etPassword;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Preferences will be initialized
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Theme and title for the activity will be set depending on user selected theme (default: app theme)
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);
        // The theme is applied before super.onCreate() so the layout inflates with the user's
        // chosen theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_actionbar_title);

        //Initialize the GUI elements
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);

        //Remove the offline login flag
        SharedPreferences.Editor editor = preferences.edit();
        // The offline login flag is cleared on every start of this screen, so it stays set only
        // after a login that passed through the offline branch of the version-check failure.
        editor.remove("offline.login");
        editor.apply();

        //Catch if username is already set
        if (preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT) != null) {
            //Set username from preference file and focus on password EditText
            etUsername.setText(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT));
            // A stored username is prefilled, so focus moves straight to the password for the
            // common re-login case.
            etPassword.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.login, menu);
        // Return true so that menu-pop is opened.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_settings) {
            startActivity(new Intent(Login.this, Settings.class));
        }
        // Returning true for every item marks all menu selections as handled, including ones other
        // than settings.
        return true;
    }

    /**
     * onClick method for the buttons, starts the login if the login button is clicked
     *
     * @param view View from which the event occurred
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // The progress dialog is dismissed on every path that ends without leaving this
                // activity; any new branch must dismiss it as well or the dialog stays on screen.
                progressDialog = ProgressDialog.show(Login.this, "", getString(R.string.login_progress_dialog_message));

                //Retrieve Bit webservice object with access address from preferences
                final WebService webService = WebServiceUtil.createBitWebservice(preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));
                //Check if version is supported
                webService.getWebserviceVersion().enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (WebServiceUtil.webserviceSupported(response.body())) {
                                //Prepare credentials to be sent to the WebService
                                AuthCredentials authCredentials = new AuthCredentials();
                                authCredentials.setUsername(etUsername.getText().toString());
                                authCredentials.setPassword(etPassword.getText().toString());
                                authCredentials.setCompany(preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT));

                                //Send login request to bit Mobile webservice
                                webService.login(authCredentials).enqueue(new Callback<AuthToken>() {
                                    @Override
                                    public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                                        if (response.isSuccessful()) {
                                            boolean userChanged = false, userTypeChanged = false;

                                            // A different username than the last stored one forces
                                            // a data refresh below, so one user never works with
                                            // another user's cached data.
                                            if (!etUsername.getText().toString().equals(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT))) {
                                                userChanged = true;
                                            }

                                            //Catch if the user matches neither the terminal user nor the terminal company
                                            if (!preferences.getString("terminal.user", "").equalsIgnoreCase(etUsername.getText().toString()) && !preferences.getString("terminal.company", "").equalsIgnoreCase(etUsername.getText().toString())) {
                                                userTypeChanged = true;
                                            }

                                            //Set username to shared preferences and password to credential container
                                            SharedPreferences.Editor editor = preferences.edit();
                                            // The new username is stored only after a successful
                                            // login, so the offline checks keep comparing against
                                            // the last user who logged in online.
                                            editor.putString("current.user", etUsername.getText().toString());
                                            // The plain password is kept in memory in the
                                            // credential container, while the preference file only
                                            // receives the encrypted form below.
                                            CredentialContainer.getInstance().setPassword(etPassword.getText().toString());
                                            editor.putString("login.datetime", DateTime.now().toString());
                                            editor.apply();

                                            //Data for employee will be refreshed when preference refresh duration has expired.
                                            DateTime lastRefresh = DateTime.parse(preferences.getString("refresh.datetime", Const.PREFERENCE_LAST_DATA_REFRESH_DEFAULT));
                                            //If password is not loaded from Kerberos, encrypt and refresh current password for bit Mobile
                                            if (!preferences.getBoolean("kerberos.used", false)) {
                                                // The encrypted password is stored so a later
                                                // offline login can compare against it; with
                                                // Kerberos the password is not stored, and offline
                                                // login then checks only the username.
                                                editor.putString("current.user.password", Util.encryptPassword(etPassword.getText().toString()));
                                                editor.apply();
                                            }
                                            //Skip the data refresh if the refresh duration has not expired, the user did not change and no update occurred
                                            if (!(DateTime.now().withTimeAtStartOfDay().isAfter(lastRefresh.withTimeAtStartOfDay().plusDays(preferences.getInt("max.refresh", Const.PREFERENCE_MAX_DAYS_REFRESH_DEFAULT)))) && !userChanged && !userTypeChanged && !preferences.getBoolean("updateOccured", true)) {
                                                Intent intent = new Intent(Login.this, Main.class);
                                                startActivity(intent);
                                                Login.this.finish();
                                            } else {
                                                //bit Mobile should be refreshed. Refresh duration has expired or user changed
                                                progressDialog.dismiss();
                                                new GetData(Login.this, new GetData.Callback() {
                                                    @Override
                                                    public AuthCredentials preExecutionCallback() {
                                                        // Credentials are rebuilt from the input fields when
                                                        // GetData runs, not taken from the earlier request
                                                        // object.
                                                        return new AuthCredentials(etUsername.getText().toString(), etPassword.getText().toString(), preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT));
                                                    }

                                                    @Override
                                                    public void postExecutionCallBack(Boolean result) {
                                                        progressDialog.dismiss();
                                                        if (result) {
                                                            Intent intent = new Intent(Login.this, Main.class);
                                                            startActivity(intent);
                                                            Login.this.finish();
                                                        } else {
                                                            // A failed data refresh leads to the sync log
                                                            // instead of the main screen, so the user can see
                                                            // what went wrong.
                                                            Intent intent = new Intent(Login.this, SyncLog.class);
                                                            startActivity(intent);
                                                            Login.this.finish();
                                                        }
                                                    }
                                                }).execute();
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            //Login failed -> create a Toast with Unauthorized Message (error code 401) -> error by username or password
                                            if (response.code() == 401) {
                                                Toast.makeText(Login.this, getString(R.string.login_toast_wrong_username_or_password), Toast.LENGTH_SHORT).show();
                                                //Login failed -> create a Toast with Forbidden Message (error code 403) -> error by username or password
                                            } else if (response.code() == 403) {
                                                Toast.makeText(Login.this, getString(R.string.login_toast_wrong_username_or_password), Toast.LENGTH_SHORT).show();
                                                // For all other error a Toast with general error will be thrown, also error code will be shown
                                            } else {
                                                Toast.makeText(Login.this, getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<AuthToken> call, Throwable t) {
                                        // The login request failed after a successful version
                                        // check; the same offline rules apply as for a failed
                                        // version check, but offline.login is not set on this
                                        // path.
                                        progressDialog.dismiss();
                                        //Offline login depends on whether Kerberos is used
                                        if (preferences.getBoolean("kerberos.used", false)) {
                                            //Catch if current and previous users are the same and error occurred due to Webservice problems
                                            if (preferences.getBoolean("offline.clockin", false) && etUsername.getText().toString().equals(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT))) {
                                                //Offline usage, but same user
                                                Intent intent = new Intent(Login.this, Main.class);
                                                startActivity(intent);
                                                Login.this.finish();
                                            } else {
                                                //If Kerberos is used, make sure message is shown for this specific situation
                                                Toast.makeText(Login.this, getString(R.string.login_toast_problem_user_change_offline), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            //Catch if user is offline and current and previous users are the same for a non Kerberos authentication
                                            if (preferences.getBoolean("offline.clockin", false) && etPassword.getText().toString().equals(Util.decryptPassword(preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT))) && etUsername.getText().toString().equals(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT))) {
                                                Intent intent = new Intent(Login.this, Main.class);
                                                startActivity(intent);
                                                Login.this.finish();
                                            } else {
                                                Toast.makeText(Login.this, getString(R.string.login_toast_problem_user_change_offline), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        // This toast comes in addition to the outcome above, so a
                                        // reachable network with an unreachable server is reported
                                        // even when offline entry succeeded.
                                        if (isNetworkAvailable()) {
                                            //Network is available, but the server could not be reached
                                            Toast.makeText(Login.this, getString(R.string.login_toast_problem_getting_data_from_server), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                //If version is not supported, show dialog
                                progressDialog.dismiss();
                                // A successful response with an unsupported version shows the same
                                // dialog as a failed version request.
                                WebServiceUtil.webserviceDialog(Login.this);
                            }
                        } else {
                            //If the version request was not successful, show dialog
                            progressDialog.dismiss();
                            WebServiceUtil.webserviceDialog(Login.this);
                        }
                    }

                    //Network not available or webservice unreachable (JSON server error)
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The version request itself failed, so the server is unreachable or
                        // returned unreadable data; offline entry is decided locally.
                        progressDialog.dismiss();
                        //Offline login depends on whether Kerberos is used
                        if (preferences.getBoolean("kerberos.used", false)) {
                            //Catch if current and previous users are the same and error occurred due to Webservice problems
                            if (preferences.getBoolean("offline.clockin", false) && etUsername.getText().toString().equals(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT))) {
                                //Offline usage, but same user
                                SharedPreferences.Editor editor = preferences.edit();
                                // Marks this session as an offline login for the following
                                // screens; onCreate clears it again on the next visit to this
                                // screen.
                                editor.putBoolean("offline.login", true);
                                editor.apply();
                                Intent intent = new Intent(Login.this, Main.class);
                                startActivity(intent);
                                Login.this.finish();
                            } else {
                                //If Kerberos is used, make sure message is shown for this specific situation
                                Toast.makeText(Login.this, getString(R.string.login_toast_problem_user_change_offline), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //Catch if user is offline and current and previous users are the same for a non Kerberos authentication
                            if (preferences.getBoolean("offline.clockin", false) && etPassword.getText().toString().equals(Util.decryptPassword(preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT))) && etUsername.getText().toString().equals(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT))) {
                                Intent intent = new Intent(Login.this, Main.class);
                                startActivity(intent);
                                Login.this.finish();
                            } else {
                                Toast.makeText(Login.this, getString(R.string.login_toast_problem_user_change_offline), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // An active network here means the server, not the connection, is the
                        // problem, and the user is told so.
                        if (isNetworkAvailable()) {
                            //Network is available, but the server could not be reached
                            Toast.makeText(Login.this, getString(R.string.login_toast_problem_getting_data_from_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Checks whether a network connection is active
     *
     * @return true if the active network is connected
     */
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo() returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
