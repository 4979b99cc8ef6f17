/*
 * Keeps the user's black and white lists in one SQLite table, bwDB, with type 1 for black and 2
 * for white. add inserts a number once, entries reads one list, and match scans both lists for a
 * caller's number.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.telephony.PhoneNumberUtils

// kind: 0 no entry, 1 black list, 2 white list
class BwMatch(val kind: Int, val listName: String)

class BwListStore(context: Context) : SQLiteOpenHelper(context, "bwDB.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE bwDB (phone TEXT, name TEXT, type INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun add(entry: BwEntry, ctx: Context): Boolean {
        val db = writableDatabase
        // The check ignores type, so a number already on either list is refused and add never puts
        // it on both.
        val exists = db.rawQuery("SELECT phone FROM bwDB WHERE phone = ?", arrayOf(entry.phone)).use { it.count > 0 }
        if (exists) return false
        val cv = ContentValues()
        cv.put("phone", entry.phone)
        cv.put("name", entry.name)
        cv.put("type", entry.type)
        db.insert("bwDB", null, cv)
        return true
    }

    fun entries(type: Int): List<BwEntry> {
        val list = ArrayList<BwEntry>()
        // rawQuery binds arguments as text, and the INTEGER column's affinity turns "1" back into
        // 1 for the comparison.
        readableDatabase.rawQuery("SELECT phone, name FROM bwDB WHERE type = ?", arrayOf(type.toString())).use {
            while (it.moveToNext()) list.add(BwEntry(type, it.getString(0), it.getString(1), null))
        }
        return list
    }

    // flag: also accept numbers written differently (PhoneNumberUtils.compare), else exact text
    fun match(ctx: Context, number: String, flag: Boolean): BwMatch {
        // The black list is scanned before the white list, so when a loose comparison hits entries
        // on both, the black entry wins. Each list is reread from the database on every call.
        for (type in listOf(1, 2)) {
            for (e in entries(type)) {
                if (e.phone == number || (flag && PhoneNumberUtils.compare(e.phone, number))) return BwMatch(type, e.name)
            }
        }
        // No hit gives kind 0 with an empty list name.
        return BwMatch(0, "")
    }
}
