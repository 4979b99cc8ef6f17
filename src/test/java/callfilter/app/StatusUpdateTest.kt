/*
 * Runs MainActivity's status screen, the update job, the alarm receiver and the host probe against
 * the stub HTTPS server. It checks what ends up in the Main and Settings preferences, the files
 * directory, JobScheduler and AlarmManager. Updates finish off the main thread, so tests poll with
 * waitFor, which idles the main looper between checks. Job id 89 is the periodic update job, and
 * its interval is checked as a multiple of H. Tests that start an update wait until j3_2.b is
 * false again before asserting.
 */
package callfilter.app

import android.app.AlarmManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.role.RoleManager
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import android.telecom.Call
import android.view.View
import app.startup.AppBootstrap
import callfilter.app.receivers.UpdateReceiver
import callfilter.app.services.AutoUpdateService
import callfilter.app.services.ScreeningService
import callfilter.app.ui.status.StatusFragment
import com.google.android.gms.internal.measurement.j3_2
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCallScreeningService
import stubserver.StubHttpsServer
import java.io.File
import java.io.IOException
import java.net.*

@RunWith(RobolectricTestRunner::class)
class StatusUpdateTest {
    val ctx = getApplication()
    // One hour in milliseconds; job and alarm intervals are compared as multiples of it.
    val H = 3600000L
    val main = ctx.getSharedPreferences("Main", 0)
    val set = ctx.getSharedPreferences("Settings", 0)
    val js = ctx.getSystemService(JobScheduler::class.java)!!
    // j3_2.b is reset to false here because alreadyUpdatingGuard sets it to true, and a refresh
    // with it true is refused.
    init { StubHttpsServer.ensureStarted(); j3_2.b = false }

    fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    fun frag(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.container) as StatusFragment
    fun idle() = shadowOf(getMainLooper()).idle()
    // Polls up to 501 times with a 20 ms sleep, about 10 s, idling the main looper each round so
    // posted results are delivered; fails the test if the condition never holds.
    fun waitFor(c: () -> Boolean) { for (i in 0..500) { idle(); if (c()) return; Thread.sleep(20) }; fail() }
    fun txt(v: View) = (v as android.widget.TextView).text.toString()
    fun tapRefresh(f: StatusFragment) { f.binding.buttonRefresh.performClick() }

    // On a fresh start with no screening role and empty Main preferences, the screen shows the red
    // off text, both role buttons and zero counters.
    @Test fun mainActivityShowsStatusTexts() {
        val b = frag(start()).binding
        assertEquals("Protection is off", txt(b.textStatus))
        assertEquals(Color.parseColor("#cf0000"), b.textStatus.currentTextColor)
        assertEquals(View.VISIBLE, b.button21.visibility); assertEquals(View.VISIBLE, b.button22.visibility)
        assertEquals(View.GONE, b.textUpdateStatus.visibility)
        assertEquals("Calls blocked: 0", txt(b.blockedNums)); assertEquals("Database size: 0", txt(b.dbSize))
        assertEquals(View.VISIBLE, b.textView12.visibility); assertEquals("Last update: 0", txt(b.lastUpdate))
    }

