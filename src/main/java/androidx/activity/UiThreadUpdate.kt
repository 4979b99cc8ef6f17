/*
 * The target is cast according to the kind, so it must be a ListManager for 7 and a StatusFragment
 * for any other kind. For 7, the ListManager's store must be a PblActivity and its primary must be
 * the list name.
 */
package androidx.activity

import app.listloader.ListManager
import callfilter.app.PblActivity
import callfilter.app.R
import callfilter.app.ui.status.StatusFragment

// Runs on the UI thread: 7 reports a failed list download, 8 refreshes the status screen after an update
class UiThreadUpdate(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        if (kind == 7) {
            val lm = target as ListManager
            (lm.store as PblActivity).onListFailed(lm.primary as String)
        } else {
            val fragment = target as StatusFragment
            // Returns early when the fragment has no context; stored values default to size 0 and
            // date "0".
            val prefs = fragment.context?.getSharedPreferences("Main", 0) ?: return
            fragment.binding.buttonRefresh.isEnabled = true
            fragment.binding.buttonRefresh.isClickable = true
            fragment.binding.dbSize.text = fragment.getString(R.string.dbSize) + ' ' + prefs.getInt("dbSize", 0)
            fragment.binding.lastUpdate.text = fragment.getString(R.string.lastSync) + ' ' + prefs.getString("dbUpdateDate", "0")
        }
    }
}
