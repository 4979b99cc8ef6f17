/*
 * Binds three switches to Settings booleans through SettingSwitches; each switch's tag is the key
 * it reads and writes.
 */
package callfilter.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Settings "expectContacts", "hideContacts" and "muteCalls", read by ScreeningService
public class UnsafeSettings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsafe_settings);
        SettingSwitches.bind(this, R.id.expectContacts, R.id.hideContacts, R.id.muteCalls);
    }
}
