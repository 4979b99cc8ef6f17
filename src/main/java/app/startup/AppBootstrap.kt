/*
 * Wraps an Android Context and builds app startup helpers on it: it assembles the dependency graph
 * in buildComponent, reads preferences, checks whether a binder caller is an instant app, probes a
 * fixed list of API hosts with HEAD requests, and schedules periodic background updates through
 * both JobScheduler and AlarmManager. Most instance methods read the nullable context field, and
 * several force-unwrap it, so a context must be set before they are called. The companion's
 * subscribeToDbUpdates starts a topic subscription, a database update coroutine when a context is
 * set, and four DNS refresh coroutines, and it waits for none of them.
 */
package app.startup

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Binder
import android.os.Build
import android.os.StrictMode
import android.util.Log

import androidx.appcompat.app.n0_2
import androidx.fragment.app.n_2

import b2.DbUpdateBlock
import b2.ResolveDnsBlock

import c3.CallerChecks

import callfilter.app.receivers.UpdateReceiver
import callfilter.app.services.AutoUpdateService

import com.google.android.gms.internal.measurement.i3_2
import com.google.firebase.messaging.FirebaseMessaging

import g2.AppComponent
import g2.AppConfig
import g2.ProviderFactory

import h2.ModuleFactory

import i2.Providers

import j6.ScopeFactory

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request

import k2.RepositoryFactory

import l3.AnalyticsInit
import l3.AnalyticsInstance

import m0.BuilderTweaks
import m2.DispatcherConfig

import n5.ArgChecks
import n5.VersionChecks

import o2.AppDispatchers
import s1.RecentBinding
import u1.JobExtras

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds one nullable context that all instance members share. After the no-argument constructor,
 * methods such as isCallerInstantApp and getApplicationInfo2 throw NullPointerException until the
 * public field is assigned.
 */
class AppBootstrap {
    /**
     * Exposed as a plain Java field so Java callers can read and assign it directly.
     */
    @JvmField
    var context: Context? = null

    constructor(context: Context?) {
        this.context = context
    }

    /**
     * Runs ArgChecks.notNull on the context before storing it, unlike the nullable-context
     * constructor above.
     */
    constructor(context: Context, mode: Int) {
        ArgChecks.notNull(context)
        this.context = context
    }

    constructor()

    /**
     * Reads the split-install preference set under a lock on the class object, so concurrent
     * readers are serialized. A missing key, a null stored set or any exception, including the one
     * from a null context, all yield a new empty HashSet.
     */
    val modulesToUninstallIfEmulated: Set<String>
        get() {
            synchronized(AppBootstrap::class.java) {
                return try {
                    context!!.getSharedPreferences("playcore_split_install_internal", 0)
                        .getStringSet("modules_to_uninstall_if_emulated", HashSet<String>()) ?: HashSet<String>()
                } catch (e: Exception) {
                    HashSet<String>()
                }
            }
        }

    /**
     * Each access looks the instance up again and passes it to ensureInitialized before returning
     * it.
     */
    val analyticsInstance: AnalyticsInstance
        get() {
            val instance = AnalyticsInit.obtain(context, null, null).instance
            AnalyticsInit.ensureInitialized(instance)
            return instance
        }

    /**
     * Wires the graph by hand, and each factory takes providers created by earlier statements, so
     * the statements must keep their order. The runtime provider comes last because it needs
     * defaultFactory, binding and initFactory, which in turn need every earlier provider. The
     * method throws IllegalStateException when no context is set.
     */
    fun buildComponent(): AppComponent {
        val context = this.context ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val component = AppComponent()
        component.executorProvider = Providers.provide(AppConfig.executorFactory)
        val contextFactory = n_2(context)
        component.contextFactory = contextFactory
        val executor = AppDispatchers.executor
        val scheduler = AppDispatchers.scheduler
        val creationFactory = ModuleFactory(contextFactory, executor, scheduler, 0)
        component.registryProvider = Providers.provide(i3_2(contextFactory, 16, creationFactory))
        // This reads back the same contextFactory object stored above, so every factory below
        // shares one instance.
        val sharedContextFactory = component.contextFactory
        component.moduleFactory = ModuleFactory(sharedContextFactory, DispatcherConfig.scheduler, DispatcherConfig.executor, 1)
        val packageProvider = Providers.provide(n0_2(15, sharedContextFactory))
        // The store provider is created once and then reused for the repository, both later
        // factories and three of the binding's fields.
        val storeProvider = Providers.provide(
            ProviderFactory(executor, scheduler, DispatcherConfig.fallbackScheduler, component.moduleFactory, packageProvider, 2)
        )
        component.storeProvider = storeProvider
        val scopeFactory = ScopeFactory(13, executor)
        val repoContextFactory = component.contextFactory
        val repository = RepositoryFactory(repoContextFactory, storeProvider, scopeFactory, scheduler, 0)
        val executorProvider = component.executorProvider
        val registryProvider = component.registryProvider
        val defaultFactory = ProviderFactory(executorProvider, registryProvider, repository, storeProvider, storeProvider, 1)
        // The binding is filled field by field, and all nine of its fields are set from values
        // built above before the runtime factory receives it.
        val binding = RecentBinding()
        binding.contextFactory = repoContextFactory
        binding.registryProvider = registryProvider
        binding.storeProvider = storeProvider
        binding.repository = repository
        binding.executorProvider = executorProvider
        binding.clientStoreProvider = storeProvider
        binding.executor = executor
        binding.scheduler = scheduler
        binding.guardProvider = storeProvider
        val initFactory = RepositoryFactory(executorProvider, storeProvider, repository, storeProvider, 1)
        component.runtimeProvider = Providers.provide(ProviderFactory(executor, scheduler, defaultFactory, binding, initFactory, 0))
        return component
    }

