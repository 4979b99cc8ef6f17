/*
 * Hosts the status, recent and settings screens in one container and switches between them by
 * replacing the fragment from the navigation buttons. Each onCreate also calls AppBootstrap's
 * update scheduling and subscribeToDbUpdates. openMenu asks the system to make the app the call
 * screener: by role request from Android 10, and by the default-dialer change before that. A
 * result from the role request returns to the status screen.
 */
package callfilter.app

import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.startup.AppBootstrap
import callfilter.app.ui.recent.RecentFragment
import callfilter.app.ui.settings.SettingsFragment
import callfilter.app.ui.status.StatusFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on a fresh start; after recreation the fragment manager restores the shown fragment
        // itself.
        if (savedInstanceState == null) show(StatusFragment())
        findViewById<View>(R.id.navStatus).setOnClickListener { show(StatusFragment()) }
        findViewById<View>(R.id.navRecent).setOnClickListener { show(RecentFragment()) }
        findViewById<View>(R.id.navSettings).setOnClickListener { show(SettingsFragment()) }
        AppBootstrap(this).scheduleUpdates()
        AppBootstrap.subscribeToDbUpdates(AppBootstrap(this))
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    // Asks to become the call-screening app
    fun openMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = getSystemService(RoleManager::class.java)
            startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), 1)
        } else {
            startActivity(Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shows a fresh status screen whatever the outcome of the role request.
        show(StatusFragment())
    }
}
