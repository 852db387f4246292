/*
 * onCreate only binds the views; onResume fills them from three sources: the stored terminal
 * settings, the location manager and the permission check. The button opens the system location
 * settings, and coming back from there runs onResume again.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;

/**
 * Shows the terminal's GPS settings from the last data refresh next to the device's location
 * state, so a failing GPS booking can be traced. The values are read again in onResume, so they
 * are current after a return from the system's location settings.
 */
public class GPSStatus extends AppCompatActivity {

    private TextView tvGpsEnabled, tvGpsAccuracy, tvGpsTimeout, tvLocationEnabled,
            tvLocationPermission, tvLastLocation, tvLastLocationAccuracy;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_status);
        setTitle(R.string.gps_status_actionbar_title);

        tvGpsEnabled = findViewById(R.id.tvGpsEnabled);
        tvGpsAccuracy = findViewById(R.id.tvGpsAccuracy);
        tvGpsTimeout = findViewById(R.id.tvGpsTimeout);
        tvLocationEnabled = findViewById(R.id.tvLocationEnabled);
        tvLocationPermission = findViewById(R.id.tvLocationPermission);
        tvLastLocation = findViewById(R.id.tvLastLocation);
        tvLastLocationAccuracy = findViewById(R.id.tvLastLocationAccuracy);
    }

    /**
     * The lint check is suppressed because getLastKnownLocation is only called inside the
     * permission check below.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        // Terminal settings
        tvGpsEnabled.setText(preferences.getBoolean("gps.enabled", Const.PREFERENCE_GPS_ENABLED_DEFAULT) ? R.string.general_yes : R.string.general_no);
        // The accuracy is a float in metres, shown with the same format as the booking history;
        // without a stored value the default constant is shown.
        tvGpsAccuracy.setText(getString(R.string.history_details_format_accuracy, preferences.getFloat("gps.accuracy", Const.PREFERENCE_GPS_MIN_ACCURACY_DEFAULT)));
        // The timeout is read as an int, with its default constant when none is stored.
        tvGpsTimeout.setText(getString(R.string.gps_status_format_timeout, preferences.getInt("gps.timeout", Const.PREFERENCE_GPS_TIMEOUT_DEFAULT)));

        // Device state
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        tvLocationEnabled.setText(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? R.string.general_yes : R.string.general_no);

        // Either the fine or the coarse permission is enough for "yes".
        boolean permitted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        tvLocationPermission.setText(permitted ? R.string.general_yes : R.string.general_no);

        // The newest last known fix of the enabled providers
        Location lastLocation = null;
        // Without permission no fix is read, so both location fields show the none text.
        if (permitted) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Only enabled providers are asked, and a provider without a cached fix
                    // returns null; the newer fix wins, for example GPS at time 1000 and network
                    // at 2000 gives the network fix.
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
                        lastLocation = location;
                }
            }
        }

        if (lastLocation != null) {
            tvLastLocation.setText(getString(R.string.history_details_format_location, lastLocation.getLatitude(), lastLocation.getLongitude()));
            // The fix's own accuracy uses the same format as the terminal setting above, so the
            // two can be compared.
            tvLastLocationAccuracy.setText(getString(R.string.history_details_format_accuracy, lastLocation.getAccuracy()));
        } else {
            // Both fields are set, so no value from an earlier resume stays on screen.
            tvLastLocation.setText(R.string.gps_status_none);
            tvLastLocationAccuracy.setText(R.string.gps_status_none);
        }
    }

    /**
     * onClick method for the buttons
     *
     * @param view View from which the event occurred
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLocationSettings:
                // After the user returns from the system screen, onResume reads the location state
                // again.
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
        }
    }
}