    /**
     * When the caller is this process, CallerChecks decides using this object's context. For other
     * callers on API 26 and higher, the calling uid is mapped to a package name and the
     * PackageManager is asked about it. Below API 26, or when the uid has no name, the result is
     * false.
     */
    fun isCallerInstantApp(): Boolean {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return CallerChecks.isInstantApp(context)
        }
        if (VersionChecks.atLeastApi26()) {
            val nameForUid = context!!.getPackageManager().getNameForUid(Binder.getCallingUid())
            if (nameForUid != null) {
                return context!!.getPackageManager().isInstantApp(nameForUid)
            }
        }
        return false
    }

    /**
     * A missing context or a missing key both read as not subscribed; mode 0 opens the Settings
     * file privately.
     */
    fun isSubscribed(): Boolean {
        var sharedPreferences = if (this.context != null) this.context!!.getSharedPreferences("Settings", 0) else null
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("isSubscribed", false)
        }
        return false
    }

    /**
     * The coroutine runs on Dispatchers.IO in a new scope that nothing keeps, so the caller can
     * neither await nor cancel it. The three names reach ResolveDnsBlock in a different order from
     * the one they arrive in.
     */
    fun refreshDnsRecord(hostName: String, dateName: String, ipName: String) {
        CoroutineScope(Dispatchers.IO).launch(block = ResolveDnsBlock(this, dateName, ipName, hostName))
    }

    /**
     * Returns the first API host that answers a HEAD request for [str] with 200,
     * or the default host if none does.
     */
    fun findWorkingApiHost(str: String): String {
        // This allows network calls on the current thread, because each probe below runs
        // synchronously through execute(). The relaxed policy stays on this thread after the
        // method returns.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        val context = this.context
        if (context != null) {
            // Builds a tag such as en-US from the default locale; an empty country gives en-
            // instead.
            var localeTag: String? = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()
            if (localeTag == null) {
                localeTag = "nn"
            }
            // The stored key and the locale tag are joined with two dashes into the client id that
            // the User-Agent carries.
            val key = context.getSharedPreferences("Security", 0)?.getString("key", "")
            val clientId = StringBuilder().append(key ?: "").append("--").append(localeTag).toString()
            var userAgent = "CallFilter " + "1201" + " " + clientId + " (" + android.os.Build.BRAND + " " + android.os.Build.MODEL + ", API " + Build.VERSION.SDK_INT + ")"
            // One 10 MiB (10,485,760-byte) disk cache under cacheDir/http is shared by every
            // client built in the loop.
            val httpCache = Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024)
            // Hosts are tried in list order and the first that answers 200 wins. An entry with an
            // explicit port and the same host without one count as separate candidates.
            var urlList = listOf("api3.app-host.example:61980", "api3.app-host.example", "api2.app-host.example:61980", "api2.app-host.example", "api.regional-host.example", "api.regional-host.example:61980")
            for (value in urlList) {
                val sURL = "https://" + value + str
                var request =
                    Request.Builder()
                    .method("HEAD", null)
                    .header("User-Agent", userAgent)
                    .url(sURL)
                    .build()
                // A new client is built for each host, with 1-second connect, write and read
                // timeouts and a 2-second limit on the whole call, so six failing hosts take about
                // 12 seconds at most.
                var mBuilder =
                    OkHttpClient.Builder().also {
                        it.cache(httpCache)
                        it.connectTimeout(1000L, TimeUnit.MILLISECONDS)
                        it.writeTimeout(1000L, TimeUnit.MILLISECONDS)
                        it.readTimeout(1000L, TimeUnit.MILLISECONDS)
                        it.callTimeout(2000L, TimeUnit.MILLISECONDS)
                    }
                var client = mBuilder.build()
                Log.d("CallFilter", "Trying " + value + "... " + sURL)
                // Each exception from the call is logged by kind and the loop then moves to the
                // next host, so no exception reaches the caller.
                try {
                    val call = client.newCall(request)
                    var response = call.execute()
                    var statusCode = response.code
                    // A null body is logged as 0.
                    var content: String = response.body?.string() ?: "0"
                    Log.d("Callfilter", "HTTP client: " + statusCode + ", " + content)
                    // Any other status also moves on to the next host.
                    if (statusCode == 200) {
                        return value
                    }
                } catch (e: UnknownHostException) {
                    Log.d("CallFilter", value + " not OK! UnknownHostException")
                } catch (e: ConnectException) {
                    Log.d("CallFilter", value + " not OK! ConnectException")
                } catch (e: IOException) {
                    Log.d("CallFilter", value + " not OK! IOException")
                } catch (e: Exception) {
                    Log.d("CallFilter", value + " not OK! Exception")
                }
            }
        }
        // Reached when the context is null or when no host answered 200; this value equals the
        // first list entry.
        return "api3.app-host.example:61980"
    }

    /**
     * Sets up two independent update triggers: a persisted periodic job, scheduled only when
     * absent, and an hourly repeating alarm that is set again on every call.
     */
    fun scheduleUpdates() {
        val context = this.context
        if (context != null) {
            var scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // The update job (id 89) is only scheduled when it is not pending yet
            var jobExists = false
            for (jobInfo in scheduler.allPendingJobs) {
                if (jobInfo.id == 89) {
                    jobExists = true
                    break
                }
            }
            if (!jobExists) {
                var sharedPreferences = if (context != null) context.getSharedPreferences("Settings", 0) else null
                // Subscribers use the stored updateTime in hours (default 1), and everyone else
                // gets a fixed 6 hours. For example, updateTime 3 gives 3 * 3600 * 1000 =
                // 10,800,000 ms, while a non-subscriber gets 21,600,000 ms.
                var updatePeriodMs: Long = (if (isSubscribed()) sharedPreferences?.getInt("updateTime", 1) ?: 1 else 6) * 3600 * 1000L
                var mJobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val componentName = ComponentName(context, AutoUpdateService::class.java)
                var mJobBuilder = JobInfo.Builder(89, componentName)
                // The job waits for any connection.
                mJobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                mJobBuilder.setPeriodic(updatePeriodMs)
                val sdkInt = Build.VERSION.SDK_INT
                // BuilderTweaks runs only on API 28 and higher, and JobExtras only on API 26 and
                // higher, both before the job is built.
                if (sdkInt >= Build.VERSION_CODES.P) {
                    BuilderTweaks.applyApi28(mJobBuilder)
                }
                // A persisted job survives device reboots, and the platform requires the
                // RECEIVE_BOOT_COMPLETED permission for it.
                mJobBuilder.setPersisted(true)
                if (sdkInt >= Build.VERSION_CODES.O) {
                    JobExtras.applyApi26(mJobBuilder)
                }
                // schedule() replaces any job with the same id, but the pending-job check above
                // already skips this call when such a job exists.
                mJobScheduler.schedule(mJobBuilder.build())
            }
        }
        UpdateReceiver()
        if (context != null) {
            var mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The fixed request code makes repeated calls resolve to the same PendingIntent, so the
            // alarm is replaced rather than duplicated.
            var pendingIntent = PendingIntent.getBroadcast(context, 6633, Intent(context, UpdateReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
            // The alarm first fires now and then every hour, independent of the job's period.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent)
        }
    }

    /**
     * Throws NameNotFoundException for an unknown package and NullPointerException when no context
     * is set; the flags pass through unchanged.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationInfo2(str: String, i: Int): ApplicationInfo {
        return this.context!!.getPackageManager().getApplicationInfo(str, i)
    }

    /**
     * Behaves the same as getApplicationInfo2, but returns package info.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo2(str: String, i: Int): PackageInfo {
        return this.context!!.getPackageManager().getPackageInfo(str, i)
    }

    companion object {
        /**
         * The DNS refreshes start even without a context, and each host is paired with its own
         * date and ip key names.
         */
        @JvmStatic
        fun subscribeToDbUpdates(bootstrap: AppBootstrap) {
            FirebaseMessaging.getInstance().subscribeToTopic("CallfilterDbUpdate")
            if (bootstrap.context != null) {
                CoroutineScope(Dispatchers.IO).launch(block = DbUpdateBlock(bootstrap))
            }
            bootstrap.refreshDnsRecord("app-host.example", "nsDate", "nsIp")
            bootstrap.refreshDnsRecord("api3.app-host.example", "nsApiDate", "nsApiIp")
            bootstrap.refreshDnsRecord("api2.app-host.example", "nsApi2Date", "nsApi2Ip")
            bootstrap.refreshDnsRecord("api.regional-host.example", "nsApiSkDate", "nsApiSkIp")
        }

        /**
         * Returns null when the app's own package cannot be found, when its manifest has no
         * meta-data, or when local_testing_dir is absent.
         */
        @JvmStatic
        fun getLocalTestingDir(context: Context): String? {
            val metaData: BaseBundle?
            try {
                // Without GET_META_DATA metaData would be null.
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
            } catch (e: PackageManager.NameNotFoundException) {
                return null
            }
            if (metaData == null) {
                return null
            }
            return metaData.getString("local_testing_dir")
        }
    }
}
