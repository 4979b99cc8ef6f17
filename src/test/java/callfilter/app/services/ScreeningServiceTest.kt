/*
 * Feeds incoming and outgoing calls to ScreeningService and checks the CallResponse, the call
 * history rows, the posted notifications, started alert services, scheduled report jobs and the
 * blockCounter. Settings preferences, black and white list entries, ZI data files, the custom list
 * files and CallsCache rows are prepared first to reach each decision path. Each call gets a new
 * service instance, and results are read after idling the main looper. History rows are flattened
 * to number|label|type|typeData, and index 0 is the latest call.
 */
package callfilter.app.services

import android.Manifest.permission.READ_CONTACTS
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import callfilter.app.R
import java.io.File
import java.net.InetSocketAddress
import java.net.ProxySelector
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import org.robolectric.util.ReflectionHelpers
import storage.BwEntry
import storage.BwListStore
import storage.CallHistoryDbHelper
import storage.CallsCacheDbHelper
import stubserver.StubHttpsServer

@RunWith(RobolectricTestRunner::class)
class ScreeningServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)

    private fun set(vararg p: Pair<String, Any>) = app.getSharedPreferences("Settings", 0).edit().apply {
        // Booleans and Longs get their own setters. Every other value is cast to String, so any
        // other type throws ClassCastException.
        for ((k, v) in p) if (v is Boolean) putBoolean(k, v) else if (v is Long) putLong(k, v) else putString(k, v as String)
    }.commit()

    private fun call(n: String?, dir: Int = Call.Details.DIRECTION_INCOMING): CallResponse {
        val s = Robolectric.setupService(ScreeningService::class.java)
        // A null number builds call details without a handle, which the tests use for a hidden
        // caller.
        s.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(n?.let { Uri.parse("tel:$it") }).setCallDirection(dir).build())
        shadowOf(getMainLooper()).idle()
        return Shadow.extract<ShadowCallScreeningService>(s).lastRespondToCallInput.get().callResponse
    }

    private fun rows() = CallHistoryDbHelper(app).getCallList(1).map { "${it.number}|${it.label}|${it.type}|${it.typeData}" }

    private fun note(id: Int) = shadowOf(nm).getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun s(id: Int) = app.getString(id)

    // "ZI" data file: flag 1 records (int number, code); other flags (int leading digits, section, code)
    private fun zi(path: String, flag: Int, vararg r: Int) {
        // Flag 1 records have two values, others three. The first of each is written as a
        // little-endian int and the rest as single bytes. Example: flag 0 with 511234567, 8, 113
        // writes ZI, count 1 and the flag byte, then 4 + 1 + 1 bytes, 13 bytes in all.
        val n = if (flag == 1) 2 else 3
        val b = ByteBuffer.allocate(7 + r.size * 4).order(ByteOrder.LITTLE_ENDIAN).put("ZI".toByteArray())
            .putInt(r.size / n).put(flag.toByte())
        r.forEachIndexed { i, v -> if (i % n == 0) b.putInt(v) else b.put(v.toByte()) }
        // The buffer is sized as if every value took 4 bytes, so only the bytes up to its position
        // are written.
        File(app.filesDir, path).apply { parentFile!!.mkdirs() }.writeBytes(b.array().copyOf(b.position()))
    }

    /**
     * Returns the text, type and who extras of the next started service, or null when none was
     * started. Each read consumes that entry.
     */
    private fun alert() = shadowOf(app).nextStartedService?.let { listOf(it.getStringExtra("text"), it.getIntExtra("type", 0), it.getStringExtra("who")) }

    /**
     * The row stores t in the third column and t followed by 07 in the fourth, so "1" also stores
     * "107".
     */
    private fun cache(n: String, t: String) = CallsCacheDbHelper(app).apply { prepare() }.writableDatabase
        .execSQL("INSERT INTO CallsCache VALUES (?, 1, ?, ?)", arrayOf(n, t, t + "07"))

    @Test
    fun blockedCallIsRejectedNotifiedAndReported() {
        StubHttpsServer.ensureStarted()
        zi("dddata/db491.zdata", 0, 511234567, 8, 113)
        val r = call("+4915112345678")
        assertTrue(r.disallowCall && r.rejectCall)
        assertEquals(listOf("+4915112345678||1|101"), rows())
        assertEquals("+4915112345678: " + s(R.string.sCat_1), note(102))
        // The report job 1766 carries the number without its leading plus.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(1766)
        assertEquals("4915112345678", job.extras.getString("phone"))
        val svc = Robolectric.setupService(BlockNotifierService::class.java)
        val p = Shadow.newInstanceOf(JobParameters::class.java)
        // Only the extras field is set on the bare JobParameters, copied from the scheduled job.
        ReflectionHelpers.setField(p, "extras", job.extras)
        assertTrue(svc.onStartJob(p))
        // Waits at most 100 × 50 ms for the job to finish before reading the stub's request log.
        for (i in 0 until 100) if (!shadowOf(svc).isJobFinished) Thread.sleep(50)
        val log = URL("https://service.example/stub/requests").readText()
        assertTrue(log, log.contains("/report?phone=4915112345678&timestamp=" + job.extras.getInt("timestamp")))
    }

    @Test
    fun earlyAnswers() {
        // Outgoing calls are let through.
        assertTrue(!call("+4915112345678", Call.Details.DIRECTION_OUTGOING).disallowCall)
        // By default a hidden number is rejected and logged as type 1 with typeData 1000.
        val r = call(null)
        assertTrue(r.disallowCall && r.rejectCall)
        assertEquals(listOf("${s(R.string.hiddenNum)}||1|1000"), rows())
        assertEquals(s(R.string.hiddenNum) + ": " + s(R.string.hiddenNum), note(102))
        set("blockHiddenSet" to false)
        // With blockHiddenSet off, hidden numbers are allowed and logged as 5|5000.
        assertTrue(!call(null).disallowCall)
        assertEquals("${s(R.string.hiddenNum)}||5|5000", rows()[0])
        // A one-digit number is allowed and, as the later row count shows, not logged.
        assertTrue(!call("5").disallowCall)
        BwListStore(app).add(BwEntry(1, "+4930123456", "Spam", null), app)
        set("disable" to System.currentTimeMillis() + 60000)
        // With the disable time a minute ahead, even a blacklisted number is allowed and nothing
        // is logged, so the history still has two rows.
        assertTrue(!call("+4930123456").disallowCall)
        assertEquals(2, rows().size)
        set("hybridMode" to true)
        // hybridMode makes the same call start an alert service with the recent-blacklist text,
        // type 1 and the entry's name.
        call("+4930123456")
        assertEquals(listOf(s(R.string.sRecentBlackList), 1, "Spam"), alert())
    }

    @Test
    fun blackAndWhiteListsAndRepeatWindow() {
        // The blacklist entry is stored in national form and still matches the international +49
        // number.
        BwListStore(app).add(BwEntry(1, "030123456", "Spam", null), app)
        BwListStore(app).add(BwEntry(2, "+4989123456", "Mum", null), app)
        assertTrue(call("+4930123456").rejectCall)
        assertEquals("+4930123456|Spam|1|1091", rows()[0])
        assertEquals("+4930123456: ${s(R.string.sScreenBlackList)}, Spam", note(102))
        nm.cancelAll()
        // A repeat call within the window is rejected again but neither notified nor logged.
        assertTrue(call("+4930123456").rejectCall)
        assertNull(note(102))
        assertEquals(1, rows().size)
        // Moving every stored timestamp back by 240 puts the earlier call outside the window, so
        // the next call is logged and notified anew.
        CallHistoryDbHelper(app).writableDatabase.execSQL("UPDATE RecentCalls SET timestamp = timestamp - 240")
        call("+4930123456")
        assertEquals(2, rows().size)
        assertTrue(note(102) != null)
        assertTrue(!call("+4989123456").disallowCall)
        assertEquals("+4989123456|Mum|5|5091", rows()[0])
    }

    /**
     * Returns one row only for queries whose last path segment is +4930123456; any other number
     * finds no contact.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id")).apply { if (u.lastPathSegment == "+4930123456") addRow(arrayOf(1)) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun contactRules() {
        // Registered under the contacts authority so that contact lookups reach this provider.
        Robolectric.buildContentProvider(Contacts::class.java).create(ContactsContract.AUTHORITY)
        set("expectContacts" to true)
        // Without READ_CONTACTS, the expectContacts rule does not reject an unknown number.
        assertTrue(!call("+4930999999").disallowCall)
        shadowOf(app).grantPermissions(READ_CONTACTS)
        assertTrue(!call("+4930123456").disallowCall)
        assertEquals("+4930123456||4|409", rows()[0])
        // With the permission granted, a caller missing from the contacts is rejected, logged as
        // 2|209, notified and counted once.
        assertTrue(call("+4930999999").rejectCall)
        assertEquals("+4930999999||2|209", rows()[0])
        assertEquals("+4930999999: " + s(R.string.sBlockAllExpectContacts), note(102))
        assertEquals(1, app.getSharedPreferences("Main", 0).getInt("blockCounter", 0))
        set("expectContacts" to false, "ignoreContacts" to true)
        // ignoreContacts allows the contact with type 6 instead of 4.
        assertTrue(!call("+4930123456").disallowCall)
        assertEquals("+4930123456||6|6091", rows()[0])
    }

    @Test
    fun onlineLookup() {
        StubHttpsServer.ensureStarted()
        set("isSubscribed" to true, "clName" to "demo", "clOnline" to true)
        cache("+4915550003333", "1")
        cache("+4915550004444", "1")
        // This number is not cached; the request log below shows it was looked up with the number
        // without its plus and the list name.
        assertTrue(call("+4915550001111").rejectCall)
        assertEquals("+4915550001111||1|193", rows()[0])
        assertTrue(!call("+4915550002222").disallowCall)
        assertEquals("+4915550002222|${s(R.string.cloud_list)}|5|599", rows()[0])
        assertTrue(!call("+4915550003333").disallowCall)
        assertEquals("+4915550003333||0|090", rows()[0])
        assertTrue(URL("https://service.example/stub/requests").readText().contains("/int-api/4915550001111?id=&list=demo"))
        val d = ProxySelector.getDefault()
        // Routing through port 9 makes the online request fail, and the rejected call is logged
        // with 107, the value cached for that number.
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress("127.0.0.1", 9)))
        try {
            assertTrue(call("+4915550004444").rejectCall)
        } finally {
            ProxySelector.setDefault(d)
        }
        assertEquals("+4915550004444||1|107", rows()[0])
    }

    @Test
    fun customListByPrefix() {
        File(app.filesDir, "c.txt").writeText("4930555\n49690\n4969\n4989123\n")
        // Each line of c_index.txt pairs with the same line of c.txt: 4930555 with 1, 49690 with
        // 6, 4969 with 1 and 4989123 with 3.
        File(app.filesDir, "c_index.txt").writeText("1\n6\n1\n3\n")
        set("clOffline" to true, "clName" to "c")
        // +49305551234 starts with 4930555 (code 1) and is rejected, while +4989123456 starts with
        // 4989123 (code 3) and is allowed with type 5.
        assertTrue(call("+49305551234").rejectCall)
        assertEquals("+49305551234|${s(R.string.cloud_list)}|1|1091", rows()[0])
        assertTrue(!call("+4989123456").disallowCall)
        assertEquals("+4989123456|${s(R.string.cloud_list)}|5|5091", rows()[0])
        // This number starts with both 49690 and 4969, and the call is allowed.
        assertTrue(!call("+496900012345").disallowCall)
    }

    @Test
    fun dataFilesInLookupOrder() {
        // db491 holds two records with the same leading digits, one in section 8 and one in
        // section 105.
        zi("dddata/db491.zdata", 0, 511234567, 8, 113, 511234567, 105, 57)
        zi("dddata/dbssn.zdata", 1, 12345, 17)
        // The flag-1 db494 file is empty and index.dat names only db493.zdata, yet the
        // +494066677788 call below is allowed as 5|205.
        zi("dddata/db494.zdata", 1)
        zi("zzdata/db4940.zdata", 0, 66677788, 0, 113)
        zi("zzdata/db494066.zdata", 0, 66677788, 0, 57)
        File(app.filesDir, "zzdata/index.dat").writeText("db493.zdata\n")
        assertTrue(call("+4915112345678").rejectCall)
        assertEquals(1, app.getSharedPreferences("Main", 0).getInt("blockCounter", 0))
        assertTrue(!call("49151123456705").disallowCall)
        assertEquals("49151123456705||5|205", rows()[0])
        // 12345 appears in the flag-1 dbssn file and is rejected as 1|107.
        assertTrue(call("12345").rejectCall)
        assertEquals("12345||1|107", rows()[0])
        assertTrue(!call("+494066677788").disallowCall)
        assertEquals("+494066677788||5|205", rows()[0])
        cache("+4915112345679", "5")
        // Rewriting db491 with section 9 instead of 8 changes the lookup for the number ending 79,
        // and its cached 5 row shows up as 5|507.
        zi("dddata/db491.zdata", 0, 511234567, 9, 113)
        assertTrue(!call("+4915112345679").disallowCall)
        assertEquals("+4915112345679||5|507", rows()[0])
        nm.cancelAll()
        call("+4989123456")
        // Notification 101 with the no-database text appears for the +4930 number but not for the
        // +4989 number.
        assertNull(note(101))
        call("+4930123456")
        assertEquals(s(R.string.sNotifyNoDbText), note(101))
    }

    @Test
    fun alertModesAndMute() {
        zi("dddata/db491.zdata", 0, 511234567, 8, 113, 511234567, 9, 113, 700000000, 1, 57)
        set("passiveMode" to true)
        call("+4915112345678")
        // peek leaves the intent queued, so alert() below can still read it.
        val a = shadowOf(app).peekNextStartedService()
        // In passiveMode a listed call starts an alert service with the category 1 text, type 1
        // and an empty who. Running that service with the captured intent posts notification 1
        // titled with sAlertBlocked.
        assertEquals(listOf(s(R.string.sCat_1), 1, ""), alert())
        Robolectric.buildService(AlertService::class.java, a).create().startCommand(0, 1)
        assertEquals(s(R.string.sAlertBlocked), shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE))
        set("passiveMode" to false, "hybridMode" to true)
        // In hybridMode a rejected call starts no alert, while the allowed number below starts one
        // with the category 5 text.
        assertTrue(call("+4915112345679").rejectCall)
        assertNull(alert())
        assertTrue(!call("+4917000000001").disallowCall)
        assertEquals(listOf(s(R.string.sCat_5), 5, ""), alert())
        set("hybridMode" to false, "muteCalls" to true)
        nm.cancelAll()
        val r = call("+4915112345679")
        // muteCalls silences the call instead of rejecting it and posts no notification 102.
        assertTrue(r.disallowCall && r.silenceCall && !r.rejectCall)
        assertNull(note(102))
    }
}
