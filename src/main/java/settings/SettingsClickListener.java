package settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import callfilter.app.BackupActivity;
import callfilter.app.BlackList;
import callfilter.app.DbUpdateSetActivity;
import callfilter.app.DisableSecurityActivity;
import callfilter.app.HelpUsActivity;
import callfilter.app.PassiveModeActivity;
import callfilter.app.PblActivity;
import callfilter.app.R;
import callfilter.app.SubscriptionManagerActivity;
import callfilter.app.UnsafeSettings;
import callfilter.app.ui.settings.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

import s1.SettingsBinding;

import scheduler.UpdateScheduler;

/**
 * Handles taps in the settings screen; the action number picks the behaviour, so each button must
 * be built with its matching number.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int updateHours = 1;
        SharedPreferences sharedPreferences = null;
        switch (this.action) {
            case 0:
                SettingsFragment settingsFragment = this.fragment;
                // BlackList is opened with type 1 here and type 2 in case 9; the extra is what
                // tells the two lists apart.
                Intent intent = new Intent(settingsFragment.m(), BlackList.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                settingsFragment.startActivity(intent);
                return;
            case 1:
                SettingsFragment settingsFragment2 = this.fragment;
                settingsFragment2.startActivity(new Intent(settingsFragment2.m(), HelpUsActivity.class));
                return;
            // Same destination as case 1; both buttons open the help screen.
            case 2:
                SettingsFragment settingsFragment3 = this.fragment;
                settingsFragment3.startActivity(new Intent(settingsFragment3.m(), HelpUsActivity.class));
                return;
            case 3:
                SettingsFragment settingsFragment4 = this.fragment;
                settingsFragment4.startActivity(new Intent(settingsFragment4.m(), BackupActivity.class));
                return;
            case 4:
                SettingsFragment settingsFragment5 = this.fragment;
                settingsFragment5.startActivity(new Intent(settingsFragment5.m(), DbUpdateSetActivity.class));
                return;
            case 5:
                SettingsFragment settingsFragment6 = this.fragment;
                settingsFragment6.startActivity(new Intent(settingsFragment6.m(), PblActivity.class));
                return;
            case 6:
                SettingsFragment settingsFragment7 = this.fragment;
                settingsFragment7.startActivity(new Intent(settingsFragment7.m(), PassiveModeActivity.class));
                return;
            case 7:
                SettingsFragment settingsFragment8 = this.fragment;
                settingsFragment8.startActivity(new Intent(settingsFragment8.m(), SubscriptionManagerActivity.class));
                return;
            case 8:
                SettingsFragment settingsFragment9 = this.fragment;
                // The chooser lets the user pick a mail app; the body starts empty.
                Intent intent2 = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:support@app.example"));
                intent2.putExtra("android.intent.extra.SUBJECT", "[Android] app.example support request");
                intent2.putExtra("android.intent.extra.TEXT", "");
                settingsFragment9.startActivity(Intent.createChooser(intent2, ""));
                return;
            case 9:
                SettingsFragment settingsFragment10 = this.fragment;
                Intent intent3 = new Intent(settingsFragment10.m(), BlackList.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                intent3.putExtras(bundle2);
                settingsFragment10.startActivity(intent3);
                return;
            // Clearing the cache means rescheduling updates from scratch; the button stays
            // disabled after the tap.
            case 10:
                SettingsFragment settingsFragment11 = this.fragment;
                SettingsBinding binding = settingsFragment11.binding;
                // The view binding is only set while the view exists, so a tap after teardown
                // throws here.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                binding.clearCacheButton.setEnabled(false);
                UpdateScheduler updateScheduler = new UpdateScheduler();
                Context context = settingsFragment11.m();
                SharedPreferences sharedPreferences2 = context != null ? context.getSharedPreferences("Settings", 0) : null;
                if (context != null) {
                    sharedPreferences = context.getSharedPreferences("Settings", 0);
                }
                // Non-subscribers always update every 6 hours
                if (!(sharedPreferences != null && sharedPreferences.getBoolean("isSubscribed", false))) {
                    updateHours = 6;
                } else if (sharedPreferences2 != null) {
                    // Subscribers use their stored interval, defaulting to 1 hour.
                    updateHours = sharedPreferences2.getInt("updateTime", 1);
                }
                // Hours to milliseconds, for example 6 * 3600 * 1000 = 21,600,000.
                long interval = updateHours * 3600 * 1000L;
                // The old schedule is reset before the new one is set, so only one periodic update
                // remains.
                updateScheduler.cancel(settingsFragment11.O());
                updateScheduler.schedule(settingsFragment11.O(), interval);
                Toast.makeText(settingsFragment11.O(), settingsFragment11.getString(R.string.sSettingsCacheCleared), 0).show();
                return;
            // Same destination as case 5.
            case 11:
                SettingsFragment settingsFragment12 = this.fragment;
                settingsFragment12.startActivity(new Intent(settingsFragment12.m(), PblActivity.class));
                return;
            case 12:
                // Acts as a toggle: if security is currently disabled it is re-enabled in place,
                // otherwise the disable screen is opened.
                SettingsFragment settingsFragment13 = this.fragment;
                if (settingsFragment13.isSecurityDisabled()) {
                    Context context2 = settingsFragment13.m();
                    SharedPreferences sharedPreferences3 = context2 != null ? context2.getSharedPreferences("Settings", 0) : null;
                    SharedPreferences.Editor edit = sharedPreferences3 != null ? sharedPreferences3.edit() : null;
                    if (edit != null) {
                        // Writing 0 to "disable" is what turns security back on; apply saves
                        // asynchronously.
                        edit.putLong("disable", 0L);
                    }
                    if (edit != null) {
                        edit.apply();
                    }
                    SettingsBinding binding2 = settingsFragment13.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    // The button label switches back to the disable action to match the new state.
                    binding2.securityButton.setText(settingsFragment13.getString(R.string.sSettingsDisableSec));
                    Toast.makeText(settingsFragment13.m(), settingsFragment13.getString(R.string.sSettingsSecEnabledToast), 0).show();
                    return;
                }
                settingsFragment13.startActivity(new Intent(settingsFragment13.m(), DisableSecurityActivity.class));
                return;
            case 13:
                SettingsFragment settingsFragment14 = this.fragment;
                settingsFragment14.startActivity(new Intent(settingsFragment14.m(), UnsafeSettings.class));
                return;
            // Any unlisted action opens the forum link, launched from the view's own context
            // rather than the fragment.
            default:
                SettingsFragment settingsFragment15 = this.fragment;
                Intent intent4 = new Intent("android.intent.action.VIEW", Uri.parse(settingsFragment15.getString(R.string.forum_link)));
                view.getContext().startActivity(intent4);
                return;
        }
    }
}
