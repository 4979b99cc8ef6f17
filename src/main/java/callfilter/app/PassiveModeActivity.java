/*
 * Shows two switches bound to Settings booleans through SettingSwitches, which uses each switch's
 * tag as the key it reads and writes.
 */
package callfilter.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Settings "passiveMode" and "hybridMode", which ScreeningService.alertIfEnabled reads
public class PassiveModeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passive_mode);
        SettingSwitches.bind(this, R.id.passiveMode, R.id.hybridMode);
    }
}
