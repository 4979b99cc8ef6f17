/*
 * onCreate makes nothing; prepare creates CallsCache only if it is absent, so it can run
 * repeatedly and has to run before the table is used.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CallsCacheDbHelper(context: Context) : SQLiteOpenHelper(context, "CallsCache.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun prepare() {
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS CallsCache (phone TEXT, timestamp INTEGER, type TEXT, type_data TEXT)")
    }
}
