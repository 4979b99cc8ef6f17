/*
 * Stores recent calls in the SQLite table RecentCalls and returns them newest first. record either
 * inserts a call or refreshes the time of the number's latest row. getCallList reads either every
 * row or one row per number.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CallHistoryDbHelper(context: Context) : SQLiteOpenHelper(context, "RecentCalls.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE RecentCalls (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, time TEXT, " +
            "company TEXT, type TEXT, type_data TEXT, timestamp INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    // i == 0 adds a row; i == 1 (a repeat within 240 s) moves the latest row of the number to now
    fun record(rec: CallRecord, i: Int) {
        val cv = ContentValues()
        cv.put("time", rec.time)
        // Seconds since the epoch; getCallList sorts on it, so a refreshed row moves to the top.
        cv.put("timestamp", System.currentTimeMillis() / 1000)
        if (i == 1) {
            // Only time and timestamp change; phone, company and both type columns keep the row's
            // first values. With no earlier row for the number the subquery yields NULL, id = NULL
            // matches nothing, and the call goes unrecorded.
            writableDatabase.update("RecentCalls", cv, "id = (SELECT MAX(id) FROM RecentCalls WHERE phone = ?)", arrayOf(rec.number))
            return
        }
        cv.put("phone", rec.number)
        cv.put("company", rec.label)
        cv.put("type", rec.type)
        cv.put("type_data", rec.typeData)
        writableDatabase.insert("RecentCalls", null, cv)
    }

    // k == 1: every call; k == 2: only the newest call of each number; newest first
    fun getCallList(k: Int): ArrayList<CallRecord> {
        // Any k other than 2 reads every row. Example: rows 1 A, 2 B, 3 A give rows 2 and 3 for k
        // == 2.
        val where = if (k == 2) " WHERE id IN (SELECT MAX(id) FROM RecentCalls GROUP BY phone)" else ""
        val list = ArrayList<CallRecord>()
        // Calls within the same second fall back to id order, so the later insert comes first.
        readableDatabase.rawQuery("SELECT * FROM RecentCalls$where ORDER BY timestamp DESC, id DESC", null).use {
            while (it.moveToNext()) {
                list.add(CallRecord(it.getString(it.getColumnIndexOrThrow("phone")), it.getString(it.getColumnIndexOrThrow("time")),
                    it.getString(it.getColumnIndexOrThrow("company")), it.getString(it.getColumnIndexOrThrow("type")),
                    it.getString(it.getColumnIndexOrThrow("type_data"))))
            }
        }
        return list
    }
}
