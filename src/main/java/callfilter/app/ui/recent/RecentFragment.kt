/*
 * Shows the stored call history in a list that the user can swipe to refresh, and switches to an
 * empty-state panel when the list has no rows. onCreateView runs first: it inflates the layout and
 * fills RecentBinding by hand, so every later method needs it to have run. onViewCreated reads the
 * compactMode setting to choose list mode 1 or 2, and sets up the contacts-permission snackbar,
 * the help button, the permission launcher, swipe refresh and the menu provider. onStart builds a
 * fresh RecentAdapter from CallHistoryDbHelper each time the fragment starts. Whenever the adapter
 * or the permission changes, updateEmptyState decides whether the list or the empty panel is
 * visible.
 */
package callfilter.app.ui.recent

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.MainActivity
import callfilter.app.R
import com.google.android.material.snackbar.Snackbar
import androidx.core.content.ContextCompat
import storage.CallHistoryDbHelper
import recent.RecentAdapter
import recent.RecentClickListener
import recent.RecentLifecycleObserver
import recent.RecentViewModel
import viewbinding.RecentBinding

class RecentFragment : Fragment() {

    lateinit var binding: RecentBinding
    lateinit var permissionLauncher: androidx.activity.result.ActivityResultLauncher<String>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val callHistoryDB       = CallHistoryDbHelper(requireContext())
        val sharedPreferences   = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // If no preferences object is returned, the setting is treated as off, which leaves list
        // mode 1.
        val mode : Boolean      = if(sharedPreferences != null) sharedPreferences.getBoolean("compactMode", false) else false
        var listMode = 1

        if(mode) listMode = 2

        // Tell the user about the missing contacts permission
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The snackbar is skipped when the fragment has no activity, because it needs the
            // activity's content view as its anchor.
            activity?.let {
                // setDuration(5000) replaces LENGTH_LONG, so the snackbar stays up for five
                // seconds. Its action hands code 0 to RecentClickListener.
                Snackbar.make(
                    it.findViewById<View>(android.R.id.content)!!,
                    getString(R.string.some_incoming_calls),
                    Snackbar.LENGTH_LONG
                )
                    .setAction(getString(R.string.more_info), RecentClickListener(this, 0))
                    .setDuration(5000)
                    .show()
            }
        }

        // Code 1 routes this button's click through the same RecentClickListener that the snackbar
        // action uses.
        binding.button48.setOnClickListener(RecentClickListener(this, 1))

        // Only a granted result triggers a new empty-state check, which then hides the permission
        // hint and button. A denial leaves the screen unchanged.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) updateEmptyState()
        }

        // Renew the contents of the fragment
        binding.swipeRefresh.setOnRefreshListener {
            // The refresh reuses the listMode captured when the view was created. A compactMode
            // change made later shows up only after onStart rebuilds the adapter.
            binding.recentList.adapter = RecentAdapter(callHistoryDB.getCallList(listMode), activity as MainActivity)
            updateEmptyState()
            // The spinner is stopped by hand. Without this line it would keep spinning after the
            // reload.
            binding.swipeRefresh.isRefreshing = false
        }

        // On first creation onStart has not set an adapter yet, so the adapter is null here and
        // the list stays visible.
        updateEmptyState()


        // Add the menu provider for the lifetime of the fragment's view
        requireActivity().addMenuProvider(
            RecentLifecycleObserver(this),
            viewLifecycleOwner
        )
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }

    /**
     * The compactMode setting is read again on every start, so returning to this screen picks up a
     * changed mode. Both the layout manager and the adapter are replaced each time.
     */
    override fun onStart() {
        super.onStart()

        val context         = requireContext()
        val callHistoryDB   = CallHistoryDbHelper(context)
        val sharedPrefs     = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val compactModePrefs     = if(sharedPrefs != null) sharedPrefs.getBoolean("compactMode", false) else false
        val listMode      = if (compactModePrefs) { 2 } else { 1 }

        // Adapters
        binding.recentList.layoutManager = LinearLayoutManager(activity)
        val callHistoryAdapter: RecentAdapter = RecentAdapter(
            callHistoryDB.getCallList(listMode),
            activity as MainActivity
        )

        binding.recentList.adapter = callHistoryAdapter

        updateEmptyState()
    }

    /**
     * With a non-null adapter holding 0 rows, the list is hidden and the empty panel is shown. A
     * null adapter takes the else branch and shows the list.
     */
    fun updateEmptyState() {
        val adapter = binding.recentList.adapter

        if (adapter != null && adapter.itemCount == 0) {
            binding.recentList.visibility   = View.GONE
            binding.emptyList.visibility    = View.VISIBLE

            // The hint text and button are hidden only once READ_CONTACTS is granted. Otherwise
            // they keep whatever visibility they have.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                binding.textEmptyHelp2.visibility   = View.GONE
                binding.button48.visibility         = View.GONE
            }
        } else {
            binding.recentList.visibility = View.VISIBLE
            binding.emptyList.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val recentViewModel =
            ViewModelProvider(this).get(RecentViewModel::class.java)

        val root: View = layoutInflater.inflate(R.layout.fragment_recent, null, false)

        // Because the return type is Nothing, this can follow ?: and stops binding by throwing
        // with the resource name of the missing view.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Bind the XML layout to the binding class
        binding = RecentBinding().apply {
            button48 = root.findViewById<Button>(R.id.button48) ?: missingView(R.id.button48)
            emptyList = root.findViewById<ConstraintLayout>(R.id.emptyList) ?: missingView(R.id.emptyList)
            recentList = root.findViewById<RecyclerView>(R.id.recentList) ?: missingView(R.id.recentList)
            relativeLayout = root.findViewById<RelativeLayout>(R.id.relativeLayout) ?: missingView(R.id.relativeLayout)
            // The layout root must be a SwipeRefreshLayout or this cast throws. The same object is
            // also stored as swipeRefresh.
            this.root = root as SwipeRefreshLayout
            swipeRefresh = root
            textEmptyHelp = root.findViewById<TextView>(R.id.textEmpty_help) ?: missingView(R.id.textEmpty_help)
            textEmptyHelp2 = root.findViewById<TextView>(R.id.textEmpty_help2) ?: missingView(R.id.textEmpty_help2)
            textEmptyList = root.findViewById<TextView>(R.id.textEmptyList) ?: missingView(R.id.textEmptyList)
        }



        return binding.root
    }
}
