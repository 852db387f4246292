/*
 * Entry into demo mode: logs in at the demo server with company DEMO, keeps the productive server
 * address, user, company and demo flag in "productive.data" for Main's logout to restore, then
 * switches the preferences to the demo server and loads its data like Settings does.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.helper.GetData;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles only the start button; each network step runs in a callback and starts the next one, so
 * the preferences change only after the demo login succeeded.
 */
public class Demo extends AppCompatActivity {

    /**
     * Used for the demo login, stored as the current company and passed again to GetData, so all
     * three places send the same company.
     */
    private static final String DEMO_COMPANY = "DEMO";

    private EditText etUsername;
    private EditText etPassword;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        setTitle(R.string.demo_actionbar_title);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnStartDemo:

                // The dialog is shown before any request and dismissed on every outcome:
                // unsupported version, login response, login failure and version-check failure.
                progressDialog = ProgressDialog.show(Demo.this, "", getString(R.string.login_progress_dialog_message));

                // The demo address has its own preference and default, independent of
                // "webservice.address", which holds the productive server.
                final String demoAddress = preferences.getString(Const.PREFERENCE_DEMO_SERVER_ADDRESS, Const.PREFERENCE_DEMO_SERVER_ADDRESS_DEFAULT);
                final WebService webService = WebServiceUtil.createBitWebservice(demoAddress);

                // Check webservice version
                webService.getWebserviceVersion().enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // isSuccessful is tested first, so the body is only checked when the call
                        // succeeded; either failure stops before the login and shows the version
                        // dialog.
                        if (!response.isSuccessful() || !WebServiceUtil.webserviceSupported(response.body())) {
                            progressDialog.dismiss();
                            WebServiceUtil.webserviceDialog(Demo.this);
                            return;
                        }

                        // Login at the demo server and check if the credentials are OK
                        webService.login(new AuthCredentials(etUsername.getText().toString(), etPassword.getText().toString(), DEMO_COMPANY)).enqueue(new Callback<AuthToken>() {
                            @Override
                            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                                // Dismissed first on every login response, so the toasts and
                                // GetData's work appear without the dialog in front.
                                progressDialog.dismiss();

                                if (response.isSuccessful()) {
                                    SharedPreferences.Editor editor = preferences.edit();

                                    // Keep the productive settings for the logout from the demo
                                    String address = preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT);
                                    // When the current address already is the demo address,
                                    // ignoring case, nothing is saved, so a second demo start
                                    // keeps the productive data stored earlier and logout can
                                    // still return to the productive server.
                                    if (address != null && !address.equalsIgnoreCase(demoAddress)) {
                                        // The saved demo flag is the value from before this
                                        // switch.
                                        Const.ProductiveData productiveData = new Const.ProductiveData(
                                                address,
                                                preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT),
                                                preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT),
                                                preferences.getBoolean("demoActive", false));
                                        try {
                                            // Stored as JSON text; if serialising fails, the stack
                                            // trace is printed and the demo starts anyway with no
                                            // productive data stored.
                                            editor.putString("productive.data", new ObjectMapper().writeValueAsString(productiveData));
                                        } catch (JsonProcessingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Switch to the demo server; the password is held in memory and
                                    // stored encrypted by GetData
                                    String now = DateTime.now().toString();
                                    // Login and refresh times below receive the same timestamp,
                                    // taken once into now.
                                    editor.putBoolean("first.start", false);
                                    editor.putString("webservice.address", demoAddress);
                                    editor.putString("current.user", etUsername.getText().toString());
                                    // Removing the stored password means this key no longer holds
                                    // the productive password while the demo is active.
                                    editor.remove("current.user.password");
                                    editor.putString("current.user.company", DEMO_COMPANY);
                                    editor.putString("login.datetime", now);
                                    editor.putString("refresh.datetime", now);
                                    // apply writes to disk in the background, but the in-memory
                                    // preferences change at once, so GetData started next already
                                    // reads the demo server and user.
                                    editor.apply();
                                    CredentialContainer.getInstance().setPassword(etPassword.getText().toString());

                                    // The credentials are read from the input fields again when
                                    // GetData asks for them, with the demo company.
                                    new GetData(Demo.this, new GetData.Callback() {
                                        @Override
                                        public AuthCredentials preExecutionCallback() {
                                            return new AuthCredentials(etUsername.getText().toString(), etPassword.getText().toString(), DEMO_COMPANY);
                                        }

                                        @Override
                                        public void postExecutionCallBack(Boolean success) {
                                            // On success Main starts as a new task that clears the
                                            // back stack, so Back does not lead back to the demo
                                            // form; on failure SyncLog opens instead.
                                            if (success) {
                                                Intent mainIntent = new Intent(Demo.this, Main.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(mainIntent);
                                            } else {
                                                startActivity(new Intent(Demo.this, SyncLog.class));
                                            }
                                            // Called in both branches, so the demo form never
                                            // stays open after GetData has finished.
                                            finish();
                                        }
                                    }).execute();

                                } else if (response.code() == 401 || response.code() == 403) {
                                    // Login data not correct
                                    Toast.makeText(Demo.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_LONG).show();
                                } else {
                                    // Any other status, for example 500, shows its code in the
                                    // server-error text; the preferences stay unchanged because
                                    // nothing has been written yet.
                                    Toast.makeText(Demo.this, getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<AuthToken> call, Throwable t) {
                                progressDialog.dismiss();
                                // Nothing has been written to the preferences before this point,
                                // so the app stays on its current server.
                                Toast.makeText(Demo.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The version check could not reach the demo server; the dialog is closed
                        // and no setting is touched.
                        progressDialog.dismiss();
                        Toast.makeText(Demo.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
                    }
                });

                // Views other than the start button fall through the switch without any effect.
                break;
        }
    }
}
