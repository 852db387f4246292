package at.bitservice.mobilezeiterfassung.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;

/**
 * Terminal settings, opened by Settings only after the server accepted the admin code. The switch
 * mirrors "logOffAfterBooking", which Main reads after every logged booking.
 */
public class DeviceSettings extends AppCompatActivity {

    private Switch swLogOffAfterBooking;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(preferences.getBoolean("dark.theme", false) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        setTitle(R.string.device_settings_actionbar_title);

        swLogOffAfterBooking = findViewById(R.id.swLogOffAfterBooking);
        swLogOffAfterBooking.setChecked(preferences.getBoolean("logOffAfterBooking", Const.PREFERENCE_LOG_OFF_AFTER_BOOKING_DEFAULT));

        // Stored on every change, there is no save button
        swLogOffAfterBooking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("logOffAfterBooking", isChecked);
                editor.apply();
            }
        });
    }
}
