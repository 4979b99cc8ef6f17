package callfilter.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

// Binds switches whose tag names a Settings boolean: each shows the stored value (the layout's
// checked state when none is stored) and writes it on change
final class SettingSwitches {
    static void bind(Activity activity, int... ids) {
        SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
        for (int id : ids) {
            CompoundButton button = activity.findViewById(id);
            // The tag must be a String holding the Settings key.
            String key = (String) button.getTag();
            button.setChecked(settings.getBoolean(key, button.isChecked()));
            // Each change is saved at once with apply; there is no separate save step.
            button.setOnCheckedChangeListener((v, checked) -> settings.edit().putBoolean(key, checked).apply());
        }
    }
}
