package recent

import android.Manifest
import android.view.View
import callfilter.app.ui.recent.RecentFragment

// 0: the snackbar's "more info", 1: button48; both ask for contacts access
class RecentClickListener(val fragment: RecentFragment, val action: Int) : View.OnClickListener {
    /**
     * action is not read; either click makes the same request.
     */
    override fun onClick(v: View) {
        fragment.permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }
}
