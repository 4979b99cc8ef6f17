package settings;

import android.widget.CompoundButton;

import callfilter.app.ui.settings.SettingsFragment;

/**
 * Forwards switch changes to the fragment; the option number selects which switch handler runs,
 * and any number above 2 goes to the fourth.
 */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int option;
    public final SettingsFragment fragment;

    public SettingsCheckedListener(SettingsFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int option = this.option;
        SettingsFragment settingsFragment = this.fragment;
        switch (option) {
            case 0:
                // The checked state is passed straight through, so each handler must accept both
                // true and false.
                if (z) {
                    settingsFragment.applyFirstSwitch(true);
                    return;
                } else {
                    settingsFragment.applyFirstSwitch(false);
                    return;
                }
            case 1:
                if (z) {
                    settingsFragment.applySecondSwitch(true);
                    return;
                } else {
                    settingsFragment.applySecondSwitch(false);
                    return;
                }
            case 2:
                if (z) {
                    settingsFragment.applyThirdSwitch(true);
                    return;
                } else {
                    settingsFragment.applyThirdSwitch(false);
                    return;
                }
            default:
                if (z) {
                    settingsFragment.applyFourthSwitch(true);
                    return;
                } else {
                    settingsFragment.applyFourthSwitch(false);
                    return;
                }
        }
    }
}
