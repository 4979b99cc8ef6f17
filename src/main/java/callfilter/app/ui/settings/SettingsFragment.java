/*
 * Settings screen: each of the fifteen buttons gets a SettingsClickListener carrying its index in
 * BUTTONS. Four switches show stored Settings booleans and get a SettingsCheckedListener with
 * their index, and four apply methods each write one of those booleans. The security button's
 * label follows whether protection is currently disabled and is checked again on every resume.
 */
package callfilter.app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.Fragment;

import callfilter.app.R;
import s1.SettingsBinding;
import settings.SettingsCheckedListener;
import settings.SettingsClickListener;
import settings.SettingsViewModel;

public class SettingsFragment extends Fragment {
    // buttons in SettingsClickListener's action order 0-14
    static final int[] BUTTONS = {R.id.buttonBlackList, R.id.buttonHelpUs, R.id.buttonRate, R.id.buttonBackup,
            R.id.buttonDbUpdate, R.id.buttonPbl, R.id.buttonPassive, R.id.buttonSubscription, R.id.buttonSupport,
            R.id.buttonWhiteList, R.id.clearCacheButton, R.id.buttonPbl2, R.id.securityButton, R.id.buttonUnsafe,
            R.id.buttonForum};

    public SettingsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ViewModelProvider(this).get(SettingsViewModel.class);
        binding = new SettingsBinding(inflater.inflate(R.layout.fragment_settings, container, false));
        // Index i is the button's position in BUTTONS, so reordering the array changes which
        // action each button runs.
        for (int i = 0; i < BUTTONS.length; i++) {
            binding.root.findViewById(BUTTONS[i]).setOnClickListener(new SettingsClickListener(this, i));
        }
        // current values, with the defaults ScreeningService reads
        SharedPreferences settings = prefs();
        // Entry i holds switch i's value, in the same key order as applyFirstSwitch to
        // applyFourthSwitch; the first two default to true when nothing is stored.
        boolean[] values = {settings.getBoolean("blockHiddenSet", true), settings.getBoolean("notifyIfBlocking", true),
                settings.getBoolean("ignoreContacts", false), settings.getBoolean("notAsk", false)};
        for (int i = 0; i < 4; i++) {
            // The checked state is set before the listener is attached, so loading the values does
            // not write them back.
            binding.switches[i].setChecked(values[i]);
            binding.switches[i].setOnCheckedChangeListener(new SettingsCheckedListener(this, i));
        }
        return binding.root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is refreshed on each resume, so a change made on another screen shows on
        // return.
        binding.securityButton.setText(isSecurityDisabled() ? R.string.sSettingsEnableSec : R.string.sSettingsDisableSec);
    }

    SharedPreferences prefs() {
        return requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    public boolean isSecurityDisabled() {
        // Protection counts as disabled while the stored end time lies in the future; with no
        // stored value the default 0 means enabled.
        return prefs().getLong("disable", 0L) > System.currentTimeMillis();
    }

    public void applyFirstSwitch(boolean on) {
        prefs().edit().putBoolean("blockHiddenSet", on).apply();
    }

    public void applySecondSwitch(boolean on) {
        prefs().edit().putBoolean("notifyIfBlocking", on).apply();
    }

    public void applyThirdSwitch(boolean on) {
        prefs().edit().putBoolean("ignoreContacts", on).apply();
    }

    public void applyFourthSwitch(boolean on) {
        prefs().edit().putBoolean("notAsk", on).apply();
    }
}
