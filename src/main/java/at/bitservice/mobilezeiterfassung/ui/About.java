/*
 * onCreate applies the theme, binds every view and builds one web service from the stored address,
 * and only then starts the call chain. Login, licence and usage run one after another through
 * their callbacks, and each step starts only when the one before it succeeded. The login token is
 * passed as a parameter to both later calls, not kept in a field. Any failed step ends the chain
 * with a toast, and the fields not yet filled keep the layout's texts.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.BuildConfig;
import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration.LicenseInformation;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the app version and the licence the server reports. It logs in with the stored
 * credentials, then asks for the licence and, once that arrived, for the number of users counted
 * against it. It only displays; the licence checks stay with the booking and data calls.
 */
public class About extends AppCompatActivity {

    private TextView tvVersion, tvProductName, tvProductNumber, tvLicensee, tvLicensedUsers,
            tvLicenseUsage, tvLicenseExpiryDate, tvLicenseRevoked, tvServerId;
    private SharedPreferences preferences;
    private WebService webService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate so the views are built with it; without the
        // preference the light theme is used.
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_actionbar_title);

        tvVersion = findViewById(R.id.tvVersion);
        tvProductName = findViewById(R.id.tvProductName);
        tvProductNumber = findViewById(R.id.tvProductNumber);
        tvLicensee = findViewById(R.id.tvLicensee);
        tvLicensedUsers = findViewById(R.id.tvLicensedUsers);
        tvLicenseUsage = findViewById(R.id.tvLicenseUsage);
        tvLicenseExpiryDate = findViewById(R.id.tvLicenseExpiryDate);
        tvLicenseRevoked = findViewById(R.id.tvLicenseRevoked);
        tvServerId = findViewById(R.id.tvServerId);

        // The version is known without the server
        tvVersion.setText(BuildConfig.VERSION_NAME);

        // Without a stored address the default constant is used; getLicense reuses this same
        // service object for both of its calls.
        webService = WebServiceUtil.createBitWebservice(preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));

        webService.login(WebServiceUtil.getAuthCredentials(preferences)).enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                // A successful response's token starts the licence request; any other status goes
                // to showError, so a 401 gives the wrong-credentials text.
                if (response.isSuccessful())
                    getLicense(response.body().getToken());
                else
                    showError(response.code());
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                // On a network failure nothing else is requested, and only the version text has
                // been set.
                Toast.makeText(About.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the licence with the token and, after it is shown, the usage with the same token.
     */
    private void getLicense(final String authToken) {
        webService.getLicense(authToken).enqueue(new Callback<LicenseInformation>() {
            @Override
            public void onResponse(Call<LicenseInformation> call, Response<LicenseInformation> response) {
                // The usage request is sent only after the licence arrived and is shown, so usage
                // never appears without licence data.
                if (response.isSuccessful()) {
                    setLicenseInformation(response.body());

                    webService.getLicenseUsage(authToken).enqueue(new Callback<Integer>() {
                        @Override
                        public void onResponse(Call<Integer> call, Response<Integer> response) {
                            // The user count from the body is shown as a decimal string.
                            if (response.isSuccessful())
                                tvLicenseUsage.setText(String.valueOf(response.body()));
                            else
                                showError(response.code());
                        }

                        @Override
                        public void onFailure(Call<Integer> call, Throwable t) {
                            Toast.makeText(About.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    showError(response.code());
            }

            @Override
            public void onFailure(Call<LicenseInformation> call, Throwable t) {
                Toast.makeText(About.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setLicenseInformation(LicenseInformation licenseInformation) {
        tvProductName.setText(licenseInformation.getProductName());
        tvProductNumber.setText(licenseInformation.getProductNumber());
        tvLicensee.setText(licenseInformation.getLicensee());
        // The count is turned into text first, because a number passed straight to setText would
        // select the resource-id overload.
        tvLicensedUsers.setText(String.valueOf(licenseInformation.getLicensedUsers()));
        // The server sends the expiry as UTC, so the date is shown in UTC as it was sent
        if (licenseInformation.getLicenseExpiryDate() != null)
            tvLicenseExpiryDate.setText(new DateTime(licenseInformation.getLicenseExpiryDate(), DateTimeZone.UTC).toString(getString(R.string.about_format_date)));
        // Here setText receives a string resource id, so the yes or no text follows the app's
        // language.
        tvLicenseRevoked.setText(licenseInformation.isLicenseRevoked() ? R.string.general_yes : R.string.general_no);
        tvServerId.setText(licenseInformation.getServerId());
    }

    /**
     * Same texts as Main.getLastActivity: 401 means wrong credentials, any other code is shown.
     */
    private void showError(int code) {
        // Only 401 counts as a credential error here; any other code, for example 500, is shown in
        // the server-error text as "500".
        if (code == 401)
            Toast.makeText(About.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(About.this, getString(R.string.main_toast_server_error, String.valueOf(code)), Toast.LENGTH_LONG).show();
    }
}
