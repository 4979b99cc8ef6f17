/*
 * Adds one checkable item to the recent screen's options menu and handles clicks on it.
 * onCreateMenu reads the stored flag each time the menu is built. onMenuItemSelected flips the
 * flag, saves it and rebuilds the list from the call history database.
 */
package recent

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.ui.recent.RecentFragment
import storage.CallHistoryDbHelper

// The recent screen's menu: the checkable "Compact list" item shows and writes Settings
// "compactMode" and rebuilds the list as the swipe-refresh handler does
class RecentLifecycleObserver(val fragment: RecentFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        val settings = fragment.requireContext().getSharedPreferences("Settings", 0)
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.sRecentCompact).setCheckable(true)
            .setChecked(settings.getBoolean("compactMode", false))
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Other items return false so the host and other menu providers can handle them.
        if (menuItem.itemId != Menu.FIRST) return false
        // Checkable items do not toggle themselves, so the new state is the inverse of the shown
        // one and is set by hand.
        val compact = !menuItem.isChecked
        menuItem.isChecked = compact
        fragment.requireContext().getSharedPreferences("Settings", 0).edit().putBoolean("compactMode", compact).apply()
        // Compact mode asks getCallList for one row per number (2), otherwise for every call (1).
        fragment.binding.recentList.adapter =
            RecentAdapter(CallHistoryDbHelper(fragment.requireContext()).getCallList(if (compact) 2 else 1), fragment.activity as MainActivity)
        fragment.updateEmptyState()
        return true
    }
}
