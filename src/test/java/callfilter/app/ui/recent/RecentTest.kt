/*
 * Drives the recent-calls screen under Robolectric. Calls are fed through the screening service,
 * then a main activity is built, the recent tab is opened, and each adapter row is read back as
 * "number|category". The top-level helpers are imported by the settings test as well. screen
 * reports whether the call was disallowed, tab clicks a navigation item and returns the fragment
 * in the container, and rows binds every item into a fresh holder. Each check relies on idling the
 * main looper after a click or a screening, because work posted there does not run until idle is
 * called.
 */
package callfilter.app.ui.recent

import android.Manifest.permission.READ_CONTACTS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.telecom.Call
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.services.ScreeningService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import recent.RecentAdapter
import storage.BwEntry
import storage.BwListStore
import storage.CallHistoryDbHelper

/**
 * Runs every task queued on the paused main looper, so posted work has landed before anything is
 * asserted.
 */
fun idle() = shadowOf(getMainLooper()).idle()
// screens an incoming call, true when rejected
fun screen(n: String?): Boolean {
    // A new service instance is set up for each call, so anything carried between screenings must
    // live outside the service object.
    val s = Robolectric.setupService(ScreeningService::class.java)
    // A null number gives a null handle; the settings test shows such a call as "Hidden number".
    s.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(n?.let { Uri.parse("tel:$it") })
        .setCallDirection(Call.Details.DIRECTION_INCOMING).build())
    idle()
    // get() throws if the service never responded, so a screening that gives no response fails the
    // test here.
    return Shadow.extract<ShadowCallScreeningService>(s).lastRespondToCallInput.get().callResponse.disallowCall
}
/**
 * Clicking the navigation item swaps the fragment in R.id.container. The cast is unchecked, so a
 * wrong T fails only where the result is used.
 */
fun <T> tab(a: MainActivity, id: Int): T { a.findViewById<View>(id).performClick(); idle()
    @Suppress("UNCHECKED_CAST") return a.supportFragmentManager.findFragmentById(R.id.container) as T }
/**
 * setup() drives the activity through create, start, resume and visible; each call yields a
 * separate instance.
 */
fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
// rows of the recent screen as bound by its adapter: "number|category"
fun rows(f: RecentFragment = tab(home(), R.id.navRecent)): List<String> {
    val l = f.binding.recentList; val a = l.adapter as RecentAdapter
    // Each position gets its own holder, created with the list as parent and view type 0, so rows
    // are read without layout or scrolling.
    return (0 until a.itemCount).map { val h = a.createViewHolder(l, 0); a.bindViewHolder(h, it)
        // Every row's time must match two digits, a dot, two digits, a dot, four digits, a space,
        // one or more hour digits, a colon and two minute digits.
        assertTrue(h.time.text.matches(Regex("\\d\\d\\.\\d\\d\\.\\d{4} \\d+:\\d\\d"))); "${h.number.text}|${h.category.text}" }
}
/**
 * Depth-first search in child-index order. A TextView whose text equals t exactly is returned
 * before any of its children are searched. Null means no view matched.
 */
fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), t) } }

@RunWith(RobolectricTestRunner::class)
class RecentTest {
    /**
     * The newest call comes first, and an empty category marks a number on no list. The third call
     * appears only after the refresh listener runs.
     */
    @Test fun listsScreenedCallsAndRefreshes() {
        screen("+4930123456"); screen("+4930123457")
        val f: RecentFragment = tab(home(), R.id.navRecent)
        assertEquals(listOf("+4930123457|", "+4930123456|"), rows(f))
        screen("+4930123458")
        // isRefreshing is set first, so the last assertion proves that the refresh turned the
        // spinner off.
        val s = f.binding.swipeRefresh; s.isRefreshing = true
        // the swipe's end: the layout calls its listener once the spinner has settled
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(s) as OnRefreshListener).onRefresh()
        // Each rows(f) call rebinds the same adapter: the new call is at index 0 and the total is
        // 3.
        assertEquals("+4930123458|", rows(f)[0]); assertEquals(3, rows(f).size)
        assertFalse(s.isRefreshing)
    }

    /**
     * Type 1 puts the number on the black list and type 2 on the white list. Rows read "name
     * (number)" with the list as the category, and the later call, the white-listed one, is listed
     * first.
     */
    @Test fun rowTextFollowsWhyTheCallWasLogged() {
        BwListStore(getApplication()).add(BwEntry(1, "+4930123456", "Spam", null), getApplication())
        BwListStore(getApplication()).add(BwEntry(2, "+4989123456", "Mum", null), getApplication())
        screen("+4930123456"); screen("+4989123456")
        assertEquals(listOf("Mum (+4989123456)|On your white list", "Spam (+4930123456)|On your black list"), rows())
    }

    // the system's answer to the pending permission request
    fun answer(a: MainActivity, g: Int) = shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, RESULT_OK,
        Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(READ_CONTACTS))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(g)))

    /**
     * With no calls the list is hidden, and the empty message, the help text and button48 are
     * shown.
     */
    @Test fun emptyStateAndContactsPermission() {
        val a = home(); val b = tab<RecentFragment>(a, R.id.navRecent).binding
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(b.recentList, b.emptyList, b.textEmptyHelp2, b.button48).map { it.visibility })
        // The request made by the click is kept so it can be compared with the next one.
        b.button48.performClick(); val r = shadowOf(a).lastRequestedPermission
        assertEquals(READ_CONTACTS, r.requestedPermissions[0])
        // The result comes back through the activity-result path; after a denial the button stays
        // visible.
        answer(a, PERMISSION_DENIED); assertEquals(View.VISIBLE, b.button48.visibility)
        // The more-info text is found by its string anywhere in the window; !! fails the test if
        // it is absent.
        find(a.window.decorView, a.getString(R.string.more_info))!!.performClick()
        // Tapping it must record a new request object.
        assertNotSame(r, shadowOf(a).lastRequestedPermission)
        // The permission is granted at app level as well, so a later check agrees with the
        // reported result. Afterwards the help and button hide while the empty message stays.
        shadowOf(getApplication()).grantPermissions(READ_CONTACTS); answer(a, PERMISSION_GRANTED)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(b.emptyList, b.textEmptyHelp2, b.button48).map { it.visibility })
    }

    /**
     * Compact mode keeps only the newest row for each number.
     */
    @Test fun compactListKeepsNewestCallPerNumber() {
        screen("+4930123456")
        // Moves the first call's timestamp back by 300, so the two calls to the same number differ
        // in time.
        CallHistoryDbHelper(getApplication()).writableDatabase.execSQL("UPDATE RecentCalls SET timestamp = timestamp - 300")
        screen("+4930123457"); screen("+4930123456")
        assertEquals(3, rows().size)
        // commit writes synchronously, so the next rows() already sees compact mode; then
        // +4930123456 (newest) comes above +4930123457.
        getApplication().getSharedPreferences("Settings", 0).edit().putBoolean("compactMode", true).commit()
        assertEquals(listOf("+4930123456|", "+4930123457|"), rows())
    }
}
