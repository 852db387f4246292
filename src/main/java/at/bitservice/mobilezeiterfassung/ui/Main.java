/*
 * Drives the main time-clock screen: on creation it either submits a pending clock-in stored as
 * JSON in preferences, or loads the user's last booking and shows it in three text views. Every
 * booking first logs in to get a token and then posts the booking from inside that login callback.
 * Each outcome, including offline and failed ones, is written to the local logging table by
 * logging, and getLocalLastActivity reads that table back. A Google API client delivers periodic
 * locations that are cached and handed to the GetGPS screen when the user picks a configured
 * action. onStart sends the user back to Login when the stored login is too old or credentials are
 * missing, and the menu leads to logout and to other screens.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ClockInData;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.LastActivity;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own location listener and API client callback, so the client built in
 * buildGoogleApiClient reports back into onConnected and onLocationChanged here.
 */
public class Main extends AppCompatActivity
		implements
		LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private final static String LOG_TAG = "MAIN_";

	/**
	 * Location update interval in milliseconds (30 seconds); the fastest interval below lets
	 * updates arrive as often as every 20 seconds.
	 */
	private static final long POLLING_FREQ = 30000;
	private static final long FASTEST_UPDATE_FREQ = 20000;
	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	/**
	 * The booking being processed; the nested login and booking callbacks in doClockIn update its
	 * state and result message before passing it to logging.
	 */
	ClockInDataHolder clockInData;
	/**
	 * Created in onCreate before doClockIn runs, because doClockIn and getLastActivity both send
	 * their requests through it; logout builds its own instance.
	 */
	WebService webService;
	private SharedPreferences preferences;
	/**
	 * Both are reassigned by logging and getLocalLastActivity on every call rather than kept open
	 * across calls.
	 */
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * One dialog shared by doClockIn, getLastActivity, getLocalLastActivity and logout; each shows
	 * a new one, and the callbacks dismiss whichever is current.
	 */
	private ProgressDialog progressDialog;

	//Layout
	private TextView tvTime;
	private TextView tvTimeAccount;
	private TextView tvProjCostWork;
	private ListView lvActions;

	//Actions
	private List<_48100Action> lvActionsList;

	//LocationService
	private Location currentLocation;
	/**
	 * Built in onCreate and reused for the settings check and for every requestLocationUpdates
	 * call.
	 */
	private LocationRequest locationRequest;
	/**
	 * Stays null when checkPlayServices fails, which is why onCreate and onStart test it before
	 * use.
	 */
	private GoogleApiClient googleApiClient;

	boolean doubleBackToExitPressedOnce = false;


	/**
	 * The theme is chosen from the dark.theme preference before super.onCreate and setContentView,
	 * because the layout is inflated with the theme in force at that moment.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (preferences.getBoolean("dark.theme", false))
			setTheme(R.style.AppThemeDark);
		else
			setTheme(R.style.AppTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tvTime = findViewById(R.id.tvTime);
		tvTimeAccount = findViewById(R.id.tvTimeAccount);
		tvProjCostWork = findViewById(R.id.tvProjCostWork);

		// Built before doClockIn because the booking and last-activity requests both use this
		// instance; the server address comes from preferences, with a default.
		webService = WebServiceUtil.createBitWebservice(preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));

		doClockIn();

		// Location Services
		if (checkPlayServices())
			buildGoogleApiClient();

		// Requests balanced-power fixes every 30 seconds; the same object feeds the settings check
		// below and the update requests in onConnected and onRequestPermissionsResult.
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(POLLING_FREQ);
		locationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


		//Actions
		lvActions = findViewById(R.id.lvActions);

		// The action list is filled only when the logged-in user and company both equal the stored
		// terminal.user and terminal.company values; otherwise lvActions stays without an adapter.
		if (preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT) != null
				&&
				preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT) != null
				&&
				preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT).equals(preferences.getString("terminal.user", ""))
				&&
				preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT).equals(preferences.getString("terminal.company", ""))
		)
			initListViewActions();

		//Permission Check
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
		) {
			// Asks for both fine and coarse location when neither is granted; the answer arrives
			// in onRequestPermissionsResult, which closes the activity if the first permission is
			// refused.
			String[] permissionList = {Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			};
			requestPermissions(permissionList, 128);
		}

		// With GPS enabled in settings, asks Play services whether the device location settings
		// satisfy locationRequest; only RESOLUTION_REQUIRED is acted on, by showing the system
		// dialog, and every other status code is ignored.
		if (preferences.getBoolean("gps.enabled", false) && googleApiClient != null) {
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			builder.setAlwaysShow(true);
			PendingResult<LocationSettingsResult> result =
					LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					final LocationSettingsStates state = result.getLocationSettingsStates();
					switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							// Location settings are not satisfied. But could be fixed by showing the user
							// a dialog.
							try {
								// Show the dialog by calling startResolutionForResult()
								status.startResolutionForResult(Main.this, 1);
							} catch (IntentSender.SendIntentException e) {
								// Ignore the error.
							}
							break;
					}
				}
			});
		}

	}

	/**
	 * Runs once per onCreate. With no pending JSON it shows the local last booking at once and
	 * then asks the server for the current one. Otherwise it parses the pending booking, deletes
	 * it from preferences and submits it.
	 */
	private void doClockIn() {
		if (preferences.getString("clock.in.data.json", Const.PREFERENCE_CLOCK_IN_DATA_DEFAULT) == null) {
			progressDialog = ProgressDialog.show(Main.this, "",
					getString(R.string.main_progress_dialog_loading_last_activity_message));

			// The local result comes first so the screen has content while the server request
			// runs; getLastActivity overwrites the text views if it succeeds.
			getLocalLastActivity();
			getLastActivity();
		} else { // Clockin
			progressDialog = ProgressDialog.show(Main.this, "",
					getString(R.string.main_progress_dialog_send_booking_message));

			ObjectMapper om = new ObjectMapper();

			try {
				clockInData = om.readValue(preferences.getString("clock.in.data.json", Const.PREFERENCE_CLOCK_IN_DATA_DEFAULT), ClockInDataHolder.class);

				// Removed right after parsing and before any network call, so a later onCreate
				// does not attempt the same booking again.
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("clock.in.data.json");
				editor.apply();

			} catch (IOException e) {
				// A pending string that cannot be parsed is dropped without a logging row.
				e.printStackTrace();
				progressDialog.dismiss();
				return;
			}

			// A holder already in state 2 is not sent; it is only logged and its message shown,
			// followed by a fresh server query for the last activity.
			if (clockInData != null && clockInData.getClockinState() != Const.CLOCKIN_STATE_ERROR) {

				// The booking needs a token, so each attempt logs in first with the stored
				// credentials and posts the booking from inside this callback.
				webService.login(WebServiceUtil.getAuthCredentials(preferences)).enqueue(new Callback<AuthToken>() {
					@Override
					public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
						if (response.isSuccessful()) {
							ClockInData booking = new ClockInData();

							booking.setTimeAccount(clockInData.getTimeAccount());
							booking.setTimeAccountDescription(clockInData.getTimeAccountDescription());
							booking.setDateTime(new Date());
							// Offset in milliseconds, including daylight saving; for example
							// 3600000 in a zone one hour ahead of UTC and 7200000 in its summer
							// time.
							booking.setTimezoneOffset(TimeZone.getDefault().getOffset(new Date().getTime()));

							// 3 when the device takes both time and time zone automatically, 2
							// when either is set by hand; logging repeats the same test for the
							// stored row.
							if (android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1
									&& android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0) == 1)
								booking.setManualTimeSet(Const.CLOCKIN_TIME_STATE_AUTO);
							else
								booking.setManualTimeSet(Const.CLOCKIN_TIME_STATE_MANUAL);

							// Coordinates are sent only when both are non-zero; latitude 0 with
							// longitude 16 sends neither.
							if (clockInData.getLatitude() != 0 && clockInData.getLongitude() != 0) { // Send gps tracking data
								booking.setLatitude(clockInData.getLatitude());
								booking.setLongitude(clockInData.getLongitude());
							}

							booking.setProject(clockInData.getProject());
							// Project state is sent with the booking only when it has a
							// description.
							if (clockInData.getProjectStateDescription() != null) {
								booking.setProjectState(clockInData.getProjectState());
								booking.setProjectStateDescription(clockInData.getProjectStateDescription());
							}
							booking.setRemark(clockInData.getRemark());
							booking.setWorkplace(clockInData.getWorkplace());
							booking.setCostCenter(clockInData.getCostCenter());
							booking.setType("ONLINE");

							webService.postClockIn(response.body().getToken(), booking).enqueue(new Callback<LastActivity>() {
								@Override
								public void onResponse(Call<LastActivity> call, Response<LastActivity> response) {
									if (response.isSuccessful()) {
										// The server's reply replaces the last-activity display
										// directly, without a second request.
										setLastActivity(response.body());

										WebServiceUtil.licenseDialog(Main.this, response.body().getLicenseState());
										// Remark example: a 120-character remark shows its first
										// 50 characters, and a 20-character remark shows whole
										// because Math.min picks its length.
										String infoText = getString(R.string.success_clock_in,
												response.body().getTime(),
												response.body().getTimeAccountDescription(),
												(response.body().getDetail() != null) ? response.body().getDetail() : "",
												(response.body().getProjectState() != null) ? response.body().getProjectState() : "",
												(response.body().getRemark() != null) ? response.body().getRemark().substring(0, Math.min(response.body().getRemark().length(), 50)) : "" // Remark is cut to a maximum of 50 characters
										);

										clockInData.setResultMessage(infoText);
										showSnackBar(findViewById(R.id.layout_root), infoText, R.color.snackbar_success, Snackbar.LENGTH_LONG);
										// Marked as sent before logging, so the stored row gets
										// clockInSent 1.
										clockInData.setClockinSent(true);
										logging(clockInData);

									} else { // Error
										// Server rejection: state 2 and an error snackbar that
										// stays until it is closed.
										clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
										clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_server_rejected_clockin)));
										showSnackBar(findViewById(R.id.layout_root), clockInData.getResultMessage(), R.color.snackbar_error, Snackbar.LENGTH_INDEFINITE);
										logging(clockInData);
									}

									progressDialog.dismiss();

								}

								@Override
								public void onFailure(Call<LastActivity> call, Throwable t) {
									// A lost connection during the booking call is stored as state
									// 2 even with offline clock-in on; only a failed login call
									// falls back to offline handling.
									clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
									clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_no_connection_to_server)));
									showSnackBar(findViewById(R.id.layout_root), clockInData.getResultMessage(), R.color.snackbar_error, Snackbar.LENGTH_INDEFINITE);
									logging(clockInData);

									progressDialog.dismiss();
								}
							});

						} else { // Login fail
							clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
							clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_server_rejected_clockin)));
							showSnackBar(findViewById(R.id.layout_root), clockInData.getResultMessage(), R.color.snackbar_error, Snackbar.LENGTH_INDEFINITE);
							logging(clockInData);
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Call<AuthToken> call, Throwable t) {
						// When the login call cannot reach the server and offline clock-in is
						// enabled, the booking is kept as state 1 with clockinSent false, and the
						// message is built locally from the held descriptions.
						if (preferences.getBoolean("offline.clockin", false)) { // Offline clockin is on
							clockInData.setClockinSent(false);
							// The detail text takes the first description present, in the order
							// project, workplace, cost center, which is the same order
							// getLocalLastActivity uses.
							String workDetail = "";
							if (clockInData.getProjectDescription() != null)
								workDetail = clockInData.getProjectDescription();
							else if (clockInData.getWorkplaceDescription() != null)
								workDetail = clockInData.getWorkplaceDescription();
							else if (clockInData.getCostCenterDescription() != null)
								workDetail = clockInData.getCostCenterDescription();

							// The booking time is the current device time, formatted with the
							// pattern from the resource string.
							String infoText = getString(R.string.warning_clock_in,
									DateTime.now().toString(getString(R.string.success_clock_in_format_time)),
									clockInData.getTimeAccountDescription(),
									workDetail,
									(clockInData.getProjectStateDescription() != null) ? clockInData.getProjectStateDescription() : "",
									(clockInData.getRemark() != null) ? clockInData.getRemark().substring(0, Math.min(clockInData.getRemark().length(), 50)) : "" // Remark is cut to a maximum of 50 characters
							);

							clockInData.setResultMessage(infoText);
							clockInData.setClockinState(Const.CLOCKIN_STATE_OFFLINE);

							// Offline, the license check uses the last state stored in
							// preferences, or "VALID" when none is stored.
							WebServiceUtil.licenseDialog(Main.this, preferences.getString("license.state", "VALID"));

							showSnackBar(findViewById(R.id.layout_root), infoText, R.color.snackbar_warning, Snackbar.LENGTH_LONG);
							logging(clockInData);
							// Called after logging, so the row just inserted with result 1 is the
							// one read back onto the screen.
							getLocalLastActivity();

							progressDialog.dismiss();
						}
						else { // Offline clockin is off
							// With offline clock-in off, the failure is handled like a server
							// rejection, but with a no-connection message.
							clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
							clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_no_connection_to_server)));
							showSnackBar(findViewById(R.id.layout_root), clockInData.getResultMessage(), R.color.snackbar_error, Snackbar.LENGTH_INDEFINITE);
							logging(clockInData);

							progressDialog.dismiss();
						}
					}
				});
			} else {
				showSnackBar(findViewById(R.id.layout_root), clockInData.getResultMessage(), R.color.snackbar_error, Snackbar.LENGTH_INDEFINITE);
				logging(clockInData);
				getLastActivity();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Every item is reported as handled by returning true, including unknown ids.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_bar_settings:
				startActivity(new Intent(this, Settings.class));
				break;
			case R.id.action_bar_history:
				startActivity(new Intent(this, History.class));
				break;
			case R.id.action_bar_logout:
				logout();
				break;
			case R.id.action_bar_license_information:
				startActivity(new Intent(this, About.class));
				break;
			case R.id.action_bar_send_offline_bookings:
				startActivity(new Intent(this, SynchronizeData.class));
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Logs in to get a token, then calls logout with it. On every failure along the way the stored
	 * password is removed and the user lands on Login; only a completed logout can reset a demo
	 * session instead.
	 */
	private void logout() { // Send logout to server
		progressDialog = ProgressDialog.show(Main.this, "",
				getString(R.string.main_progress_dialog_message));

		// A fresh web service is built from the current address preference rather than reusing the
		// field.
		final WebService webService = WebServiceUtil.createBitWebservice(preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));

		webService.login(WebServiceUtil.getAuthCredentials(preferences)).enqueue(new Callback<AuthToken>() {
			@Override
			public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
				if (response.isSuccessful()) {
					webService.logout(response.body().getToken()).enqueue(new Callback<Void>() {
						@Override
						public void onResponse(Call<Void> call, Response<Void> response) {

							// Reset and save to settings
							SharedPreferences.Editor editor = preferences.edit();

							// Demo case: the demo server address together with company DEMO.
							// Its credentials and address are cleared. If productive.data holds
							// saved JSON, user, company, address and the demo button flag are
							// restored from it, and the user goes to Settings instead of Login.
							if (preferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT).equalsIgnoreCase(preferences.getString(Const.PREFERENCE_DEMO_SERVER_ADDRESS, Const.PREFERENCE_DEMO_SERVER_ADDRESS_DEFAULT))
									&&
									preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT).equalsIgnoreCase("DEMO")) {
								editor.remove("current.user.company");
								editor.remove("current.user");
								editor.remove("current.user.password");
								editor.remove("webservice.address");

								ObjectMapper om = new ObjectMapper();

								// Without saved productive data, the removals above are applied as
								// they are.
								if (preferences.getString("productive.data", Const.PREFERENCE_DEMO_PRODUCTIVE_DATA_DEFAULT) == null) {
									progressDialog.dismiss();
									editor.apply();
									startActivity(new Intent(Main.this, Settings.class));
									finish();
									return;
								} else {
									try {
										Const.ProductiveData productiveData = om.readValue(preferences.getString("productive.data", Const.PREFERENCE_DEMO_PRODUCTIVE_DATA_DEFAULT), Const.ProductiveData.class);

										editor.putString("current.user", productiveData.getUsername());
										editor.putString("current.user.company", productiveData.getCompany());
										editor.putString("webservice.address", productiveData.getServerAddress());
										editor.putBoolean("demoActive", productiveData.isDemoButtonActive());
										editor.remove("current.user.password");
										editor.remove("productive.data");

										editor.apply();

									} catch (IOException e) {
										e.printStackTrace();
									}

									progressDialog.dismiss();

									startActivity(new Intent(Main.this, Settings.class));
									finish();
									return;
								}
							}

							// For ordinary accounts user, company and address are kept, so only
							// the password must be entered again.
							editor.remove("current.user.password");
							editor.apply();

							progressDialog.dismiss();
							startActivity(new Intent(Main.this, Login.class));
							finish();
						}

						@Override
						public void onFailure(Call<Void> call, Throwable t) {
							progressDialog.dismiss();

							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("current.user.password");
							editor.apply();

							progressDialog.dismiss();
							startActivity(new Intent(Main.this, Login.class));
							finish();
						}
					});
				} else {
					progressDialog.dismiss();

					SharedPreferences.Editor editor = preferences.edit();
					editor.remove("current.user.password");
					editor.apply();

					progressDialog.dismiss();
					startActivity(new Intent(Main.this, Login.class));
					finish();
				}

			}

			@Override
			public void onFailure(Call<AuthToken> call, Throwable t) {
				progressDialog.dismiss();

				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("current.user.password");
				editor.apply();

				progressDialog.dismiss();
				startActivity(new Intent(Main.this, Login.class));
				finish();
			}
		});
	}

	/**
	 * Connects the location client, then checks the login age every time the activity becomes
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (googleApiClient != null) {
			googleApiClient.connect();
		}

		DateTime lastLogin = DateTime.parse(preferences.getString("login.datetime", Const.PREFERENCE_LAST_LOGIN_DEFAULT));

		// With Kerberos only the login age and the user are checked; otherwise a stored password
		// that Util.decryptPassword turns into null also forces Login.
		if (preferences.getBoolean("kerberos.used", false)) { // Kerberos Login
			// Compared by whole days: with max.loggedin 7 and a login on day 1 at 23:59, the start
			// of day 8 equals the limit and passes; from day 9 the user is sent to Login.
			if (DateTime.now().withTimeAtStartOfDay().isAfter(lastLogin.withTimeAtStartOfDay().plusDays(preferences.getInt("max.loggedin", Const.PREFERENCE_MAX_DAYS_LOGIN_DEFAULT)))
					||
					preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT) == null
				) {

				startActivity(new Intent(this, Login.class));
				finish();
			}
		} else { // Login
			if (DateTime.now().withTimeAtStartOfDay().isAfter(lastLogin.withTimeAtStartOfDay().plusDays(preferences.getInt("max.loggedin", Const.PREFERENCE_MAX_DAYS_LOGIN_DEFAULT)))
					||
					preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT) == null
					||
					Util.decryptPassword(preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT)) == null
				) {

				startActivity(new Intent(this, Login.class));
				finish();
			}
		}
	}

	/**
	 * Removes the location updates and disconnects the client while the activity is not visible;
	 * onStart connects it again and onConnected requests the updates again.
	 */
	@Override
	protected void onStop() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			googleApiClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * A denied first permission, or a cancelled request with no answer, closes the activity.
	 * Otherwise, with at least one location permission granted, GPS enabled and the client
	 * connected, updates start here instead of waiting for onConnected.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0 || (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
			finish(); // cancel activity. Location permission forced
		} else if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				&&
				preferences.getBoolean("gps.enabled", false) && googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		}
	}

	/**
	 * Starts location updates once the client connects, under the same permission and gps.enabled
	 * conditions as the permission callback.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				&&
				preferences.getBoolean("gps.enabled", false)) {
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		}
	}

	/**
	 * Reconnects straight away after a suspension; the connected callback then requests updates
	 * again.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Caches the latest fix; it stays null until the first update and is passed as-is to GetGPS.
	 */
	@Override
	public void onLocationChanged(Location location) {
		currentLocation = location;
		Log.d("MAIN_LOCATION", location.toString());
	}

	/**
	 * Only builds the client; onStart calls connect on it.
	 */
	protected synchronized void buildGoogleApiClient() {
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	/**
	 * Returns true only when Play services report success. A resolvable problem shows the platform
	 * error dialog, but the result is still false, so the client is not built for this activity
	 * instance.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}

			return false;
		}
		return true;
	}

	private void initListViewActions() {
		ObjectMapper om = new ObjectMapper();
		try {
			// Actions come from the terminal.actions JSON, with "[]" giving an empty list; a parse
			// failure leaves lvActionsList as it was.
			this.lvActionsList = om.readValue(preferences.getString("terminal.actions", "[]"),
					TypeFactory.defaultInstance().constructCollectionType(List.class, _48100Action.class));
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayAdapter<_48100Action> arrayAdapter = new ArrayAdapter<_48100Action>(this, R.layout.item_layout_action_list, R.id.text, lvActionsList) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// User super class to create the View
				View v = super.getView(position, convertView, parent);

				// Each row takes its action from lvActionsList by position, and the adapter's
				// default text is replaced with the action's description.
				final _48100Action action = lvActionsList.get(position);

				TextView tv = v.findViewById(R.id.text);
				tv.setText(action.getDescription());

				ImageView imageView = v.findViewById(R.id.image);

				try {
					// The icon name is resolved at runtime to a drawable in this package and
					// tinted with the action's colour string, for example "#FF0000". mutate keeps
					// the tint from reaching other uses of the same drawable. Any failure, such as
					// an unknown name or colour, is printed and the image view is left as it was.
					Drawable drawable = ContextCompat.getDrawable(v.getContext(), v.getResources().getIdentifier(getPackageName() + ":drawable/" + action.getIcon(), null, null));
					drawable.mutate();
					drawable.setColorFilter(Color.parseColor(action.getIconColor()), PorterDuff.Mode.SRC_IN);
					imageView.setImageDrawable(drawable);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return v;
			}
		};

		lvActions.setAdapter(arrayAdapter);
		lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Kerberos sessions without offline login need a password held in
				// CredentialContainer. When it is missing or blank, a dialog asks for it; only its
				// success callback opens GetGPS, while its other callback returns to Login.
				if (preferences.getBoolean("kerberos.used", false) && !preferences.getBoolean("offline.login", false) && (CredentialContainer.getInstance().getPassword() == null || CredentialContainer.getInstance().getPassword().equalsIgnoreCase(""))) {
					WebServiceUtil.passwordDialog(Main.this, preferences, new WebServiceUtil.Callback() {
						@Override
						public void returnToLoginCallback() {
							startActivity(new Intent(Main.this, Login.class));
							finish();
						}

						@Override
						public void successCallback() {
							Intent intent = new Intent(Main.this, GetGPS.class);
							intent.putExtra("action.configuration", lvActionsList.get(position));
							intent.putExtra("location.data", currentLocation);
							startActivity(intent);
						}
					});
				} else {
					// Both paths pass the chosen action and the cached location, which may be
					// null.
					Intent intent = new Intent(Main.this, GetGPS.class);
					intent.putExtra("action.configuration", lvActionsList.get(position));
					intent.putExtra("location.data", currentLocation);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows the message with the given background colour and duration, plus a close action.
	 */
	public void showSnackBar(View view, String message, int colorID, int duration) {
		final Snackbar snackbar = Snackbar.make(view, message, duration);

		View snackbarView = snackbar.getView();

		snackbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorID));

		// Getting the display size of your device
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The minimum height is the full display height in pixels, for example 1920 on a 1080x1920
		// screen. The snackbar and its text therefore fill the screen, with the text centred
		// vertically, up to eight lines at size 20.
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		snackbarView.setMinimumHeight(height); // Set some height

		TextView tv = snackbarView.findViewById(R.id.snackbar_text); // Text inside the snackBar
		tv.setMinimumHeight(height); // Set some height
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(20);
		tv.setMaxLines(8);

		// Warning snackbars get dark message text and grey action text; other colours keep the
		// defaults.
		if (colorID == R.color.snackbar_warning)
			tv.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));

		if (colorID == R.color.snackbar_warning) {
			snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorGreyText));
		}

		// The close action is the only way to remove the indefinite error snackbars, which
		// otherwise stay on screen.
		snackbar.setAction(getString(R.string.main_snackbar_close), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
			}
		});

		snackbar.show();
	}

	/**
	 * Ignores a null activity, or one with neither time nor time account, and keeps the previous
	 * text. Otherwise the third view shows the detail, followed by project state and remark on
	 * their own lines when present. For example, detail "P1", state "open" and remark "late" give
	 * three lines. Only the remark-only case replaces a null detail with an empty string.
	 */
	private void setLastActivity(LastActivity lastActivity) {
		if (lastActivity == null || (lastActivity.getTimeAccountDescription() == null && lastActivity.getTime() == null))
			return;

		tvTime.setText(lastActivity.getTime());
		tvTimeAccount.setText(lastActivity.getTimeAccountDescription());

		// Setting the shift information
		if (lastActivity.getProjectState() == null && lastActivity.getRemark() == null)
			tvProjCostWork.setText(lastActivity.getDetail());
		else if (lastActivity.getProjectState() != null && lastActivity.getRemark() == null)
			tvProjCostWork.setText(String.format("%1$s\n%2$s", lastActivity.getDetail(), lastActivity.getProjectState()));
		else if (lastActivity.getProjectState() == null && lastActivity.getRemark() != null)
			tvProjCostWork.setText(String.format("%1$s\n%2$s", (lastActivity.getDetail() == null) ? "" : lastActivity.getDetail(), lastActivity.getRemark()));
		else if (lastActivity.getProjectState() != null && lastActivity.getRemark() != null)
			tvProjCostWork.setText(String.format("%1$s\n%2$s\n%3$s", lastActivity.getDetail(), lastActivity.getProjectState(), lastActivity.getRemark()));
	}

	/**
	 * Writes one row per booking outcome to the logging table. The row holds descriptions rather
	 * than ids, the current user and company, the state as result, and the whole holder as JSON in
	 * clockInData.
	 */
	private void logging(ClockInDataHolder data) {
		dbHelper = new DbHelper(this);
		db = dbHelper.getWritableDatabase();

		// Overwrites the holder's offset and manual-time flag with values taken now, so the stored
		// JSON reflects the device at logging time.
		data.setTimezoneOffset(TimeZone.getDefault().getOffset(new Date().getTime()));
		System.out.println(android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0)); // auto time
		System.out.println(android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0)); // auto time zone

		if (android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1
				&& android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0) == 1)
			data.setManualTimeSet(Const.CLOCKIN_TIME_STATE_AUTO);
		else
			data.setManualTimeSet(Const.CLOCKIN_TIME_STATE_MANUAL);

		ContentValues contentValues = new ContentValues();
		contentValues.put("datetime", DateTime.now().toString());
		contentValues.put("timeAccount", data.getTimeAccountDescription());
		contentValues.put("project", data.getProjectDescription());
		contentValues.put("workplace", data.getWorkplaceDescription());
		contentValues.put("costCenter", data.getCostCenterDescription());

		if (data.getProjectStateDescription() != null)
			contentValues.put("project_state", data.getProjectStateDescription());

		// Position is stored only when latitude, longitude and accuracy are all non-zero, which is
		// stricter than the booking request, where accuracy plays no part.
		if (data.getLatitude() != 0 && data.getLongitude() != 0 && data.getAccuracy() != 0) {
			contentValues.put("latitude", data.getLatitude());
			contentValues.put("longitude", data.getLongitude());
			contentValues.put("accuracy", data.getAccuracy());
		}

		if (data.getRemark() != null)
			contentValues.put("remark", data.getRemark());

		contentValues.put("company", preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT));
		contentValues.put("user", preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT));
		contentValues.put("result", data.getClockinState());

		// Failed bookings (state 2) are stored as sent, so in this class clockInSent 0 remains
		// only on offline bookings.
		if (data.getClockinState() == Const.CLOCKIN_STATE_ERROR)
			data.setClockinSent(true);

		contentValues.put("clockInSent", (data.isClockinSent()) ? 1 : 0);
		contentValues.put("resultMessage", data.getResultMessage());

		ObjectMapper om = new ObjectMapper();
		try {
			String clockInJson = om.writeValueAsString(data);
			contentValues.put("clockInData", clockInJson);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		// One row per call, then the database is closed; getLocalLastActivity reopens it through a
		// new helper.
		db.insert("logging", null, contentValues);

		db.close();

		// Automatische Abmeldung nach Buchung
		if (preferences.getBoolean("logOffAfterBooking", false))
			new Handler().postDelayed(new Runnable() {
				// When logOffAfterBooking is on, logout runs 4000 ms (4 seconds) after every
				// logged booking, whatever its outcome.
				@Override
				public void run() {
					logout();
				}
			}, 4000);
	}

	/**
	 * Logs in, then fetches the last activity with the token. A 401 from either call shows the
	 * wrong-credentials toast, other error codes are shown with their number, and a failed login
	 * call also shows the license dialog from the stored state.
	 */
	public void getLastActivity() {
		webService.login(WebServiceUtil.getAuthCredentials(preferences)).enqueue(new Callback<AuthToken>() {
			@Override
			public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
				if (response.isSuccessful()) {
					webService.getLastActivity(response.body().getToken()).enqueue(new Callback<LastActivity>() {
						@Override
						public void onResponse(Call<LastActivity> call, Response<LastActivity> response) {
							if (response.isSuccessful()) {
								setLastActivity(response.body());
								WebServiceUtil.licenseDialog(Main.this, response.body().getLicenseState());
							} else if (response.code() == 401)
								Toast.makeText(Main.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_LONG).show();
							else
								Toast.makeText(Main.this, getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_LONG).show();

							progressDialog.dismiss();
						}

						@Override
						public void onFailure(Call<LastActivity> call, Throwable t) {
							Toast.makeText(Main.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					});
				} else if (response.code() == 401)
					Toast.makeText(Main.this, getString(R.string.settings_toast_wrong_username_or_password), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(Main.this, getString(R.string.main_toast_server_error, String.valueOf(response.code())), Toast.LENGTH_LONG).show();

				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Call<AuthToken> call, Throwable t) {
				Toast.makeText(Main.this, getString(R.string.main_toast_no_connection_to_sever), Toast.LENGTH_LONG).show();
				WebServiceUtil.licenseDialog(Main.this, preferences.getString("license.state", "VALID"));
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Reads the newest row for the current user and company whose result is 1 or 0, so failed
	 * bookings (2) are skipped, and shows it through setLastActivity. With no matching row, a
	 * blank LastActivity is passed, which setLastActivity ignores.
	 */
	public void getLocalLastActivity() {
		LastActivity lastActivity = new LastActivity();

		dbHelper = new DbHelper(this);
		db = dbHelper.getWritableDatabase();

		// Latest successful or offline booking of the current user
		Cursor cursor = db.query("logging", new String[]{"datetime", "project", "project_state", "timeAccount", "costCenter", "workplace", "user", "remark", "company"},
				"user=? AND company=? AND (result=? OR result=?)", new String[]{preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT), preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT), String.valueOf(Const.CLOCKIN_STATE_OFFLINE),
						String.valueOf(Const.CLOCKIN_STATE_SUCCESS)}, null, null, "datetime DESC", "1");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The time is reformatted with last.activity.time.format, default "HH:mm", so a
				// stored time of 08:05:30 shows as 08:05.
				lastActivity.setTime(DateTime.parse(cursor.getString(cursor.getColumnIndex("datetime"))).toString(preferences.getString("last.activity.time.format", "HH:mm")));
				lastActivity.setTimeAccountDescription(cursor.getString(cursor.getColumnIndex("timeAccount")));

				lastActivity.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

				// Project wins over workplace and cost center; project state is read only together
				// with a project.
				if (cursor.getString(cursor.getColumnIndex("project")) != null) {
					lastActivity.setDetail(cursor.getString(cursor.getColumnIndex("project")));
					lastActivity.setProjectState(cursor.getString(cursor.getColumnIndex("project_state")));
				} else if (cursor.getString(cursor.getColumnIndex("workplace")) != null)
					lastActivity.setDetail(cursor.getString(cursor.getColumnIndex("workplace")));
				else if (cursor.getString(cursor.getColumnIndex("costCenter")) != null)
					lastActivity.setDetail(cursor.getString(cursor.getColumnIndex("costCenter")));
			}
			cursor.close();
		}
		db.close();
		setLastActivity(lastActivity);
		progressDialog.dismiss();
	}

}
