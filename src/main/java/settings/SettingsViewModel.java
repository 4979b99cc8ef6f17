package settings;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.x_2;

/**
 * View model for the settings screen, holding no state of its own.
 */
public final class SettingsViewModel extends q0_2 {

    public SettingsViewModel() {
        // The created object is not kept, so nothing can observe it.
        new x_2().e("");
    }
}
