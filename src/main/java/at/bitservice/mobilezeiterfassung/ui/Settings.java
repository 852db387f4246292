/*
 * Lets the user enter the server address, credentials, company and theme, checks them against the
 * web service, and stores them in the default shared preferences that Splash reads on the next
 * start. Saving runs a chain of steps: a URL format check, an asynchronous web service version
 * request, then an asynchronous login with the typed credentials. Only a successful login writes
 * the preferences and starts GetData, whose result decides between Main and SyncLog. The options
 * menu opens a terminal-password dialog that logs in with the stored credentials and opens
 * DeviceSettings when the server accepts the password.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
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

/**
 * Activity whose onClick method dispatches on the view id; the "first.start" preference decides
 * whether the fields are prefilled and whether the demo button is shown.
 */
public class Settings extends AppCompatActivity {


    private EditText etServerAddress;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etCompany;
    /**
     * Mirrors the "dark.theme" preference; a saved value only affects activities created
     * afterwards, because each one reads it before super.onCreate.
     */
    private Switch swDarkTheme;
    private Button btnDemo;

    private SharedPreferences preferences;
    private SQLiteDatabase db;
    private DbHelper dbHelper;
    private boolean error = false;

    /**
     * Rebuilt from the address field before every save or terminal unlock, so edits to the field
     * apply to the next request without a restart.
     */
    private WebService webService;
    /**
     * Shown during the save chain; every ending of that chain dismisses it before it shows a toast
     * or dialog or starts GetData.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate and setContentView, otherwise the inflated
        // views keep the default theme.
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_actionbar_title);

        // Fields are initiated
        etServerAddress = findViewById(R.id.etServerAddress);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        etCompany = findViewById(R.id.etCompany);
        btnDemo = findViewById(R.id.btnDemo);
        swDarkTheme = findViewById(R.id.swDarkTheme);

        dbHelper = new DbHelper(Settings.this);
        db = dbHelper.getWritableDatabase();

        // A missing "first.start" key counts as true, so on a fresh install the fields stay empty
        // and the else branch shows the demo button.
        if (!preferences.getBoolean("first.start", true)) {
           /* If there were already settings made. The saved settings are restored.
           This class can be called also in the setting menu (setting changing possible)*/

