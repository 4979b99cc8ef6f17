/*
 * Handles clicks on the settings screen by switching on an action index fixed at construction.
 * Most actions open another activity from the fragment, one composes a support mail through a
 * chooser, one reschedules background updates, one toggles the security state, and any index
 * outside 0 to 13 opens the forum link from string resources. The fragment supplies the context,
 * strings and view binding at click time, so actions that call requireContext need the fragment to
 * still be attached.
 */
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

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Values 0 to 13 select a branch in onClick, and any other value opens the forum link.
     */
    public final int action;
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Action 10 overwrites this on every path: it becomes 6 for non-subscribers, or the stored
        // updateTime for subscribers, where that read also falls back to 1.
        int updateHours = 1;
        SharedPreferences sharedPreferences = null;
        switch (this.action) {
            case 0:
                // Actions 0 and 9 open the same list screen and differ only in the type extra,
                // which is 1 here and 2 in action 9.
                Intent intent = new Intent(fragment.getContext(), BlackList.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
                return;
            case 1:
                // Actions 1 and 2 open the same screen, as do actions 5 and 11.
                fragment.startActivity(new Intent(fragment.getContext(), HelpUsActivity.class));
                return;
            case 2:
                fragment.startActivity(new Intent(fragment.getContext(), HelpUsActivity.class));
                return;
            case 3:
                fragment.startActivity(new Intent(fragment.getContext(), BackupActivity.class));
                return;
            case 4:
                fragment.startActivity(new Intent(fragment.getContext(), DbUpdateSetActivity.class));
                return;
            case 5:
                fragment.startActivity(new Intent(fragment.getContext(), PblActivity.class));
                return;
            case 6:
                fragment.startActivity(new Intent(fragment.getContext(), PassiveModeActivity.class));
                return;
            case 7:
                fragment.startActivity(new Intent(fragment.getContext(), SubscriptionManagerActivity.class));
                return;
            case 8:
                // Builds a SENDTO mail intent with a fixed subject and an empty body, then wraps
                // it in a chooser so the user picks which app handles it.
                Intent intent2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
                intent2.putExtra(Intent.EXTRA_SUBJECT, "[Android] app.example support request");
                intent2.putExtra(Intent.EXTRA_TEXT, "");
                fragment.startActivity(Intent.createChooser(intent2, ""));
                return;
            case 9:
                Intent intent3 = new Intent(fragment.getContext(), BlackList.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                intent3.putExtras(bundle2);
                fragment.startActivity(intent3);
                return;
            case 10:
                SettingsBinding binding = fragment.binding;
                // throwUninitializedPropertyAccessException always throws, so the following throw
                // null is never reached; this guards against a click arriving before the binding
                // is set.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Disables the button, and nothing in this listener enables it again.
                binding.clearCacheButton.setEnabled(false);
                UpdateScheduler updateScheduler = new UpdateScheduler();
                Context context = fragment.getContext();
                // Both handles read the same "Settings" preferences, and both are null without a
                // context, which leads to the 6-hour period.
                SharedPreferences sharedPreferences2 = context != null ? context.getSharedPreferences("Settings", Context.MODE_PRIVATE) : null;
                if (context != null) {
                    sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                }
                // Non-subscribers always update every 6 hours
                if (!(sharedPreferences != null && sharedPreferences.getBoolean("isSubscribed", false))) {
                    updateHours = 6;
                } else if (sharedPreferences2 != null) {
                    updateHours = sharedPreferences2.getInt("updateTime", 1);
                }
                // hours * 3600 is computed as an int and then multiplied by the long 1000L. For
                // example, 6 hours gives 21,600, then 21,600,000 ms.
                long interval = updateHours * 3600 * 1000L;
                // Cancels the existing schedule before scheduling with the new interval.
                // requireContext throws if the fragment is detached.
                updateScheduler.cancel(fragment.requireContext());
                updateScheduler.schedule(fragment.requireContext(), interval);
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.sSettingsCacheCleared), Toast.LENGTH_SHORT).show();
                return;
            case 11:
                fragment.startActivity(new Intent(fragment.getContext(), PblActivity.class));
                return;
            case 12:
                // When security is currently disabled, this stores 0 under "disable", resets the
                // button text and shows a toast. Otherwise it opens the screen that disables
                // security.
                if (fragment.isSecurityDisabled()) {
                    Context context2 = fragment.getContext();
                    SharedPreferences sharedPreferences3 = context2 != null ? context2.getSharedPreferences("Settings", Context.MODE_PRIVATE) : null;
                    // The preference write is skipped when the fragment has no context.
                    SharedPreferences.Editor edit = sharedPreferences3 != null ? sharedPreferences3.edit() : null;
                    if (edit != null) {
                        edit.putLong("disable", 0L);
                    }
                    if (edit != null) {
                        edit.apply();
                    }
                    SettingsBinding binding2 = fragment.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.securityButton.setText(fragment.getString(R.string.sSettingsDisableSec));
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.sSettingsSecEnabledToast), Toast.LENGTH_SHORT).show();
                    return;
                }
                fragment.startActivity(new Intent(fragment.getContext(), DisableSecurityActivity.class));
                return;
            case 13:
                fragment.startActivity(new Intent(fragment.getContext(), UnsafeSettings.class));
                return;
            default:
                Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.forum_link)));
                // Starts the activity from the clicked view's context rather than from the
                // fragment.
                view.getContext().startActivity(intent4);
                return;
        }
    }
}
