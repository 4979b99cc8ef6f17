/*
 * Handles taps on the status screen, with action choosing what happens: open the activity's menu,
 * show a data-saver help dialog, open a default-app help screen, or start a status refresh. The
 * refresh path checks j3_2.b to avoid overlapping runs. It sets j3_2.b to true, reschedules
 * periodic updates through UpdateScheduler and launches StatusUpdateCoroutine on the IO
 * dispatcher, which sets j3_2.b back to false when it finishes.
 */
package status.actions

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.view.View
import callfilter.app.HelpDefaultApp10
import callfilter.app.HelpDefaultApp79
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.ui.status.StatusFragment
import com.google.android.gms.internal.measurement.j3_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scheduler.UpdateScheduler

class StatusClickListener(val fragment: StatusFragment, val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The cast throws unless the fragment is hosted in MainActivity.
                val parentActivity = fragment.activity as MainActivity
                parentActivity.openMenu()
            }

            1 -> {
                fragment.run {
                    AlertDialog.Builder(context).apply {
                        setTitle(getString(R.string.data_saver_header))
                        setMessage(getString(R.string.data_saver_helptext))
                        setNegativeButton(android.R.string.ok, null)
                        setIcon(android.R.drawable.ic_dialog_info)
                    }.show()
                }
            }

            2 -> {
                // Devices below Android 10 open HelpDefaultApp79, and Android 10 and newer open
                // HelpDefaultApp10.
                val intent: Intent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent(
                        fragment.context,
                        HelpDefaultApp79::class.java
                    )

                } else {
                    Intent(
                        fragment.context,
                        HelpDefaultApp10::class.java
                    )
                }
                fragment.startActivity(intent)
            }

            else -> {
                // The button is disabled first so repeated taps cannot start a second refresh, and
                // each branch below that does not launch the coroutine turns it back on.
                fragment.binding.buttonRefresh.isEnabled = false
                fragment.binding.buttonRefresh.isClickable = false
                // A refresh is already running, so this only reports that and restores the button.
                if (j3_2.b) {
                    fragment.binding.textView13.text =
                        fragment.getString(R.string.sStatusAlreadyUpdating)
                    fragment.binding.buttonRefresh.isEnabled = true
                    fragment.binding.buttonRefresh.isClickable = true
                } else {
                    // Set before anything is launched, so a tap that arrives while the update runs
                    // takes the branch above.
                    j3_2.b = true
                    val update = UpdateScheduler()
                    val context = fragment.requireContext()

                    // Subscribers use their own update interval in hours (default 1), everyone else every 6 hours
                    val scheduleSettings = context.getSharedPreferences(
                        "Settings",
                        0
                    )
                    val isSubscribed =
                        context.getSharedPreferences(
                            "Settings",
                            0
                        )
                    // A subscriber with updateTime 3 gets 3 * 3600 * 1000 = 10,800,000 ms, and a
                    // missing key counts as 1 hour. Non-subscribers get 21,600,000 ms.
                    val updateIntervalInMs: Long =
                        if (isSubscribed != null && isSubscribed.getBoolean(
                                "isSubscribed",
                                false
                            )
                        ) {
                            (scheduleSettings?.getInt(
                                "updateTime",
                                1
                            )
                                ?: 1) * 3600 * 1000L
                        } else {
                            6 * 3600 * 1000L
                        }

                    update?.apply {
                        fragment.let {
                            cancel(it.requireContext())
                            schedule(it.requireContext(), updateIntervalInMs)
                        }
                    }

                    fragment.binding.textView13.text = fragment.getString(R.string.sStatusConecting)
                    // With no context attached, the text shows the already-updating message and
                    // the button is restored instead of a coroutine being launched.
                    if (fragment.context == null) {
                        fragment.binding.textView13.text =
                            fragment.getString(R.string.sStatusAlreadyUpdating)
                        fragment.binding.buttonRefresh.isEnabled = true
                        fragment.binding.buttonRefresh.isClickable = true
                    } else {
                        // StatusUpdateCoroutine runs the network update off the main thread and
                        // resets j3_2.b when it finishes.
                        CoroutineScope(Dispatchers.IO).launch(block = StatusUpdateCoroutine(fragment))
                    }
                }
            }
        }
    }
}
