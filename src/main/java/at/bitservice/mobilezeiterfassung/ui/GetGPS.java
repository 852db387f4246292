package at.bitservice.mobilezeiterfassung.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;
import at.bitservice.mobilezeiterfassung.helper.EvaluateActions;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

/**
 * First step of a clock-in, started by Main with the picked action and Main's last position.
 * When the terminal uses GPS and the action needs the position, it waits up to gps.timeout
 * seconds for one within gps.accuracy metres, then evaluates the action and hands the booking on
 * to the next page or back to Main.
 */
public class GetGPS extends AppCompatActivity implements LocationListener {

    private SharedPreferences preferences;
    private _48100Action action;
    /**
     * The position passed by Main, which may be null, and the most accurate one reported here.
     */
    private Location passedLocation;
    private Location bestLocation;
    private LocationManager locationManager;
    private Handler handler;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_gps);

        action = getIntent().getParcelableExtra("action.configuration");
        passedLocation = getIntent().getParcelableExtra("location.data");
        setTitle(action.getDescription());

        // Without GPS on the terminal, or for an action that ignores the position, or with a
        // passed position that is accurate enough, there is nothing to wait for.
        if (!preferences.getBoolean("gps.enabled", false)
                || !(action.isGpsCheck() || action.isGpsSave() || action.isGpsFilter())
                || isAccurate(passedLocation)) {
            clockIn(passedLocation);
            return;
        }

        // GPS needs the fine permission, the network provider either one; without any request
        // the booking goes on with the passed position.
        boolean fine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean requested = false;
        if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            requested = true;
        }
        if ((fine || coarse) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            requested = true;
        }
        if (!requested) {
            clockIn(passedLocation);
            return;
        }

        // When the time is up, the best position seen is used, else the passed one.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clockIn(bestLocation != null ? bestLocation : passedLocation);
            }
        }, preferences.getInt("gps.timeout", Const.PREFERENCE_GPS_TIMEOUT_DEFAULT) * 1000);
    }

    private boolean isAccurate(Location location) {
        return location != null && location.hasAccuracy() && location.getAccuracy() <= preferences.getFloat("gps.accuracy", Const.PREFERENCE_GPS_MIN_ACCURACY_DEFAULT);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())
            bestLocation = location;
        if (isAccurate(bestLocation))
            clockIn(bestLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void stopLocationUpdates() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * Builds the booking and routes it as the following pages expect. A position that the
     * following code would read but that never came fails the booking here.
     */
    private void clockIn(Location location) {
        stopLocationUpdates();

        // The fence check reads the position for every gpsCheck action, and SecondPage reads it
        // with GPS on for a gpsFilter list or a gpsSave pick.
        boolean positionNeeded = action.isGpsCheck()
                || (action.isSecondPage() && preferences.getBoolean("gps.enabled", false) && (action.isGpsFilter() || action.isGpsSave()));

        ClockInDataHolder clockInData;
        if (location == null && positionNeeded) {
            clockInData = new ClockInDataHolder();
            clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
            clockInData.setTimeAccountDescription(action.getDescription());
            clockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_no_gps_position)));
        } else
            clockInData = new EvaluateActions(this, location, action).generateClockinData();

        Intent intent;
        if (clockInData.getClockinState() != Const.CLOCKIN_STATE_ERROR && action.isSecondPage()) {
            intent = new Intent(this, SecondPage.class);
            intent.putExtra("action.configuration", action);
            intent.putExtra("location.data", location);
        } else if (clockInData.getClockinState() != Const.CLOCKIN_STATE_ERROR && action.getProjectState() != 0) {
            intent = new Intent(this, ProjectState.class);
            intent.putExtra("clock.in.data", clockInData);
            intent.putExtra("action.configuration", action);
        } else if (clockInData.getClockinState() != Const.CLOCKIN_STATE_ERROR && action.getRemark() != 0) {
            intent = new Intent(this, RemarkPage.class);
            intent.putExtra("clock.in.data", clockInData);
            intent.putExtra("action.configuration", action);
        } else {
            // Failed or complete: Main sends or shows it from the preferences.
            clockInData.writeJsonObject(preferences);
            intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }
}
