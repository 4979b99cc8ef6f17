package callfilter.app

import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import callfilter.app.services.ScreeningService
import callfilter.app.ui.status.StatusFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import stubserver.StubHttpsServer

// The start command (README): opens the app against the stub servers, prints the status screen and,
// with -Dphone=..., screens an incoming call from that number. Left out of the plain test run.
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        StubHttpsServer.ensureStarted()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted main-thread work so the status texts are final before printing.
        shadowOf(Looper.getMainLooper()).idle()
        printTexts(statusFragment(activity.supportFragmentManager)!!.requireView())

        val phone = System.getProperty("phone") ?: ""
        // With no phone property, only the status screen is printed.
        if (phone.isEmpty()) return
        // the number database update started with the app runs in the background: wait for it (30 s at most)
        val main = activity.getSharedPreferences("Main", 0)
        for (i in 0 until 300) {
            if (main.getString("dbUpdateDate", null) != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val service = Robolectric.setupService(ScreeningService::class.java)
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:$phone"))
            .setCallDirection(Call.Details.DIRECTION_INCOMING).build())
        // The response is sent from main-thread work, so that work must run before the response is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val response = Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse
        println((if (response.disallowCall) "REJECTED " else "ALLOWED ") + phone)
    }

    /**
     * Depth-first through child fragment managers, since the status fragment may sit inside
     * another fragment.
     */
    private fun statusFragment(fm: FragmentManager): StatusFragment? =
        fm.fragments.firstNotNullOfOrNull { it as? StatusFragment ?: statusFragment(it.childFragmentManager) }

    private fun printTexts(v: View) {
        // Only texts that are shown and non-empty, so hidden views stay out of the output.
        if (v is TextView && v.isShown && v.text.isNotEmpty()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
