/*
 * Collects the remark at the end of a clock-in, then writes the clock-in data to preferences and
 * starts Main as a fresh task. A delayed callback on the Handler acts as a timeout. Sending, back
 * and onDestroy each remove it. The action's remark setting gives the send rule: 1 accepts any
 * text, and 2 needs at least five characters.
 */
package at.bitservice.mobilezeiterfassung.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.helper.ClockInDataHolder;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

public class RemarkPage extends AppCompatActivity {
    private SharedPreferences preferences;
    private ClockInDataHolder clockInData;
    private _48100Action action;
    private EditText etRemark;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Dark mode
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkModeActive = preferences.getBoolean("dark.theme", false);
        if(darkModeActive)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_page);
        Intent intent = getIntent();
        clockInData = intent.getParcelableExtra("clock.in.data");
        action = intent.getParcelableExtra("action.configuration");
        setTitle(getString(R.string.section_remark_title));
        etRemark = findViewById(R.id.etRemark);
        handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new holder is written on timeout, so the project and state chosen earlier are
                // not saved. Only the error state, the action's description and the message are
                // set.
                ClockInDataHolder timeoutClockInData = new ClockInDataHolder();
                timeoutClockInData.setClockinState(Const.CLOCKIN_STATE_ERROR);
                timeoutClockInData.setTimeAccountDescription(action.getDescription());
                timeoutClockInData.setResultMessage(getString(R.string.error_clock_in, getString(R.string.error_timeout_on_second_page)));
                final Intent intent = new Intent(RemarkPage.this, Main.class);
                timeoutClockInData.writeJsonObject(preferences);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, preferences.getInt("remarkPage.timeout", Const.PREFERENCE_REMARK_PAGE_TIMEOUT_DEFAULT) * 1000);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnSendRemark) {
            // For setting 1 even an empty remark is sent. For any value other than 1 or 2 the
            // button does nothing and the timeout keeps running.
            if(action.getRemark() == 1) {
                handler.removeCallbacksAndMessages(null);
                clockInData.setRemark(etRemark.getText().toString());
                clockInData.writeJsonObject(preferences);
                final Intent intent = new Intent(RemarkPage.this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if(action.getRemark() == 2) {
                // Counts every character, spaces included: "abcd" (4) shows the message and keeps
                // the page open, while "abcde" (5) is sent.
                if (etRemark.getText().length() >= 5) {
                    handler.removeCallbacksAndMessages(null);
                    clockInData.setRemark(etRemark.getText().toString());
                    final Intent intent = new Intent(RemarkPage.this, Main.class);
                    clockInData.writeJsonObject(preferences);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // The timeout is not removed here, so the page can still expire while the user
                    // corrects the text.
                    Toast.makeText(this, "Der Eingegeben Text ist zu Kurz", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back cancels the timeout after the default handling; onDestroy removes it again, which
        // is harmless.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The pending timeout goes with the page, so a page that is closed or recreated before it
     * ends cannot later save a timeout result or force a return to Main.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
