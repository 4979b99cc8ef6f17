/*
 * Screens calls for Android's CallScreeningService and answers each one with either allow or
 * reject. onScreenCall turns the call handle into a number and tries several sources in order: the
 * user's black and white lists, contact-based rules, an online lookup, an offline custom list, and
 * finally local cache and prefix data files. The helper methods write call history, post
 * notifications, start AlertService and schedule a follow-up job. Each call resets callStartTime
 * and answered and reloads settings. alertIfEnabled must run before rejectResponse, because the
 * answered flag it sets turns a later reject into an allow.
 */
package callfilter.app.services

import alerts.CallNotifier
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.os.StrictMode
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telephony.PhoneNumberUtils
import android.util.Log
import androidx.core.content.ContextCompat
import callfilter.app.R
import app.listloader.ListManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import crashlog.CrashLog
import app.startup.AppBootstrap
import storage.BwListStore
import storage.CallHistoryDbHelper
import storage.CallRecord
import storage.CallsCacheDbHelper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.URL
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScreeningService : CallScreeningService() {

    /**
     * Milliseconds at the start of onScreenCall; both response builders log the time elapsed since
     * then.
     */
    var callStartTime = 0L
    /**
     * Set to 1 by onScreenCall while the temporary disable period is active in hybrid mode.
     * alertIfEnabled then treats the call as it would in passive mode.
     */
    var forcedMode = 0
    // set once alertIfEnabled has let the current call through
    var answered = false

    /**
     * The "Settings" preferences loaded by onScreenCall. Before that it is null, and the helpers
     * then act as if every key had its default: notify on block, ask on unknown numbers, reject
     * rather than mute.
     */
    var settings: SharedPreferences? = null

    /**
     * Starts AlertService with the text, list type and list name as extras, using
     * startForegroundService from API 26. Any exception thrown while starting the service is
     * swallowed, so screening continues without the alert.
     */
    fun startAlert(context: Context, text: String, type: Int, who: String) {
        val intent = Intent(context, AlertService::class.java)
        // The extras are attached only when "CALL".isBlank() returns false.
        if ( !"CALL".isBlank() ) {
            intent.putExtra("CALL", "CALL")
            intent.putExtra("text", text)
            intent.putExtra("type", type)
            intent.putExtra("who", who)
        }
        try {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception) { }
    }

    /**
     * Reads "blockCounter" from the separate "Main" preferences and writes it back plus one.
     * apply() persists the value asynchronously.
     */
    fun incrementBlockCounter() {
        val settings = applicationContext.getSharedPreferences("Main", Context.MODE_PRIVATE)
        val edit = settings.edit()
        val blockCounter = settings.getInt("blockCounter", 0)
        edit.putInt("blockCounter", blockCounter + 1)
        edit.apply()
    }

    /**
     * Picks the reason from the third character of typeData. For example, "1091" has '9' at index
     * 2, which gives sScreenBlackList, and the hidden-number record "1000" has '0', which gives
     * hiddenNum. typeData must have at least three characters.
     */
    fun notifyBlocked(e: CallRecord) {
        if ( settings == null || settings!!.getBoolean("notifyIfBlocking", true) ) {
            var reason = when (e.typeData[2].toString()) {
                "0" -> getString(R.string.hiddenNum)
                "1" -> getString(R.string.sCat_1)
                "2" -> getString(R.string.sCat_2)
                "3" -> getString(R.string.sCat_3)
                "4" -> getString(R.string.sCat_4)
                "5" -> getString(R.string.sCat_5)
                "6" -> getString(R.string.sCat_6)
                "7" -> getString(R.string.sCat_7)
                "8" -> getString(R.string.sCat_8)
                "9" -> getString(R.string.sScreenBlackList)
                else -> ""
            }
            // lookupNumber uses "0" as its empty label, so both "" and "0" leave the reason
            // without a suffix.
            if ( e.label != "" && e.label != "0" ) {
                reason += ", " + e.label
            }
            CallNotifier(applicationContext, 2).notifyNumberWithText(e.number, reason)
        }
    }

    /**
     * Records the call with the current local time as "dd.MM.yyyy H:mm". The ask-notification is
     * posted only for a first call (i == 0) whose type is not one of 1, 5, 6, 2 or 4. For example,
     * an unknown number of type "0" with notAsk unset posts it; type "1" never does.
     */
    fun logCall(e: CallRecord, i: Int) {
        val notifyAndAsk = !listOf("1","5","6","2","4").contains(e.type)

        val log = CallHistoryDbHelper(this)
        val timezone = TimeZone.getDefault()
        val format = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
        format.timeZone = timezone
        val callTime = format.format(Date())
        // The constructor used here does not take resolved, so the flag is copied across
        // separately.
        val number2save = CallRecord(e.number, callTime, e.label, e.type, e.typeData)
        number2save.resolved = e.resolved

        // i is 1 when isRecentCall saw the same number within 240 seconds; such repeats are still
        // recorded but never trigger the ask-notification.
        if ( notifyAndAsk && i == 0 ) {
            if ( settings == null || !settings!!.getBoolean("notAsk", false) ) {
                val nt = CallNotifier(applicationContext, 0)
                nt.notifyNumber(e.number)
            }
        }
        log.record(number2save, i)
    }

    /**
     * Logs the outcome of a contacts-only rule with an empty label and a fixed type: i == 1 (a
     * blocked non-contact) stores type "2"; any other i stores type "4", and onScreenCall passes 5
     * for an allowed contact. The record is always written with 0.
     */
    fun logSpecialCall(e: CallRecord, i: Int) {
        val log = CallHistoryDbHelper(this)
        val timezone = TimeZone.getDefault()
        val format = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
        format.timeZone = timezone
        val callTime = format.format(Date())

        val number2save = if ( i == 1 ) {
            CallRecord(e.number, callTime, "", "2", "209")
        } else {
            CallRecord(e.number, callTime, "", "4", "409")
        }
        log.record(number2save, 0)
    }

    /**
     * From Q on, the muteCalls setting silences the call instead of rejecting it, since
     * setSilenceCall exists only from that level. Every rejected call is counted here; a call
     * that alertIfEnabled already allowed stays allowed and is not counted.
     */
    fun rejectResponse(): CallResponse {
        if (answered) return allowResponse()
        incrementBlockCounter()
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            Log.d("Callfilter___", "eee: " + (System.currentTimeMillis() - callStartTime))
            if (settings != null && settings!!.getBoolean("muteCalls", false)) {
                return CallResponse.Builder().setDisallowCall(true)
                    .setSilenceCall(true)
                    .setSkipCallLog(true).setSkipNotification(true).build()
            }
        }
        // Below Q, or when muteCalls is off or settings is null, the call is rejected outright.
        // Both reject paths keep the call out of the system call log and notification.
        return CallResponse.Builder().setDisallowCall(true)
            .setRejectCall(true).setSkipCallLog(true).setSkipNotification(true).build()
    }

    /**
     * Allows the call and leaves the system call log and notification in place. rejectResponse
     * also returns this once answered is set.
     */
    fun allowResponse(): CallResponse {
        Log.d("Callfilter___", "eee: " + (System.currentTimeMillis() - callStartTime) )
        return CallResponse.Builder().setDisallowCall(false)
            .setRejectCall(false).setSkipCallLog(false).setSkipNotification(false).build()
    }

    /**
     * Maps the last digit of typeData to a label; "0" gives the literal "undef", which
     * alertIfEnabled skips. For example, "193" ends in '3' and gives sCat_3, and "090" gives
     * "undef". Any non-digit falls to hiddenNum, whereas in notifyBlocked '0' means hidden.
     */
    fun getCategoryName(s: String): String {
        return when( s ) {
            "0" -> "undef"
            "1" -> getString(R.string.sCat_1)
            "2" -> getString(R.string.sCat_2)
            "3" -> getString(R.string.sCat_3)
            "4" -> getString(R.string.sCat_4)
            "5" -> getString(R.string.sCat_5)
            "6" -> getString(R.string.sCat_6)
            "7" -> getString(R.string.sCat_7)
            "8" -> getString(R.string.sCat_8)
            "9" -> getString(R.string.sScreenBlackList)
            else -> getString(R.string.hiddenNum)
        }
    }

    /**
     * Only acts in passive mode, in forced mode, or in hybrid mode for list type 5. It sends its
     * own allow response before the caller sends the caller's own response, which
     * rejectResponse then keeps an allow.
     */
    fun alertIfEnabled(details: Call.Details,
                               category: String, listType: Int, listName: String )  {

        if ( category != "undef") {
            // The safe call on settings treats a null settings as passive mode off. The hybrid
            // branch only acts for listType 5, which onScreenCall passes on every allowing path.
            if ( settings?.getBoolean("passiveMode", false) == true ||
                forcedMode == 1 ) {
                startAlert(this, category, listType, listName)
                // The allow is sent at once. onScreenCall's own respondToCall follows later in the
                // same flow.
                respondToCall(details, allowResponse() )
                answered = true

            } else if ( settings != null && settings!!.getBoolean("hybridMode", false) &&
                listType == 5 ) {
                startAlert(this, category, listType, listName)
                respondToCall(details, allowResponse() )
                answered = true
            }
        }
    }

    /**
     * Looks up a number in two stages. First it takes the newest CallsCache row for the exact
     * number; if that row's type is not "0", its type and typeData are copied onto the returned
     * record. Otherwise it searches the dddata and then the zzdata prefix files through
     * ListManager. A non-"0" result string c0c1 becomes type "1" when c0 is '1', else "5", with
     * typeData c0 + "0" + c1. For example, "13" gives type "1" and typeData "103".
     */
    fun lookupNumber(number: String) : CallRecord {
        var recordFromIndex = CallRecord(number, "", "", "0", "0")
        // finalRecord starts out as the same object as the first recordFromIndex. The
        // reassignments below do not change it, so a miss keeps type "0".
        var finalRecord = recordFromIndex

        val dbHelper = CallsCacheDbHelper(applicationContext)
        // prepare() is called before the database is opened for reading.
        dbHelper.prepare()
        val db = dbHelper.readableDatabase
        val query = "SELECT * FROM CallsCache WHERE phone = ? ORDER BY timestamp DESC LIMIT 1"
        try {
            val cursor = db.rawQuery(query, arrayOf(number))
            // LIMIT 1 caps the result, so a count of exactly 1 means a cached hit.
            if ( cursor.count == 1 ) {
                cursor.moveToFirst()
                val type = cursor.getString(cursor.getColumnIndex("type"))
                val typeData = cursor.getString(cursor.getColumnIndex("type_data"))
                recordFromIndex = CallRecord(number, "0", "", type, typeData, "0")
            } else {
                recordFromIndex = CallRecord(number, "0", "0", "0", "0", "0")
            }
            cursor.close()
            db.close()
        } catch(e: SQLiteException){
            CrashLog.getInstance().recordException(e)
            recordFromIndex = CallRecord(number, "0", "0", "0", "0", "0")
        }

        if ( recordFromIndex.type != "0" ) {
            finalRecord.type = recordFromIndex.type
            finalRecord.typeData = recordFromIndex.typeData
        } else {
            var number10num = number
            if ( number10num.startsWith("+") ) {
                number10num = number10num.substring(1)
            }
            // A number with fewer than two digits after removing '+' skips the files and comes
            // back with type "0".
            if ( number10num.length > 1 ) {
                // Numbers under 10 digits use the shared dbssn file; longer ones use their first
                // three digits. For example, "+15551234567" becomes "15551234567" and then
                // dddata/db155.zdata.
                val processNumber = if (number10num.length < 10) {
                    "${applicationContext.filesDir}/dddata/dbssn.zdata"
                } else {
                    val firstThree = number10num.substring(0, 3)
                    applicationContext.filesDir.toString() + "/dddata/db" + firstThree + ".zdata"
                }
                if (File(processNumber).exists()) {
                    val inputStream = try {
                        BufferedInputStream(FileInputStream(processNumber), 1024)
                    } catch (e: FileNotFoundException) {
                        // If the file disappears between exists() and open, the method returns the
                        // default record without trying zzdata.
                        return finalRecord
                    }
                    val offlineReader = ListManager(number10num, inputStream, processNumber)
                    val result = offlineReader.lookupOfflineCode()
                    // "0" means no entry. A hit returns straight away and skips the zzdata stage.
                    if ( result != "0" ) {
                        var typ = result[0].toString()
                        if ( typ != "1" ) typ = "5"
                        val typeData = "" + result[0] + "0" + result[1]
                        return CallRecord(number, "", "", typ, typeData, "")
                    }
                }

                // use the longest prefix that has a data file
                var processPrefix: String
                // Tries prefixes of 6, 5, 4 and then 3 digits and keeps the first file that
                // exists. The 3-digit path is used without checking, so for "15551234567" the
                // order is db155512, db15551, db1555, db155. Numbers under 10 digits use dbssn,
                // with prefix "ssn".
                val prefix = if ( number10num.length < 10 ) {
                    processPrefix = "${applicationContext.filesDir}/zzdata/dbssn.zdata"
                    "ssn"
                } else {
                    var n = number10num.substring(0,6)
                    processPrefix = applicationContext.filesDir.toString() + "/zzdata/db" + n + ".zdata"
                    if ( !File(processPrefix).exists() ) {
                        n = number10num.substring(0, 5)
                        processPrefix = applicationContext.filesDir.toString() + "/zzdata/db" + n + ".zdata"
                        if (!File(processPrefix).exists()) {
                            n = number10num.substring(0, 4)
                            processPrefix = applicationContext.filesDir.toString() + "/zzdata/db" + n + ".zdata"
                            if (!File(processPrefix).exists()) {
                                n = number10num.substring(0, 3)
                                processPrefix = applicationContext.filesDir.toString() + "/zzdata/db" + n + ".zdata"
                            }
                        }
                    }
                    n
                }
                // If the chosen file cannot be opened, the expected file name (for example
                // "db155.zdata") is looked up in zzdata/index.dat. When it is listed, or the index
                // cannot be read, a kind-1 notification with an empty number is posted. Either way
                // the default record is returned.
                val inputStream = try {
                    BufferedInputStream(FileInputStream(processPrefix), 1024)
                } catch (e: FileNotFoundException) {
                    val dbName = "db" + prefix + ".zdata"
                    val indexFile = applicationContext.filesDir.toString() + "/zzdata/index.dat"
                    val isForwarded = try {
                        File(indexFile).readLines().contains(dbName)
                    } catch (ex: Exception) {
                        true
                    }
                    if (isForwarded) {
                        CallNotifier(applicationContext, 1).notifyNumber("")
                    }
                    return finalRecord
                }
                val offlineReader = ListManager(number10num, inputStream, processPrefix)
                val result = offlineReader.lookupOfflineCode()
                if ( result != "0" ) {
                    var typ = result[0].toString()
                    // Like the dddata branch, every first character other than '1' becomes type
                    // "5".
                    if ( typ != "1" ) typ = "5"
                    val typeData = "" + result[0] + "0" + result[1]
                    finalRecord = CallRecord(number, "", "", typ, typeData, "")
                }
            }
        }

        return finalRecord
    }

    /**
     * Queues a BlockNotifierService job that needs any network, carrying the number without '+'
     * and a timestamp in seconds. JobScheduler replaces a pending job that has the same id, so
     * quick successive blocks keep only the latest number.
     */
    fun scheduleBlockNotification(number: String ) {
        var phoneNumber = number
        val timeStamp = (System.currentTimeMillis() / 1000).toInt()
        if ( phoneNumber.startsWith("+") )
            phoneNumber = phoneNumber.substring(1)

        val jobBundle = PersistableBundle()
        jobBundle.putString("phone", phoneNumber)
        jobBundle.putInt("timestamp", timeStamp)
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val serviceName = ComponentName(packageName,
            BlockNotifierService::class.java.name)

        val builder = JobInfo.Builder(1766, serviceName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(jobBundle)

        jobScheduler.schedule(builder.build())
    }

    /**
     * Compares the newest RecentCalls timestamp (seconds) for the exact number with now. With no
     * row, prev stays 1, so the gap is huge and the result is false; an SQLite error also gives
     * false. For example, now 1000000 and prev 999800 give 200 < 240, so true.
     */
    fun isRecentCall(number: String): Boolean {
        val dbHelper = CallHistoryDbHelper(this)
        val db = dbHelper.readableDatabase
        val query = "SELECT timestamp FROM RecentCalls WHERE phone = ? ORDER BY timestamp DESC LIMIT 1"
        val recent = (System.currentTimeMillis() / 1000).toInt()
        var prev = 1
        try {
            val cursor = db.rawQuery(query, arrayOf(number))
            if ( cursor.count == 1 ) {
                cursor.moveToFirst()
                prev = cursor.getInt(cursor.getColumnIndex("timestamp"))
            }
            cursor.close()
            db.close()
        } catch (e: SQLiteException) {}
        return (recent - prev) < 240
    }

    /**
     * Queries PhoneLookup's filter URI, which matches numbers with the platform's own phone-number
     * comparison. Any row counts as a contact, and a null cursor counts as none. cursor.use closes
     * the cursor even on the early return.
     */
    fun isContact(context: Context, phoneNumber: String): Boolean {
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber))
        val projection = arrayOf(
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.DISPLAY_NAME)
        val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return false
        cursor.use {
            if (it.moveToFirst()) {
                return true
            }
        }
        return false
    }

    /**
     * Runs the lookup chain for one call. Each branch ends with exactly one respondToCall built
     * from allowResponse or rejectResponse, except that alertIfEnabled may already have allowed
     * the call.
     */
    override fun onScreenCall(details: Call.Details) {

        callStartTime = System.currentTimeMillis()
        // This is reset first; otherwise an allow from the previous call would turn this call's
        // rejections into allows.
        answered = false

        settings = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // Update scheduling is requested on every screened call.
        val appBootstrap = AppBootstrap(this)
        appBootstrap.scheduleUpdates()

        // callDirection exists only from Q, so below Q outgoing calls go through the full chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            details.callDirection == Call.Details.DIRECTION_OUTGOING) {
            respondToCall(details, allowResponse())
            return
        }

        // A null handle (a withheld number) throws here, and that case is marked with the sentinel
        // "hidden".
        var number: String = try {
            details.handle.schemeSpecificPart
        } catch (e: NullPointerException) {
            "hidden"
        } catch (e: IllegalStateException) {
            "hidden"
        }

        // "disable" holds a millisecond deadline. Before it passes, every call is allowed unless
        // hybridMode is on; with hybridMode, forcedMode = 1 makes alertIfEnabled allow any call
        // whose category is not "undef".
        val disableUntil = settings?.getLong("disable", 0L)
        if (disableUntil != null && disableUntil > System.currentTimeMillis() ) {
            if ( settings == null || !settings!!.getBoolean("hybridMode", false) ) {
                respondToCall(details, allowResponse())
                return
            } else {
                forcedMode = 1
            }
        }

        // blockHiddenSet defaults to true. The category given to alertIfEnabled is the hiddenNum
        // string, never "undef", so passive or forced mode can still turn the reject into an
        // allow.
        if ( number == "hidden" ) {
            if (settings == null || settings!!.getBoolean("blockHiddenSet", true)) {
                val num2save = CallRecord(getString(R.string.hiddenNum), "", "", "1", "1000")
                notifyBlocked(num2save)
                logCall(num2save, 0)
                alertIfEnabled(details, getString(R.string.hiddenNum), 1, "")
                respondToCall(details, rejectResponse())
            } else {
                val num2save = CallRecord(getString(R.string.hiddenNum), "", "", "5", "5000")
                logCall(num2save, 0)
                alertIfEnabled(details, getString(R.string.hiddenNum), 1, "")
                respondToCall(details, allowResponse())
            }
            return
        }

        val countryCode = getString(R.string.defaultCountryIso)
        // Formats to E.164 using the app's default country. If that returns null, only the digits
        // are kept: "(555) 123" becomes "555123".
        val formatted = PhoneNumberUtils.formatNumberToE164(number, countryCode)
        number = formatted ?: number.filter { it.isDigit() }

        // Fewer than two characters are allowed without logging or any lookup.
        if ( number.length < 2 ) {
            respondToCall(details, allowResponse())
            return
        }

        var finalRecord = CallRecord(number, "", "", "0", "0")
        // kind 1 is the black list; any other positive kind is treated as the white list, and 0 or
        // below falls through.
        val listMatch = BwListStore(applicationContext).match(applicationContext,  number,  true )
        val mode = listMatch.kind
        val listName = listMatch.listName

        when {
            mode > 0 -> {
                if ( mode == 1 ) {                      //black list
                    // A repeat within 240 seconds is logged with the bare record (type "0", no
                    // label), and the block notification is skipped. The call is still rejected.
                    if (!isRecentCall(number)) {
                        finalRecord.label = listName
                        finalRecord.type = "1"
                        finalRecord.typeData = "1091"
                        notifyBlocked(finalRecord)
                        logCall(finalRecord, 0)
                    } else {
                        logCall(finalRecord, 1)
                    }
                    val category = getString(R.string.sRecentBlackList)
                    alertIfEnabled(details, category, 1, listName)
                    respondToCall(details, rejectResponse())
                    return
                } else {                                //white list
                    if (!isRecentCall(number)) {
                        finalRecord.label = listName
                        finalRecord.type = "5"
                        finalRecord.typeData = "5091"
                        logCall(finalRecord, 0)
                    } else {
                        logCall(finalRecord, 1)
                    }
                    val category = getString(R.string.sRecentWhiteList)
                    alertIfEnabled(details, category, 5, listName)
                    respondToCall(details, allowResponse())
                    return
                }
            }
            else -> {
            }
        }

        // When settings is null, notifyIfBlocking falls back to false, unlike the true default
        // used when the key is missing.
        val ignoreContacts = settings?.getBoolean("ignoreContacts", false) ?: false
        val expectContacts = settings?.getBoolean("expectContacts", false) ?: false
        val hideContacts = settings?.getBoolean("hideContacts", false) ?: false
        val notifyIfBlocking = settings?.getBoolean("notifyIfBlocking", true) ?: false

        // expectContacts takes priority over ignoreContacts. Both need READ_CONTACTS; without it
        // the call moves on to the number lookups.
        if ( expectContacts  &&
            ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
            // In expectContacts mode a contact is allowed and, unless hideContacts is set, logged
            // as special type "4". Every non-contact is rejected and logged as type "2".
            if ( isContact(applicationContext, finalRecord.number) ) {
                if ( !hideContacts ) {
                    logSpecialCall(finalRecord, 5)
                }
                respondToCall(details, allowResponse())
                return
            } else {
                if ( notifyIfBlocking ) {
                    CallNotifier(applicationContext, 2).notifyNumberWithText(
                        finalRecord.number, getString(R.string.sBlockAllExpectContacts) )
                }
                logSpecialCall(finalRecord, 1)
                respondToCall(details, rejectResponse())
                return
            }

        } else if ( ignoreContacts  &&
            ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
            // ignoreContacts allows contacts and logs them as type "6". Non-contacts go on to the
            // number lookups.
            if ( isContact(applicationContext, finalRecord.number) ) {
                if ( !hideContacts ) {
                    finalRecord.label = ""
                    finalRecord.type = "6"
                    finalRecord.typeData = "6091"
                    logCall(finalRecord, 0)
                }
                respondToCall(details, allowResponse())
                return
            }
        }


        val isSubscribed = settings?.getBoolean("isSubscribed", false) ?: false
        val onlineMode = settings?.getBoolean("onlineMode", true) ?: true
        val filePath = applicationContext.filesDir

        finalRecord = CallRecord(number, "", "", "0", "0")

        // The online lookup runs only for subscribers with onlineMode on (the default). The
        // request carries the number without '+', the stored key and, when clOnline is set, the
        // custom list name.
        if ( isSubscribed && onlineMode ) {
            val number10num = if ( number.startsWith("+") ) number.substring(1) else number
            val keyField =
                applicationContext.getSharedPreferences("Security", Context.MODE_PRIVATE)
                    ?.getString("key", "") ?: ""
            val listName =
                applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                    ?.getString("clName", "") ?: ""
            val useList =
                applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                    ?.getBoolean("clOnline", false)
            val url = if (listName != "" && useList == true) {
                URL(
                    "https://service.example/int-api/" + number10num +"?id=" + keyField + "&list=" + listName
                )
            } else {
                URL("https://service.example/int-api/" + number10num +"?id=" + keyField)
            }

            val request = Request.Builder()
                .url(url)
                .build()

            // A 10 MiB OkHttp disk cache lives under cacheDir/http. callTimeout caps the whole
            // request at 600 ms.
            val cache = Cache(File(applicationContext.cacheDir, "http"), 10L * 1024 * 1024)
            val client = OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(600, TimeUnit.MILLISECONDS)
                .writeTimeout(600, TimeUnit.MILLISECONDS)
                .readTimeout(600, TimeUnit.MILLISECONDS)
                .callTimeout(600, TimeUnit.MILLISECONDS)
                .build()

            Log.d("Callfilter__","HTTP client start")
            var httpRequestSuccess = false
            var httpAnswer = "0"
            try {
                // The thread policy is relaxed so that StrictMode does not flag the blocking
                // execute() on this thread.
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build() )
                val response = client.newCall(request).execute()
                val httpCode = response.code
                val body = response.body
                httpAnswer = body?.string() ?: "0"
                Log.d("Callfilter__","HTTP client: " + httpCode + ", " + httpAnswer)
                if ( httpCode == 200 ) {
                    httpRequestSuccess = true
                }
            } catch (e: UnknownHostException) {
                Log.d("CallFilter", "not OK! UnknownHostException")
            } catch (e: ConnectException) {
                Log.d("CallFilter", "not OK! ConnectException")
            } catch (e: IOException) {
                Log.d("CallFilter", "not OK! IOException")
            } catch (e: Exception) {
                Log.d("CallFilter", "not OK! Exception")
            }
            // A non-200 reply or any exception becomes "-1", which leaves the record unresolved. A
            // "0" body is kept only after a 200 reply.
            httpAnswer = if ( httpRequestSuccess ) { httpAnswer } else { "-1" }

            // The body's first character sets the type ('1' or "5"), and its third becomes the
            // category digit. For example, "1x3" gives type "1", typeData "193" and category
            // sCat_3; "2x9" gives type "5", typeData "299" and the cloud_list label. The body
            // needs at least three characters.
            if ( httpAnswer != "0" && httpAnswer != "-1" ) {
                var typ = httpAnswer[0].toString()
                if ( typ != "1" ) typ = "5"
                val typeData = "" + httpAnswer[0] + "9" + httpAnswer[2]
                finalRecord = CallRecord(number, "", "", typ, typeData, "")
                if ( httpAnswer[2] == '9' ) {
                    finalRecord.label = getString(R.string.cloud_list)
                }
                finalRecord.resolved = true
            } else if ( httpAnswer == "0") {
                finalRecord.resolved = true
                finalRecord.typeData = "090"
            }
        }

        // The record is still unresolved when the online lookup was off or failed.
        if ( !finalRecord.resolved ) {
            val clSync = settings?.getBoolean("clOffline", false) ?: false
            if ( clSync ) {
                val clName = settings?.getString("clName", "") ?: ""
                if ( clName != "" ) {
                    val timeStamp = System.currentTimeMillis()
                    var number10num = number
                    var recordFromUser = CallRecord(number, "", "", "0", "0")

                    try {
                        // Each line of clName.txt is a number prefix, and the same line of the
                        // index file starts with its code. For example, the line "1555" matches
                        // "15551234567". Code '1' or '2' means block, '3' or '4' means allow, '6'
                        // or '7' ends the scan with no match, and any other code keeps scanning.
                        // An IOException leaves the type at "0".
                        val file = File("$filePath/", "$clName.txt")
                        number10num = number10num.filter { it.isDigit() }
                        val fileIndex = File("$filePath/", "${clName}_index.txt")
                        val numbersFile = file.readLines()
                        // Caches the number's leading digits for each prefix length so that take()
                        // runs once per length.
                        val prefixes: MutableMap<Int, String> = mutableMapOf()
                        var i = 0
                        // each list line is a number prefix; the index file holds one code char per line
                        for (num in numbersFile) {
                            val l = num.count()
                            if ( !prefixes.containsKey(l) ) {
                                prefixes[l] = number10num.take(l)
                            }
                            if (num == prefixes[l] && num != "") {
                                // The index file is read again on every match; its lines must line
                                // up one-to-one with the list file.
                                val varByte = fileIndex.readLines(Charsets.UTF_8)[i][0]
                                if ( varByte == '1' || varByte == '2' ) {
                                    val listName = applicationContext.getString(R.string.cloud_list)
                                    recordFromUser = CallRecord(number, "", "$listName", "1", "1091")
                                    break
                                }
                                if ( varByte == '3' || varByte == '4' ) {
                                    val listName = applicationContext.getString(R.string.cloud_list)
                                    recordFromUser = CallRecord(number, "", "$listName", "5", "5091")
                                    break
                                }
                                if ( varByte == '6' || varByte == '7' ) {
                                    break
                                }
                            }
                            i++
                        }

                    } catch (e: IOException) {}

                    finalRecord = recordFromUser
                }
            }

            // Still type "0", either after the custom list or because clOffline or clName were
            // unset: the cache and prefix files decide.
            if ( finalRecord.type == "0" ) {
                finalRecord = lookupNumber(number)
            }
        }

        // DECISION ENGINE

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if ( details.callDirection == Call.Details.DIRECTION_INCOMING ) {
                if ( !isRecentCall(number) ) {
                    // Dispatchers.Main posts the block rather than running it inline, so the
                    // database write happens after this code moves on.
                    CoroutineScope(Dispatchers.Main).launch {
                        logCall(finalRecord, 0)
                    }

                    // Only type "1" is rejected; every other type, including "0", is allowed. The
                    // category comes from the last typeData digit, for example "103" gives sCat_3.
                    if ( finalRecord.type == "1" ) {
                        CoroutineScope(Dispatchers.Main).launch {
                            notifyBlocked(finalRecord)
                            // The follow-up job is scheduled only for first-time blocked calls,
                            // not for repeats within 240 seconds.
                            scheduleBlockNotification(number)
                        }
                        val category = getCategoryName(finalRecord.typeData.takeLast(1))
                        alertIfEnabled(details, category, 1, "")
                        respondToCall(details, rejectResponse())
                    } else {
                        val category = getCategoryName(finalRecord.typeData.takeLast(1))
                        alertIfEnabled(details, category, 5, "")
                        respondToCall(details, allowResponse())
                    }

                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        logCall(finalRecord, 1)
                    }

                    // A repeat within 240 seconds still gets the same reject or allow, but without
                    // the notification or the job.
                    if ( finalRecord.type == "1" ) {
                        respondToCall(details, rejectResponse())
                    } else {
                        // This thread is blocked for 2000 ms before the alert and the allow.
                        Thread.sleep(2000L)
                        val category = getCategoryName(finalRecord.typeData.takeLast(1))
                        alertIfEnabled(details, category, 5, "")
                        respondToCall(details, allowResponse())
                    }
                }
            }
        } else {  // Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            // Below Q the direction cannot be read, so the same decision runs for every call that
            // reaches this point.
            if ( !isRecentCall(number) ) {
                CoroutineScope(Dispatchers.Main).launch {
                    logCall(finalRecord, 0)
                }

                if ( finalRecord.type == "1" ) {
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyBlocked(finalRecord)
                        scheduleBlockNotification(number)
                    }
                    val category = getCategoryName( finalRecord.typeData.takeLast(1) )
                    alertIfEnabled(details, category, 1, "")
                    respondToCall(details, rejectResponse())
                } else {
                    val category = getCategoryName( finalRecord.typeData.takeLast(1) )
                    alertIfEnabled(details, category, 5, "")
                    respondToCall(details, allowResponse())
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    logCall(finalRecord, 1)
                }

                if ( finalRecord.type == "1" ) {
                    respondToCall(details, rejectResponse())
                } else {
                    Thread.sleep(2000L)
                    val category = getCategoryName( finalRecord.typeData.takeLast(1) )
                    alertIfEnabled(details, category, 5, "")
                    respondToCall(details, allowResponse())
                }
            }
        }
    }

    /**
     * Returning false means onRebind is never requested for later binds.
     */
    override fun onUnbind(intent: Intent): Boolean {
        return false
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
