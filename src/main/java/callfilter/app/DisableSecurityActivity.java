/*
 * On OK, reads the hour count from the checked radio button's tag, stores now plus that many hours
 * as the end time, and closes.
 */
package callfilter.app;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

// Turns protection off for the chosen hours: Settings "disable" holds the end time in epoch ms
public class DisableSecurityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_security);
        findViewById(R.id.okButton).setOnClickListener(v -> {
            RadioGroup group = findViewById(R.id.hoursGroup);
            // Each radio button's tag must be a numeric string; e.g. tag "2" stores now +
            // 7,200,000 ms.
            long hours = Long.parseLong((String) findViewById(group.getCheckedRadioButtonId()).getTag());
            getSharedPreferences("Settings", 0).edit()
                    .putLong("disable", System.currentTimeMillis() + hours * 3600 * 1000L).apply();
            finish();
        });
    }
}
