/*
 * Holds the recent screen's views, assigned after construction; reading one before assignment
 * throws UninitializedPropertyAccessException. RecentLifecycleObserver swaps recentList's adapter
 * through this binding.
 */
package viewbinding

import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RecentBinding {
    lateinit var root: SwipeRefreshLayout
    lateinit var button48: Button
    lateinit var emptyList: ConstraintLayout
    lateinit var recentList: RecyclerView
    lateinit var relativeLayout: RelativeLayout
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var textEmptyHelp: TextView
    lateinit var textEmptyHelp2: TextView
    lateinit var textEmptyList: TextView
}
