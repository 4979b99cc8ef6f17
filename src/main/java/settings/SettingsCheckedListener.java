/*
 * Passes a compound button's checked-state change to one of four switch handlers on the settings
 * fragment, chosen by the option index fixed at construction.
 */
package settings;

import android.widget.CompoundButton;

import callfilter.app.ui.settings.SettingsFragment;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Options 0, 1 and 2 pick the first, second and third handlers, and any other value, negatives
     * included, falls to the fourth.
     */
    public final int option;
    public final SettingsFragment fragment;

    public SettingsCheckedListener(SettingsFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each branch passes isChecked through unchanged, so option 1 with the box ticked calls
        // applySecondSwitch(true), and with the box cleared calls applySecondSwitch(false).
        switch (this.option) {
            case 0:
                if (isChecked) {
                    fragment.applyFirstSwitch(true);
                    return;
                } else {
                    fragment.applyFirstSwitch(false);
                    return;
                }
            case 1:
                if (isChecked) {
                    fragment.applySecondSwitch(true);
                    return;
                } else {
                    fragment.applySecondSwitch(false);
                    return;
                }
            case 2:
                if (isChecked) {
                    fragment.applyThirdSwitch(true);
                    return;
                } else {
                    fragment.applyThirdSwitch(false);
                    return;
                }
            default:
                if (isChecked) {
                    fragment.applyFourthSwitch(true);
                    return;
                } else {
                    fragment.applyFourthSwitch(false);
                    return;
                }
        }
    }
}