            etServerAddress.setText(preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));
            etUsername.setText(preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT));

           /* Check if a device with Kerberos login is used.
            If so, then the user does not need to enter a password when using Kerberos */
            if (!preferences.getBoolean("kerberos.used", false)) {

                try {
                    // The stored password is kept encrypted; if decryption throws, for example on
                    // a missing or malformed value, the field is left empty instead of the
                    // activity failing.
                    etPassword.setText(Util.decryptPassword(preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT)));
                } catch (Exception e) {
                    etPassword.setText("");
                }

            } else {
                // Kerberos uses no password
                etPassword.requestFocus();
            }

            etCompany.setText(preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT));
            swDarkTheme.setChecked(preferences.getBoolean("dark.theme", false));


            if (preferences.getBoolean("demoActive", false)) {
                // The button is only shown if the demo is active
                btnDemo.setVisibility(View.VISIBLE);
            }

        } else {

            // On first start the demo button is always offered, because no server has been
            // configured yet.
            btnDemo.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch ends in return true, so the item counts as handled even for ids not listed
        // here.
        switch (item.getItemId()){

            case R.id.action_bar_terminal_settings:

                final AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                // A null parent is passed because the dialog builder attaches the view itself.
                View view = getLayoutInflater().inflate(R.layout.dialog_layout_text_input, null);

                final EditText etTerminalPassword = view.findViewById(R.id.etTextInput);
                final TextView tvTitle = view.findViewById(R.id.tvHeader);

                tvTitle.setText(R.string.settings_dialog_devicesettings_password_title);

                builder.setView(view);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.settings_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Initiation of the webservice
                        webService = WebServiceUtil.createBitWebservice(etServerAddress.getText().toString() + "/");

                        // The login uses the credentials already saved in preferences, not the
                        // edit fields, while the address comes from the field; unsaved credential
                        // edits play no part here.
                        webService.login(WebServiceUtil.getAuthCredentials(preferences)).enqueue(new Callback<AuthToken>() {
                            @Override
                            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {

                                if (response.isSuccessful()) {

                                    // Only the token string is taken from the body, and it
                                    // authorises the unlock request that carries the password
                                    // typed in the dialog.
                                    String authToken = response.body().getToken();

                                    webService.postUnlockTerminal(authToken, etTerminalPassword.getText().toString()).enqueue(new Callback<Boolean>() {
                                        @Override
                                        public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                            if (response.isSuccessful()) {

                                                // The body is a Boolean; true means the server
                                                // accepted the terminal password, and only then is
                                                // DeviceSettings opened.
                                                if (response.body()) {
                                                    startActivity(new Intent(Settings.this, DeviceSettings.class));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Boolean> call, Throwable t) {
                                            Toast.makeText(Settings.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<AuthToken> call, Throwable t) {

                                // Reached on transport failures such as no connection, yet the
                                // text shown is the wrong-credentials message.
                                Toast.makeText(Settings.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_LONG).show();
                            }
                        });


                    }
                });
                builder.setNegativeButton(R.string.settings_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // The dialog appears at once; the login and unlock chain runs only when OK is
                // pressed.
                builder.show();
                break;

            case R.id.action_bar_sync_log:

                // Show the sync log
                startActivity(new Intent(Settings.this, SyncLog.class));

                break;

            case R.id.action_bar_gps_status:

                // Show GPS status and setting
                startActivity(new Intent(Settings.this, GPSStatus.class));

                break;
        }
        return true;
    }

    /**
     * Handles btnSaveSettings and btnDemo, dispatching on the id of the clicked view.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnSaveSettings:

                //  New Settings are validated
                //  Server address: for android version >= lollipop with URL format, for older version without format
                if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && !Patterns.WEB_URL.matcher
                        (etServerAddress.getText().toString()).matches()) {

                    // An invalid format stops here, before any progress dialog or network request.
                    Toast.makeText(Settings.this, getString(R.string.settings_toast_no_valid_url), Toast.LENGTH_LONG).show();

                } else {

                    // The empty title leaves only the message; the dialog stays until one of the
                    // callbacks below dismisses it.
                    progressDialog = ProgressDialog.show(Settings.this, "", getString(R.string.settings_progress_dialog_message));
                    // Initiation of the webservice
                    webService = WebServiceUtil.createBitWebservice(etServerAddress.getText().toString() + "/");

                    // Check webservice version
                    // First network step: the server's version string must pass
                    // webserviceSupported before any credentials are sent.
                    webService.getWebserviceVersion().enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {

                                if (WebServiceUtil.webserviceSupported(response.body())) {

                                    // Login and check if the credentials are OK
                                    AuthCredentials authCredentials = new AuthCredentials();
                                    authCredentials.setUsername(etUsername.getText().toString());
                                    authCredentials.setCompany(etCompany.getText().toString());
                                    authCredentials.setPassword(etPassword.getText().toString());

                                    // Uses the typed values, so a failed login leaves the stored
                                    // preferences untouched.
                                    webService.login(authCredentials).enqueue(new Callback<AuthToken>() {
                                        @Override
                                        public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                                            // Any 2xx status counts as accepted; the token in the
                                            // body is not used here.
                                            if (response.isSuccessful()) {

                                                // One timestamp serves as both the refresh and the
                                                // login date, so Splash's day-based checks start
                                                // from the same moment; saved on a Monday, the
                                                // default 7-day login window lasts through the
                                                // following Monday.
                                                DateTime now = DateTime.now();

                                                // The new preferences are saved
                                                SharedPreferences.Editor editor = preferences.edit();

                                                // Old values are removed before being rewritten; the
                                                // password key is removed and not written back, so
                                                // the stored password is gone after this save.
                                                editor.remove("refresh.datetime");
                                                editor.remove("login.datetime");
                                                editor.remove("webservice.address");
                                                editor.remove("current.user");
                                                editor.remove("current.user.password");
                                                editor.remove("current.user.company");

                                                // Clearing first.start makes Splash skip Settings on
                                                // the next launch.
                                                editor.putBoolean("first.start", false);
                                                // DateTime.toString writes ISO format, which
                                                // DateTime.parse in Splash reads back.
                                                editor.putString("refresh.datetime", now.toString());
                                                editor.putString("login.datetime", now.toString());

                                                // Store the service address, check, that there is an "/" at the end.
                                                if (etServerAddress.getText().toString().matches(".*[/]$")) {
                                                    editor.putString("webservice.address", etServerAddress.getText().toString());
                                                } else {
                                                    editor.putString("webservice.address", etServerAddress.getText().toString() + "/");
                                                }

                                                editor.putString("current.user", etUsername.getText().toString());

                                                // The new password is held in memory only, since its
                                                // preference key was removed above.
                                                CredentialContainer.getInstance().setPassword(etPassword.getText().toString());

                                                editor.putString("current.user.company", etCompany.getText().toString());
                                                editor.putBoolean("dark.theme", swDarkTheme.isChecked());
                                                // apply writes to disk asynchronously, but the
                                                // in-memory preferences already hold the new values
                                                // for the GetData step that follows.
                                                editor.apply();

                                                // Dismissed before the data load starts, so no
                                                // progress dialog is left open over the next
                                                // activity.
                                                progressDialog.dismiss();

                                                // After the settings are made, the necessary data is loaded from the server.
                                                GetData getData = new GetData(Settings.this, new GetData.Callback() {
                                                    @Override
                                                    public AuthCredentials preExecutionCallback() {

                                                        // GetData gets the credentials from the edit fields
                                                        // through this callback rather than from
                                                        // preferences.
                                                        return new AuthCredentials(etUsername.getText().toString(), etPassword.getText().toString(), etCompany.getText().toString());
                                                    }

                                                    @Override
                                                    public void postExecutionCallBack(Boolean success) {

                                                        if (success) {
                                                            Intent mainIntent = new Intent(Settings.this, Main.class);
                                                            // NEW_TASK together with CLEAR_TASK removes every
                                                            // activity of the current task, so Back from Main
                                                            // does not return to Settings.
                                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(mainIntent);
                                                            finish();
                                                        } else {
                                                            // If the load fails, the sync log is opened so its
                                                            // entries can be read; Settings finishes either way.
                                                            Intent syncLogIntent = new Intent(Settings.this, SyncLog.class);
                                                            startActivity(syncLogIntent);
                                                            finish();
                                                        }
                                                    }
                                                });
                                                // execute starts the load; its outcome arrives in
                                                // postExecutionCallBack above.
                                                getData.execute();

                                            } else {
                                                progressDialog.dismiss();
                                                // Login data not correct
                                                if (response.code() == 401) {

                                                    Toast.makeText(Settings.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_LONG).show();

                                                } else if (response.code() == 403) {

                                                    // 403 shows the same text as 401, only for a shorter
                                                    // time.
                                                    Toast.makeText(Settings.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Any other status code is inserted into the generic
                                                    // server-error text; a 500 response, for example,
                                                    // shows 500.
                                                    Toast.makeText(Settings.this, getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<AuthToken> call, Throwable t) {
                                            // A transport failure during login shows the
                                            // no-connection text; the preferences stay unchanged.
                                            progressDialog.dismiss();
                                            Toast.makeText(Settings.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                } else {
                                    progressDialog.dismiss();
                                    // For an unsupported version, WebServiceUtil's shared dialog
                                    // is shown instead of a toast.
                                    WebServiceUtil.webserviceDialog(Settings.this);
                                }
                            } else {
                                // The version request was answered with an error code.
                                progressDialog.dismiss();

                                // A 404 on the version request shows a fixed German message that
                                // is written in the code, not a string resource.
                                if (response.code() == 404) {
                                    Toast.makeText(Settings.this, "Kein passender Server gefunden bitte Adresse prüfen", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(Settings.this, getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            progressDialog.dismiss();
                            // A transport failure of the version request, such as an unreachable
                            // host, ends the chain here.
                            Toast.makeText(Settings.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                break;

            case R.id.btnDemo:

                // Demo is started without finishing Settings, so Back returns here.
                startActivity(new Intent(Settings.this, Demo.class));
                break;

        }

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
