package recent

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import callfilter.app.ui.recent.RecentFragment

// The recent screen adds no menu items of its own
class RecentLifecycleObserver(val fragment: RecentFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

    override fun onMenuItemSelected(menuItem: MenuItem) = false
}
