/*
 * Shows the blocking status screen: whether the app holds its required role, any temporary disable
 * timer, the blocked-call count, the database size and the last sync date. onCreateView must run
 * first, because it looks up every view and builds StatusBinding, and onViewCreated then fills
 * those views. Below Android Q the default-dialer check compares the system's default dialer
 * package with this app's package; from Q on it asks RoleChecks.isRoleHeld. The timer comes from
 * the "disable" key in the "Settings" preferences, and the counters and date come from the "Main"
 * preferences. Four buttons pass codes 0 to 3 to StatusClickListener, which handles the actions.
 */
package callfilter.app.ui.status

import android.annotation.SuppressLint
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import callfilter.app.R
import roles.RoleChecks
import status.actions.StatusClickListener
import status.StatusViewModel
import viewbinding.StatusBinding

class StatusFragment : Fragment() {

    lateinit var binding: StatusBinding

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Below Q, a missing default dialer package becomes false. That never equals a package
        // name, so the check reads as not held.
        val isDefaultCallDialer =   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        (activity?.applicationContext?.getSystemService(TelecomManager::class.java)?.defaultDialerPackage ?: false) == activity?.applicationContext?.packageName
                                    } else {
                                        (RoleChecks.isRoleHeld(activity?.applicationContext?.getSystemService(Context.ROLE_SERVICE) as RoleManager))
                                    }

        // INVISIBLE keeps the hidden buttons' layout space, so the rest of the layout does not
        // shift when the role changes.
        if (isDefaultCallDialer) {
            binding.button21.visibility = View.INVISIBLE
            binding.button22.visibility = View.INVISIBLE
            binding.textStatus.text = getString(R.string.sStatusSecOn)
            binding.imageStatus.visibility = View.VISIBLE
            binding.imageStatusDisable.visibility = View.INVISIBLE
        } else {
            binding.button21.visibility = View.VISIBLE
            binding.button22.visibility = View.VISIBLE
            binding.imageStatus.visibility = View.INVISIBLE
            binding.imageStatusDisable.visibility = View.VISIBLE

            // set text
            binding.textStatus.text = getString(R.string.sStatusSecOff)
            // The red colour is set only on the off path. On the held path the status text keeps
            // the colour from the layout.
            binding.textStatus.setTextColor(Color.parseColor("#cf0000"))
        }

        var remaining = 0L
        var timer: Long? = null

        val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // A missing key gives 0, which is never in the future, so the timer line is hidden. If no
        // preferences object is returned, timer stays null and the line is left as laid out.
        timer = settings?.getLong("disable", 0)

        if (timer != null) {
            // Example: a remaining time of 7,500,000 ms is 125 minutes. That gives hours = 125 /
            // 60 = 2 and minutes = 125 % 60 = 5, so the line reads 2 hours 5 minutes.
            if (timer > System.currentTimeMillis()) {
                remaining = timer - System.currentTimeMillis()

                val minutes = remaining / 1000 / 60 % 60
                val hours = remaining / 1000 / 60 / 60

                binding.textUpdateStatus.text =
                    getString(R.string.sStatusSecDisabledTimer) + ' ' + hours + ' ' + getString(R.string.sStatusHours) + ' ' + minutes + ' ' + getString(R.string.sStatusMins)

                binding.textUpdateStatus.setTextColor(Color.RED)
            } else {
                // An expired or unset timer removes the line, and GONE frees its space.
                binding.textUpdateStatus.visibility = View.GONE
            }
        }

        // load contents from values
        val activity        : Activity? = activity
        // The "Main" preferences are read through the application context. If there is no
        // activity, every value below falls back to 0.
        val sharedPrefs     : SharedPreferences? = activity?.applicationContext?.getSharedPreferences("Main", Context.MODE_PRIVATE)

        binding.blockedNums.text =
            getString(R.string.callsBlocked) + ' ' + (sharedPrefs?.getInt("blockCounter", 0) ?: 0)


        val dbSize = (sharedPrefs?.getInt("dbSize", 0) ?: 0)

        binding.dbSize.text =
            getString(R.string.dbSize) + ' ' + dbSize

        // highlight the hint when the database is empty, hide it otherwise
        if (dbSize == 0) {
            // The hint is coloured red only when the stored size is exactly 0. Any other value,
            // including a negative one, hides it.
            binding.textView12.setTextColor(Color.RED)
        } else {
            binding.textView12.visibility = View.GONE
        }


        // The stored date string is shown as is, and the text "0" appears when the key or the
        // preferences object is missing.
        val lastUpdate = sharedPrefs?.getString("dbUpdateDate", 0.toString()) ?: 0.toString()
        binding.lastUpdate.text =
            getString(R.string.lastSync) + ' ' + lastUpdate

        // The code numbers passed here decide which action StatusClickListener runs for each
        // button.
        binding.button21.setOnClickListener(StatusClickListener(this, 0))
        binding.imageButton2.setOnClickListener(StatusClickListener(this, 1))
        binding.button22.setOnClickListener(StatusClickListener(this, 2))
        binding.buttonRefresh.setOnClickListener(StatusClickListener(this, 3))

    }
    /**
     * Each required view is found by ID and checked with missingView, which throws a
     * NullPointerException naming the resource. The dataSaver view is looked up only to assert
     * that it exists and is not kept in the binding.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val statusViewModel =
            ViewModelProvider(this).get(StatusViewModel::class.java)

        // Bind the XML layout to the binding class
        val view: View = layoutInflater.inflate(R.layout.fragment_status, null, false)

        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val blockedNums = view.findViewById<TextView>(R.id.blockedNums) ?: missingView(R.id.blockedNums)
        val button21 = view.findViewById<Button>(R.id.button21) ?: missingView(R.id.button21)
        val button22 = view.findViewById<Button>(R.id.button22) ?: missingView(R.id.button22)
        val buttonRefresh = view.findViewById<Button>(R.id.buttonRefresh) ?: missingView(R.id.buttonRefresh)
        view.findViewById<TextView>(R.id.dataSaver) ?: missingView(R.id.dataSaver)
        val dbSize = view.findViewById<TextView>(R.id.dbSize) ?: missingView(R.id.dbSize)
        val guideline = view.findViewById<Guideline>(R.id.guideline2) ?: missingView(R.id.guideline2)
        val imageButton2 = view.findViewById<ImageButton>(R.id.imageButton2) ?: missingView(R.id.imageButton2)
        val imageStatus = view.findViewById<ImageView>(R.id.imageStatus) ?: missingView(R.id.imageStatus)
        val imageStatusDisable = view.findViewById<ImageView>(R.id.imageStatusDisable) ?: missingView(R.id.imageStatusDisable)
        val lastUpdate = view.findViewById<TextView>(R.id.lastUpdate) ?: missingView(R.id.lastUpdate)
        val textStatus = view.findViewById<TextView>(R.id.text_status) ?: missingView(R.id.text_status)
        val textUpdateStatus = view.findViewById<TextView>(R.id.textUpdateStatus) ?: missingView(R.id.textUpdateStatus)
        val textView12 = view.findViewById<TextView>(R.id.textView12) ?: missingView(R.id.textView12)
        val textView13 = view.findViewById<TextView>(R.id.textView13) ?: missingView(R.id.textView13)

        val root = view as ScrollView
        // StatusBinding takes its views by position, so this argument order must match its
        // constructor.
        binding = StatusBinding(
            root,
            blockedNums,
            button21,
            button22,
            buttonRefresh,
            dbSize,
            guideline,
            imageButton2,
            imageStatus,
            imageStatusDisable,
            lastUpdate,
            textStatus,
            textUpdateStatus,
            textView12,
            textView13
        )


        return root
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }
}
