package callfilter.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.startup.AppBootstrap;

import scheduler.UpdateScheduler;

// The update interval in hours, Settings "updateTime"; the update job is scheduled again with it,
// by the same rule as at start-up
public class DbUpdateSetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_update_set);
        SharedPreferences settings = getSharedPreferences("Settings", 0);
        RadioGroup group = findViewById(R.id.hoursGroup);
        // Buttons are tagged with their hour count; an unmatched stored value falls back to
        // every1.
        View stored = group.findViewWithTag(String.valueOf(settings.getInt("updateTime", 1)));
        group.check(stored != null ? stored.getId() : R.id.every1);
        findViewById(R.id.okButton).setOnClickListener(v -> {
            // The checked button's tag must parse as an integer.
            int hours = Integer.parseInt((String) findViewById(group.getCheckedRadioButtonId()).getTag());
            // Saved before rescheduling, since the schedule reads updateTime.
            settings.edit().putInt("updateTime", hours).apply();
            // scheduleUpdates keeps a pending job, so that one is cancelled first; non-subscribers stay at 6 h
            new UpdateScheduler().cancel(this);
            new AppBootstrap(this).scheduleUpdates();
            finish();
        });
    }
}
