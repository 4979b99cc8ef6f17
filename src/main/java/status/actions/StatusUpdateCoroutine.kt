/*
 * Coroutine body that StatusClickListener launches for a refresh. It runs a StatusUpdateTask with
 * the fragment's activity and binding, sets j3_2.b to false so another refresh can start, and
 * posts a UI update for the fragment back to the main thread.
 */
package status.actions

import callfilter.app.ui.status.StatusFragment
import com.google.android.gms.internal.measurement.j3_2
import kotlinx.coroutines.CoroutineScope
import update.StatusUpdateTask

class StatusUpdateCoroutine(
    val fragment: StatusFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.activity?.applicationContext?.let {
            StatusUpdateTask(
                it,
                fragment.activity,
                fragment.binding
            ).execute()
            j3_2.b = false
            fragment.activity?.runOnUiThread(
                androidx.activity.UiThreadUpdate(
                    8,
                    fragment
                )
            )
        }
    }
}