    @Test fun statusShowsRoleTimerAndMainPrefs() {
        // Holding the call screening role turns the status on and hides the two role buttons.
        shadowOf(ctx.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        main.edit().putInt("blockCounter", 3).putInt("dbSize", 5).putString("dbUpdateDate", "01.02.2025 10:00").commit()
        // 9030000 ms is 2.5 h plus 30 s, so the remaining time shows as 2 h 30 min with the
        // seconds dropped.
        set.edit().putLong("disable", System.currentTimeMillis() + 9030000).commit()
        val b = frag(start()).binding
        assertEquals("Protection is on", txt(b.textStatus))
        assertEquals(View.INVISIBLE, b.button21.visibility); assertEquals(View.INVISIBLE, b.button22.visibility)
        assertEquals("Protection off for 2 h 30 min", txt(b.textUpdateStatus))
        assertEquals("Calls blocked: 3", txt(b.blockedNums)); assertEquals("Database size: 5", txt(b.dbSize))
        assertEquals(View.GONE, b.textView12.visibility); assertEquals("Last update: 01.02.2025 10:00", txt(b.lastUpdate))
    }

    @Test fun statusButtonsAskRoleShowDataSaverAndHelp() {
        val a = start(); val b = frag(a).binding
        b.button21.performClick()
        // button21 starts the role request intent, imageButton2 opens the Data saver dialog and
        // button22 opens HelpDefaultApp10.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(a).nextStartedActivity.action)
        b.imageButton2.performClick()
        assertEquals("Data saver", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        b.button22.performClick()
        assertEquals(HelpDefaultApp10::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun refreshDownloadsDbAndListedCallerIsBlocked() {
        val f = frag(start())
        // App start already launched an update. Waiting for it and then wiping Main, both data
        // directories and all jobs makes the refresh below the only source of the results.
        waitFor { main.contains("dbUpdateDate") } // the update started with the app
        main.edit().clear().commit(); File(ctx.filesDir, "dddata").deleteRecursively(); File(ctx.filesDir, "zzdata").deleteRecursively()
        js.cancelAll()
        tapRefresh(f)
        val b = f.binding
        // Without a subscription the refresh reschedules job 89 at six hours.
        assertEquals(6 * H, js.getPendingJob(89)!!.intervalMillis)
        // While the update runs the status reads Connecting… and the refresh button stays disabled
        // until the result is shown.
        assertEquals("Connecting…", txt(b.textView13)); assertFalse(b.buttonRefresh.isEnabled)
        waitFor { !j3_2.b }; idle()
        assertEquals(5, main.getInt("dbSize", 0))
        for (p in listOf("dddata/db491.zdata", "dddata/dbssn.zdata", "zzdata/db494066.zdata", "zzdata/index.dat"))
            assertTrue(p, File(ctx.filesDir, p).isFile)
        assertEquals("Number database updated", txt(b.textView13)); assertTrue(b.buttonRefresh.isEnabled)
        assertEquals("Database size: 5", txt(b.dbSize)); assertEquals("Last update: " + main.getString("dbUpdateDate", ""), txt(b.lastUpdate))
        val s = Robolectric.setupService(ScreeningService::class.java)
        s.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:+4915112345678"))
            .setCallDirection(Call.Details.DIRECTION_INCOMING).build())
        idle()
        // The freshly downloaded data must be enough for the screening service to reject this
        // number.
        assertTrue(Shadow.extract<ShadowCallScreeningService>(s).lastRespondToCallInput.get().callResponse.disallowCall)
    }

    @Test fun appStartSchedulesJobAlarmTopicUpdateAndDns() {
        start()
        val j = js.getPendingJob(89)!!
        // The start-up job is periodic and persisted, runs AutoUpdateService and repeats every six
        // hours, while exactly one alarm repeats hourly.
        assertTrue(j.isPeriodic && j.isPersisted); assertEquals(6 * H, j.intervalMillis)
        assertEquals(AutoUpdateService::class.java.name, j.service.className)
        val am = shadowOf(ctx.getSystemService(AlarmManager::class.java)); val al = am.scheduledAlarms.single()
        assertEquals(H, al.intervalMs)
        assertTrue("CallfilterDbUpdate" in FirebaseMessaging.getInstance().topics)
        val ns = listOf("nsIp", "nsApiIp", "nsApi2Ip", "nsApiSkIp")
        waitFor { main.contains("dbUpdateDate") && ns.all { main.contains(it) } }
        assertEquals(5, main.getInt("dbSize", 0)); assertTrue(File(ctx.filesDir, "zzdata/index.dat").isFile)
        // Each of the four name-server keys ends up holding the loopback address the stub servers
        // answer on.
        for (k in ns) assertEquals("127.0.0.1", main.getString(k, ""))
        // Firing the alarm runs UpdateReceiver, which reschedules the cancelled job with the same
        // six-hour interval.
        js.cancelAll(); am.fireAlarm(al); idle() // UpdateReceiver brings the job back
        assertEquals(6 * H, js.getPendingJob(89)!!.intervalMillis)
    }

    @Test fun autoUpdateServiceRunsUpdate() {
        val s = Robolectric.setupService(AutoUpdateService::class.java)
        // onStartJob returning true means the job keeps running after the call returns, so the
        // test waits for the job to be marked finished.
        assertTrue(s.onStartJob(JobParameters(null, null, 89, null, null, null, 0, false, false, false, null, null, null)))
        waitFor { shadowOf(s).isJobFinished }
        assertEquals(5, main.getInt("dbSize", 0)); assertTrue(File(ctx.filesDir, "dddata/db491.zdata").isFile)
    }

    @Test fun probeFindsServedHost() {
        // The served path is found on the first host in the probe order.
        assertEquals("api3.app-host.example:61980", AppBootstrap(ctx).findWorkingApiHost("/db/dddata/index.dat"))
    }

    @Test fun intervalRule() {
        // With a subscription, the stored updateTime of 3 gives a three-hour interval.
        set.edit().putBoolean("isSubscribed", true).putInt("updateTime", 3).commit()
        AppBootstrap(ctx).scheduleUpdates()
        assertEquals(3 * H, js.getPendingJob(89)!!.intervalMillis)
        set.edit().putInt("updateTime", 2).commit()
        // The receiver leaves a pending job alone, so the changed updateTime only takes effect
        // after cancelAll.
        UpdateReceiver().onReceive(ctx, android.content.Intent()) // pending: kept
        assertEquals(3 * H, js.getPendingJob(89)!!.intervalMillis)
        js.cancelAll(); UpdateReceiver().onReceive(ctx, android.content.Intent())
        assertEquals(2 * H, js.getPendingJob(89)!!.intervalMillis)
        set.edit().remove("updateTime").commit()
        // Subscribed with no updateTime stored, a refresh schedules the job hourly. The wait after
        // it lets that update finish before the next test.
        tapRefresh(frag(start()))
        assertEquals(H, js.getPendingJob(89)!!.intervalMillis)
        waitFor { !j3_2.b }
    }

    @Test fun hostOrderAndFallback() {
        // The path is made unique with nanoTime, so no host serves it and only this probe's lines
        // are picked from the request log.
        val p = "/none" + System.nanoTime()
        assertEquals("api3.app-host.example:61980", AppBootstrap(ctx).findWorkingApiHost(p))
        val log = OkHttpClient().newCall(Request.Builder().url("https://api3.app-host.example/stub/requests").build())
            .execute().body!!.string().lines().filter { it.contains(" $p ") }.map { it.split(" ")[1] }
        val (a, b, c) = listOf("api3.app-host.example", "api2.app-host.example", "api.regional-host.example")
        // Each host is tried twice before the next, and when none serves the path the first host
        // is still returned.
        assertEquals(listOf(a, a, b, b, c, c), log)
    }

    @Test fun alreadyUpdatingGuard() {
        val f = frag(start())
        // With j3_2.b already true, a refresh must start nothing: it shows Update already running,
        // keeps the button enabled, schedules no job and leaves j3_2.b untouched. It is reset at
        // the end.
        js.cancelAll(); j3_2.b = true
        tapRefresh(f)
        assertEquals("Update already running", txt(f.binding.textView13)); assertTrue(f.binding.buttonRefresh.isEnabled)
        assertNull(js.getPendingJob(89)); assertTrue(j3_2.b)
        j3_2.b = false
    }

    @Test fun updateFailsWhenNoHostAnswers() {
        val old = ProxySelector.getDefault()
        // Every connection goes through closed port 1 on the loopback address, so no host answers;
        // the old selector comes back in finally.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(u: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)))
            override fun connectFailed(u: URI, a: SocketAddress, e: IOException) {}
        })
        try {
            // Older values are stored first so the test can check that a failed update leaves the
            // size, the date and the missing dddata directory as they were.
            main.edit().putInt("dbSize", 7).putString("dbUpdateDate", "old").commit()
            val f = frag(start())
            tapRefresh(f)
            waitFor { !j3_2.b }; idle()
            val b = f.binding
            assertEquals("Update failed, check the connection", txt(b.textView13)); assertTrue(b.buttonRefresh.isEnabled)
            assertEquals("Database size: 7", txt(b.dbSize)); assertEquals("Last update: old", txt(b.lastUpdate))
            assertFalse(File(ctx.filesDir, "dddata").exists())
        } finally { ProxySelector.setDefault(old) }
    }
}
