/*
 * Handles the save click of addBWActivity. In edit mode it rewrites the bwDB row matched by the
 * old number held in phone and renames matching RecentCalls rows; otherwise it adds a new entry
 * through BwListStore.add. In both cases it closes the store and finishes the activity.
 */
package x1

import android.content.ContentValues
import android.view.View
import android.widget.Toast
import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity
import kotlin.jvm.internal.Ref
import storage.BwEntry
import storage.BwListStore
import storage.CallHistoryDbHelper

/**
 * editMode and phone are Ref boxes, so their current values are read at click time; in edit mode
 * phone must hold a String.
 */
class BwSaveClickListener(val activity: addBWActivity, val id: Int, val editMode: Ref.BooleanRef, val phone: Ref.ObjectRef<*>) : View.OnClickListener {
    public override fun onClick(v: android.view.View) {
        val bw = BwEntry(this.id, activity.formViews.phoneInput.getText().toString(), activity.formViews.nameInput.getText().toString(), null)
        val dbHelper = BwListStore(activity.getApplicationContext())
        if (this.editMode.element) {
            val whereArgs: Array<out String> = arrayOf(this.phone.element as String)
            val db = CallHistoryDbHelper(activity.getApplicationContext()).getWritableDatabase()
            val recentCV = ContentValues()
            val recentNewPhone = bw.phone
            recentCV.put("company", bw.name)
            // Recent calls are matched by the saved (new) number
            db.update("RecentCalls", recentCV, "phone=?", arrayOf(recentNewPhone))
            db.close()
            val cFields = ContentValues()
            cFields.put("phone", recentNewPhone)
            cFields.put("name", bw.name)
            // The row is matched by the old number, so an edited number replaces it in place.
            dbHelper.getWritableDatabase().update("bwDB", cFields, "phone=?", whereArgs)
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sBwSavedToast), 0).show()
        } else if (dbHelper.add(bw, activity.getApplicationContext())) {
            // A failed add shows no toast, but the screen still closes.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sBwAddedToast), 0).show()
        }
        dbHelper.close()
        activity.finish()
    }
}
