/*
 * Exercises the settings tab and the screens it opens, checking each through recorded intents,
 * stored preferences, toasts and the outcome of screening a call. The "Settings" preferences carry
 * the switches and modes that screening reads. BwListStore and CallHistoryDbHelper hold the lists
 * and call log, which are read back through the recent test's screen and rows helpers. Robolectric
 * only records started activities, so next removes the recorded intent and the test builds that
 * activity itself. Each click that starts a screen therefore needs its own next call.
 */
package callfilter.app.ui.settings

import android.Manifest.permission.READ_CONTACTS
import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.view.Menu
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import callfilter.app.*
import callfilter.app.ui.bwlist.addBWActivity
import callfilter.app.ui.recent.*
import callfilter.app.ui.status.StatusFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.BwEntry
import storage.BwListStore
import storage.CallHistoryDbHelper

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    val app = getApplication()
    /**
     * Mode 0 is MODE_PRIVATE; Robolectric resets application state between tests, so each test
     * starts with empty preferences.
     */
    val prefs = app.getSharedPreferences("Settings", 0)
    /**
     * Removes and returns the oldest unconsumed started intent, or null if there is none.
     */
    fun next(a: Activity) = shadowOf(a).nextStartedActivity
    fun settings(a: MainActivity = home()) = tab<SettingsFragment>(a, R.id.navSettings)
    /**
     * Only the latest toast is compared, so an earlier toast with the right text does not pass.
     */
    fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())
    /**
     * Builds the add/edit activity from the intent, fills in the form and saves, then requires
     * that the activity is finishing. An empty phone leaves the field as the activity set it up.
     */
    fun save(i: Intent, phone: String, name: String) = buildActivity(addBWActivity::class.java, i).setup().get().apply {
        if (phone != "") formViews.phoneInput.setText(phone)
        formViews.nameInput.setText(name); findViewById<View>(R.id.saveButton).performClick(); assertTrue(isFinishing) }

    /**
     * The two buttons left out act in place instead of opening a screen.
     */
    @Test fun buttonsOpenTheirScreens() {
        val a = home(); val v = settings(a).requireView()
        val got = SettingsFragment.BUTTONS.filter { it != R.id.clearCacheButton && it != R.id.securityButton }.map {
            // An explicit intent is named by its class's simple name; otherwise by the action's
            // last segment plus its data, taken from the wrapped EXTRA_INTENT for a chooser. The
            // type extra, default 0, is appended, so "BlackList1" is BlackList opened with type 1.
            v.findViewById<View>(it).performClick(); val i = next(a)
            (i.component?.className?.substringAfterLast('.') ?: (i.action!!.substringAfterLast('.') +
                (i.data ?: i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data))) + i.getIntExtra("type", 0) }
        // The order follows SettingsFragment.BUTTONS, so reordering that array changes this list.
        assertEquals(("BlackList1 HelpUsActivity0 HelpUsActivity0 BackupActivity0 DbUpdateSetActivity0 PblActivity0 " +
            "PassiveModeActivity0 SubscriptionManagerActivity0 CHOOSERmailto:support@app.example0 BlackList2 PblActivity0 " +
            "UnsafeSettings0 VIEWhttps://app.example/forum0").split(" "), got)
        // Opening the subscription screen without a purchase must leave isSubscribed false.
        buildActivity(SubscriptionManagerActivity::class.java).setup()
        assertFalse(prefs.getBoolean("isSubscribed", false))
    }

    /**
     * For each subscription state, clearing the cache disables the button, shows a toast and
     * reschedules job 89. With updateTime 3, the interval is 3 hours when subscribed and 6 when
     * not (3600000 ms per hour).
     */
    @Test fun clearCacheReschedulesUpdateJob() {
        val js = app.getSystemService(JobScheduler::class.java)
        for ((sub, h) in listOf(true to 3L, false to 6L)) {
            prefs.edit().putBoolean("isSubscribed", sub).putInt("updateTime", 3).commit()
            // A new activity on each round, so the button starts out enabled.
            val b = settings().binding.clearCacheButton
            b.performClick()
            assertFalse(b.isEnabled); toast(R.string.sSettingsCacheCleared)
            // getPendingJob returns null when no such job is scheduled, and !! then fails the
            // test.
            assertEquals(h * 3600000, js.getPendingJob(89)!!.intervalMillis)
        }
    }

    /**
     * The switches pair in order with blockHiddenSet, notifyIfBlocking, ignoreContacts and notAsk.
     * With only notifyIfBlocking and notAsk preset, they show true, false, false, true, so
     * blockHiddenSet shows as on while unset.
     */
    @Test fun switchesShowAndWriteSettings() {
        prefs.edit().putBoolean("notifyIfBlocking", false).putBoolean("notAsk", true).commit()
        val sw = settings().binding.switches
        assertEquals(listOf(true, false, false, true), sw.map { it.isChecked })
        // Toggling each switch writes the opposite values to the preferences.
        sw.forEach { it.toggle() }
        assertEquals(listOf(false, true, true, false),
            listOf("blockHiddenSet", "notifyIfBlocking", "ignoreContacts", "notAsk").map { prefs.getBoolean(it, false) })
        // With hidden-number blocking now off, a call with no number is let through.
        assertFalse(screen(null))
    }

    @Test fun blackListEntryAndSecurityToggle() {
        val mc = buildActivity(MainActivity::class.java).setup(); val a = mc.get(); val f = settings(a)
        f.requireView().findViewById<View>(R.id.buttonBlackList).performClick()
        // The black list is built from the intent that the settings button recorded.
        val blc = buildActivity(BlackList::class.java, next(a)).setup(); val bl = blc.get()
        bl.findViewById<View>(R.id.addButton).performClick()
        save(next(bl), "+4930555111", "Bob"); toast(R.string.sBwAddedToast)
        assertTrue(screen("+4930555111"))
        assertEquals(listOf("Bob (+4930555111)|On your black list"), rows())
        // The list is read only after the screen has been paused and resumed.
        blc.pause().resume()
        val l = bl.findViewById<ListView>(R.id.bwList)
        // Items read phone, two spaces, name. Clicking item 0 opens the edit form, where an empty
        // phone keeps the stored number.
        assertEquals("+4930555111  Bob", l.adapter.getItem(0)); l.performItemClick(null, 0, 0)
        // Renaming also changes the recent label for the same number, from Bob to Bobby.
        save(next(bl), "", "Bobby"); toast(R.string.sBwSavedToast)
        assertEquals(listOf("Bobby (+4930555111)|On your black list"), rows())

        f.binding.securityButton.performClick()
        buildActivity(DisableSecurityActivity::class.java, next(a)).setup().get().findViewById<View>(R.id.okButton).performClick()
        // Confirming stores a time one hour ahead in disable, checked to within 5000 ms of now.
        assertEquals(System.currentTimeMillis() + 3600000.0, prefs.getLong("disable", 0).toDouble(), 5000.0)
        val t = tab<StatusFragment>(home(), R.id.navStatus).binding.textUpdateStatus
        assertEquals(View.VISIBLE, t.visibility); assertTrue(t.text.startsWith(app.getString(R.string.sStatusSecDisabledTimer)))
        // While security is disabled, the black-listed number is let through.
        assertFalse(screen("+4930555111"))
        // Resuming the main activity refreshes the button to the enable wording.
        mc.pause().resume()
        assertEquals(app.getString(R.string.sSettingsEnableSec), f.binding.securityButton.text)
        f.binding.securityButton.performClick()
        // Default 1 proves that 0 was written rather than the key being removed.
        assertEquals(0L, prefs.getLong("disable", 1)); toast(R.string.sSettingsSecEnabledToast)
        assertEquals(app.getString(R.string.sSettingsDisableSec), f.binding.securityButton.text)
        assertTrue(screen("+4930555111"))
    }

    @Test fun settingScreensChangeScreeningAndRecent() {
        val a = home(); val v = settings(a).requireView()
        // Builds whatever activity the button's recorded intent names, loading its class by name.
        fun open(id: Int): Activity { v.findViewById<View>(id).performClick(); val i = next(a)
            return buildActivity(Class.forName(i.component!!.className).asSubclass(Activity::class.java), i).setup().get() }
        fun switch(b: Int, s: Int) = open(b).findViewById<CompoundButton>(s).toggle()
        switch(R.id.buttonPassive, R.id.passiveMode); switch(R.id.buttonPassive, R.id.hybridMode)
        assertEquals(listOf(true, true), listOf("passiveMode", "hybridMode").map { prefs.getBoolean(it, false) })
        // With passive and hybrid modes on, a hidden call is allowed and a service start is
        // recorded.
        assertFalse(screen(null)); assertNotNull(shadowOf(app).nextStartedService)
        // The first toggle turns passive mode off again; expectContacts is then toggled on the
        // unsafe screen.
        switch(R.id.buttonPassive, R.id.passiveMode); switch(R.id.buttonUnsafe, R.id.expectContacts)
        shadowOf(app).grantPermissions(READ_CONTACTS)
        assertTrue(screen("+4930555111"))
        // The blocked call raises the counter in the "Main" preferences to 1.
        assertEquals(1, app.getSharedPreferences("Main", 0).getInt("blockCounter", 0))

        // Type 2 adds the number to the white list.
        BwListStore(app).add(BwEntry(2, "+4930555111", "Bob", null), app)
        val b = open(R.id.buttonBackup)
        // Restoring before any backup exists shows sBackupMissing.
        b.findViewById<View>(R.id.restoreButton).performClick(); toast(R.string.sBackupMissing)
        b.findViewById<View>(R.id.backupButton).performClick()
        // Emptying bwDB between backup and restore shows that the restore brings back exactly 1
        // entry.
        BwListStore(app).writableDatabase.delete("bwDB", null, null)
        b.findViewById<View>(R.id.restoreButton).performClick()
        assertEquals(app.getString(R.string.sBackupRestored, 1), ShadowToast.getTextOfLatestToast())
        assertFalse(screen("+4930555111"))

        // Moves the earlier calls back by 300, so the next call is newer than them.
        CallHistoryDbHelper(app).writableDatabase.execSQL("UPDATE RecentCalls SET timestamp = timestamp - 300")
        screen("+4930555111"); val f = tab<RecentFragment>(a, R.id.navRecent)
        assertEquals(3, rows(f).size)
        // After the first menu item, each number keeps one row, the white-listed call listed first
        // and the hidden call shown as "Hidden number".
        shadowOf(a).clickMenuItem(Menu.FIRST)
        assertEquals(listOf("Bob (+4930555111)|On your white list", "Hidden number|"), rows(f))
    }

    @Test fun duplicateNumberAndEditMode() {
        val i = Intent(app, addBWActivity::class.java).putExtra("type", 1)
        // n is taken after the first save so later toasts can be counted.
        save(i, "+4930555111", "A"); val n = ShadowToast.shownToastCount()
        save(Intent(i).putExtra("type", 2), "+4930555111", "B")
        // The duplicate save finished its activity without showing any toast.
        assertEquals(n, ShadowToast.shownToastCount())
        screen("+4930555222")
        // The phone and name extras open edit mode for A, replacing its number with +4930555222
        // and its name with C.
        save(Intent(i).putExtra("phone", "+4930555111").putExtra("name", "A"), "+4930555222", "C")
        val s = BwListStore(app)
        // The entry was replaced, not added, and the white list stays empty, so the duplicate was
        // never stored.
        assertEquals(listOf("+4930555222 C"), s.entries(1).map { it.phone + " " + it.name }); assertTrue(s.entries(2).isEmpty())
        // The recent row for the edited number now carries the new name.
        assertEquals("C", CallHistoryDbHelper(app).getCallList(1)[0].label)
    }
}
