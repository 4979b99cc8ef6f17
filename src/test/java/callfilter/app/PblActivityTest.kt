/*
 * Drives PblActivity through its name field and load button against the stub HTTPS server. It then
 * checks the status text, the Settings preferences, the files written and the stub's request log.
 * load idles the main looper after the click, so the assertions see the finished load.
 */
package callfilter.app

import android.net.Uri
import android.os.Build
import android.os.Looper.getMainLooper
import android.telecom.Call
import android.widget.*
import callfilter.app.services.ScreeningService
import java.io.File
import java.net.*
import java.util.Locale
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import stubserver.StubHttpsServer

@RunWith(RobolectricTestRunner::class)
class PblActivityTest {
    /**
     * Each call builds a new activity, but the Settings preferences and files stay from earlier
     * loads in the same test, which failedLoads relies on.
     */
    private fun load(name: String): PblActivity {
        StubHttpsServer.ensureStarted()
        val a = Robolectric.buildActivity(PblActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.listName)!!.setText(name)
        a.findViewById<Button>(R.id.loadButton)!!.performClick()
        shadowOf(getMainLooper()).idle()
        return a
    }

    private fun status(a: PblActivity) = a.findViewById<TextView>(R.id.statusText)!!.text.toString()
    private fun clOffline(a: PblActivity) = a.getSharedPreferences("Settings", 0).getBoolean("clOffline", false)
    /**
     * Reads the request log the stub server keeps, so tests can check which paths and headers were
     * sent.
     */
    private fun requests() = OkHttpClient().newCall(Request.Builder()
        .url("https://api2.listguard.example/stub/requests").build()).execute().body!!.string()

    @Test
    fun loadedListBlocksListedCall() {
        val a = load("demo")
        assertEquals("List loaded and enabled", status(a))
        val s = a.getSharedPreferences("Settings", 0)
        assertEquals(listOf("demo", 1, true, true), listOf(s.getString("clName", ""), s.getInt("clStatus", 0),
            s.contains("clDate"), clOffline(a)))
        assertEquals("1\n3\n6\n", File(a.filesDir, "demo_index.txt").readText())
        val l = Locale.getDefault()
        // The request line carries the user agent built from the app version, the default locale
        // and the device brand, model and API level.
        assertTrue(requests().contains("GET api2.listguard.example /lists/demo.txt ListGuard 1201 --${l.language}-${l.country}1" +
            " (${Build.BRAND} ${Build.MODEL}, API ${Build.VERSION.SDK_INT})"))
        val service = Robolectric.setupService(ScreeningService::class.java)
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:+4930555123"))
            .setCallDirection(Call.Details.DIRECTION_INCOMING).build())
        shadowOf(getMainLooper()).idle()
        assertTrue(Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse.disallowCall)
    }

    @Test
    fun failedLoads() {
        var a = load("nolist")
        assertEquals("No list with this name was found", status(a))
        assertTrue(requests().contains("/lists/nolist_index.txt"))
        // clOffline is set first so that the next failed load can be seen resetting it to false.
        a.getSharedPreferences("Settings", 0).edit().putBoolean("clOffline", true).commit()
        a = load("short")
        assertEquals("I/O error #1", status(a))
        assertFalse(clOffline(a))
        a = load("../zq")
        // A name with a parent-directory segment must write nothing above filesDir and send no
        // request containing it.
        assertFalse(File(a.filesDir.parentFile, "zq.txt").exists() || requests().contains("zq"))
        assertEquals("Could not load list ../zq", status(a))
        // unreachable server: every connection goes through a closed local port
        val old = ProxySelector.getDefault()
        // Every connection is routed through port 1 on the loopback address, where nothing
        // listens. The old selector is restored in finally so later tests connect normally.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(u: URI?) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)))
            override fun connectFailed(u: URI?, s: SocketAddress?, e: java.io.IOException?) {}
        })
        try { a = load("gone") } finally { ProxySelector.setDefault(old) }
        assertEquals("Could not load list gone", status(a))
    }
}
