/*
 * Holds no state; its constructor creates and sets a live-data value it doesn't keep.
 */
package settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class SettingsViewModel extends ViewModel {

    public SettingsViewModel() {
        new MutableLiveData<>().setValue("");
    }
}
