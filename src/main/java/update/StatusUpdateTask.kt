package update

import android.app.Activity
import android.content.Context
import app.startup.AppBootstrap
import callfilter.app.R
import okhttp3.OkHttpClient
import okhttp3.Request
import viewbinding.StatusBinding
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Downloads the number database (db/dddata and db/zzdata: index.dat and the files it lists) into
 * filesDir, then stores "Main" dbSize (records) and dbUpdateDate. A failed download keeps the old values.
 */
class StatusUpdateTask(val ctx: Context, val activity: Activity?, val binding: StatusBinding?) {

    fun execute() {
        // Network I/O runs on the calling thread, so this must be called off the main thread.
        val updated = download()
        // Without an activity or binding, the result is only stored and not shown.
        activity?.runOnUiThread {
            binding?.textView13?.text = ctx.getString(if (updated) R.string.sStatusUpdated else R.string.sStatusUpdateFailed)
        }
    }

    fun download(): Boolean {
        val host = AppBootstrap(ctx).findWorkingApiHost("/db/dddata/index.dat")
        val client = OkHttpClient()
        var records = 0
        try {
            for (dir in listOf("dddata", "zzdata")) {
                // Any missing file returns false before the prefs change; files already written
                // stay on disk.
                val index = get(client, "https://$host/db/$dir/index.dat") ?: return false
                val folder = File(ctx.filesDir, dir)
                folder.mkdirs()
                // Blank lines and surrounding spaces in index.dat are skipped.
                for (name in String(index).lines().map { it.trim() }.filter { it != "" }) {
                    val data = get(client, "https://$host/db/$dir/$name") ?: return false
                    File(folder, name).writeBytes(data)
                    // "ZI" header: the record count is the 4-byte little-endian int after the magic
                    if (data.size >= 6 && data[0] == 'Z'.code.toByte() && data[1] == 'I'.code.toByte()) {
                        // The bytes 'Z', 'I', 0x10, 0x27, 0, 0 add 10000.
                        records += ByteBuffer.wrap(data, 2, 4).order(ByteOrder.LITTLE_ENDIAN).int
                    }
                }
                // index.dat is written last, after every file it lists.
                File(folder, "index.dat").writeBytes(index)
            }
        } catch (e: IOException) {
            return false
        }
        // The date uses the app's format string in the device locale.
        val format = SimpleDateFormat(ctx.getString(R.string.dateTimeFormat), Locale.getDefault())
        ctx.getSharedPreferences("Main", Context.MODE_PRIVATE).edit()
            .putInt("dbSize", records)
            .putString("dbUpdateDate", format.format(Date()))
            .apply()
        return true
    }

    // The body of a 200 answer, else null
    fun get(client: OkHttpClient, url: String): ByteArray? =
        client.newCall(Request.Builder().url(url).build()).execute().use { if (it.code == 200) it.body?.bytes() else null }
}
