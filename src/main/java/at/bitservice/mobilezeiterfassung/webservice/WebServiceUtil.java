/*
 * Static helpers that build the Retrofit client, assemble login credentials from
 * SharedPreferences, and show the dialogs for login, licensing and server version. passwordDialog
 * combines createBitWebservice and getAuthCredentials to check a typed password with a real login.
 * The password source depends on the "kerberos.used" flag: it comes either from
 * CredentialContainer or from the preferences. passwordDialog writes the container after a
 * successful check, so later getAuthCredentials calls in that mode see the new password.
 * licenseDialog stores the license state in the default preferences, and webserviceSupported
 * checks a server version string against the range in Const.
 */
package at.bitservice.mobilezeiterfassung.webservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class WebServiceUtil {

    /**
     * Results of passwordDialog: successCallback after the server accepted the password, and
     * returnToLoginCallback when the input is empty or the request fails without any response.
     */
    public interface Callback {
        void successCallback();
        void returnToLoginCallback();
    }

    /**
     * Builds a new client on each call, with 60 second read and connect timeouts. The address
     * becomes the Retrofit base URL, and Retrofit rejects a base URL whose path does not end in
     * '/'.
     */
    public static WebService createBitWebservice(String webserviceAddress) {
        OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();

        // Converter order matters because Retrofit uses the first factory that accepts a type.
        // String and boxed primitive bodies go through the scalar converter as plain text, and
        // only the remaining types go through Jackson.
        return new Retrofit.Builder()
                .baseUrl(webserviceAddress)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .client(client)
                .build()
                .create(WebService.class);
    }

    /**
     * Reads user name and company from preferences, using the Const defaults when a key is absent;
     * only the password source varies.
     */
    public static AuthCredentials getAuthCredentials(SharedPreferences prefs) {
        AuthCredentials authCredentials = new AuthCredentials();

        authCredentials.setUsername(
                prefs.getString(
                        "current.user",
                        Const.PREFERENCE_USERNAME_DEFAULT));
        authCredentials.setCompany(
                prefs.getString(
                        "current.user.company",
                        Const.PREFERENCE_COMPANY_DEFAULT));

        // In Kerberos mode the password is held in memory by CredentialContainer and not in
        // preferences; otherwise the stored value is passed through Util.decryptPassword.
        if(prefs.getBoolean("kerberos.used", false)) {
            authCredentials.setPassword(
                    CredentialContainer.getInstance().getPassword());
        }
        else {
            authCredentials.setPassword(
                    Util.decryptPassword(
                            prefs.getString(
                                    "current.user.password",
                                    Const.PREFERENCE_PASSWORD_DEFAULT)));
        }

        return authCredentials;
    }

    // Asks for the user password and verifies it with a login at the webservice
    public static void passwordDialog(final Context context, final SharedPreferences prefs, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with a null parent because the dialog supplies the container.
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_layout_password_input, null);
        final EditText etPassword = dialogView.findViewById(R.id.etTextInput);

        ((TextView)dialogView.findViewById(R.id.tvHeader)).setText(context.getString(R.string.login_label_password));

        builder.setView(dialogView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Progress dialog
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.get_data_progress_dialog_message));

                // An empty entry makes no request: the spinner closes and the caller goes back to
                // login.
                if(etPassword.getText().toString().equalsIgnoreCase("") || etPassword.getText() == null) {
                    progressDialog.dismiss();
                    callback.returnToLoginCallback();
                }
                else {
                    // Starts from the stored user name and company but replaces the password with
                    // the typed one, so the check does not depend on the stored password.
                    WebService webservice = WebServiceUtil.createBitWebservice(prefs.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));
                    AuthCredentials authCredentials = WebServiceUtil.getAuthCredentials(prefs);
                    authCredentials.setPassword(etPassword.getText().toString());
                    // enqueue runs the login off the main thread and delivers the callbacks on it,
                    // which lets them touch dialogs and toasts.
                    webservice.login(authCredentials).enqueue(new retrofit2.Callback<AuthToken>() {
                        @Override
                        public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                            progressDialog.dismiss();
                            if(response.isSuccessful()) {
                                // Keeps the verified password in memory for later
                                // getAuthCredentials calls made with kerberos.used set.
                                CredentialContainer.getInstance().setPassword(etPassword.getText().toString());
                                callback.successCallback();
                            }
                            else {
                                // Any HTTP error reopens this dialog with the same callback, so
                                // the user retries until success, empty input or a network
                                // failure. A 401 gets the wrong-credentials message; other codes,
                                // such as 500, get a server error message showing the code.
                                WebServiceUtil.passwordDialog(context, prefs, callback);
                                if(response.code() == 401) {
                                    Toast.makeText(context, context.getString(R.string.login_toast_wrong_username_or_password), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(context, context.getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AuthToken> call, Throwable t) {
                            progressDialog.dismiss();
                            // No response at all, for example from an unreachable server, ends the
                            // dialog loop and returns to login.
                            callback.returnToLoginCallback();
                        }
                    });
                }
            }
        });

        // Returns at once; the result arrives only through the callback.
        builder.show();
    }

    /**
     * licenseState must not be null, since switching on a null String throws a
     * NullPointerException, and by then the state has already been saved.
     */
    public static void licenseDialog(final Context context, final String licenseState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);

        builder.setNegativeButton(R.string.main_license_dialog_button_dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Opens a fixed web page through ACTION_VIEW so the user can obtain more licenses.
        builder.setPositiveButton(R.string.main_license_dialog_button_get_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.vendor.example/business-software/zeiterfassungssoftware"));
                context.startActivity(intent);
            }
        });

        // Saved before the switch, so every state is stored, including values that show no dialog.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("license.state", licenseState);
        editor.apply();

        // Only these three exact, case-sensitive values show a dialog; any other value is only
        // saved.
        switch (licenseState) {
            case "EXPIRED/REVOKED":
                builder.setTitle(R.string.main_license_dialog_title_license_expired);
                builder.setMessage(R.string.main_license_dialog_message_license_expired);
                builder.show();
                break;
            case "NOT VALID FOR THIS SERVER":
                builder.setTitle(R.string.main_license_dialog_title_not_valid_for_server);
                builder.setMessage(R.string.main_license_dialog_message_not_valid_for_server);
                builder.show();
                break;
            case "NOT ENOUGH LICENSES":
                builder.setTitle(R.string.main_license_dialog_title_not_enaugh_licenses);
                builder.setMessage(R.string.main_license_dialog_message_not_enaugh_licenses);
                builder.show();
                break;
        }
    }

    public static void webserviceDialog(final Context context){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        builder.setNegativeButton(R.string.main_license_dialog_button_dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.dialog_webservice_warning_title);
        // The message gets the supported min and max versions, each formatted as
        // major.minor.maintenance.
        builder.setMessage(context.getString(R.string.dialog_webservice_warning, versionArrayToString(Const.SUPPORTED_WEBSERVICE_MIN), versionArrayToString(Const.SUPPORTED_WEBSERVICE_MAX)));
        builder.show();
    }

    /**
     * Picks the entries at Const.MAJOR, MINOR and MAINTENANCE; entries 1, 0 and 5 give "1.0.5".
     */
    private static String versionArrayToString(int[] version) {
        return String.format("%1$s.%2$s.%3$s", version[Const.MAJOR], version[Const.MINOR], version[Const.MAINTENANCE]);
    }

    // Splits the version at '.' and '-' and checks major, minor and patch against the supported range
    public static boolean webserviceSupported(String webserviceVersionString) {
        // Four slots that all start at zero: "2.1" fills 2, 1, 0, 0 and "2.1.0-7" fills 2, 1, 0,
        // 7. More than four parts overflow the array, and a non-numeric part throws
        // NumberFormatException; both exceptions escape this method.
        int[] webserviceVersionInt = new int[]{0, 0, 0, 0};
        int i = 0;
        for (String s : webserviceVersionString.split("(\\.)|(-)")) {
            webserviceVersionInt[i] = Integer.valueOf(s);
            i++;
        }

        // The parts are compared in order as one version: a lower part counts only where the parts
        // before it are equal. For example, with min 1.0.5 and max 2.9.9, version 2.0.0 passes.
        int[] min = Const.SUPPORTED_WEBSERVICE_MIN, max = Const.SUPPORTED_WEBSERVICE_MAX;
        // Both bounds are inclusive. Because && binds tighter than ||, each check reads as: major
        // is past the bound, or major ties and minor is past it, or both tie and maintenance
        // reaches it. With max 2.9.9, version 2.9.9 passes and 2.9.10 fails.
        boolean minSupported = webserviceVersionInt[Const.MAJOR] > min[Const.MAJOR]
                || webserviceVersionInt[Const.MAJOR] == min[Const.MAJOR] && (webserviceVersionInt[Const.MINOR] > min[Const.MINOR]
                || webserviceVersionInt[Const.MINOR] == min[Const.MINOR] && webserviceVersionInt[Const.MAINTENANCE] >= min[Const.MAINTENANCE]);
        boolean maxSupported = webserviceVersionInt[Const.MAJOR] < max[Const.MAJOR]
                || webserviceVersionInt[Const.MAJOR] == max[Const.MAJOR] && (webserviceVersionInt[Const.MINOR] < max[Const.MINOR]
                || webserviceVersionInt[Const.MINOR] == max[Const.MINOR] && webserviceVersionInt[Const.MAINTENANCE] <= max[Const.MAINTENANCE]);

        return minSupported && maxSupported;
    }
}
