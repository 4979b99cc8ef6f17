/*
 * Checks LazyInitializer, which turns a kind number and one argument into a value on invoke,
 * together with ViewModelFactory's lookup of registered initializers. Kind 0 yields a view model
 * shared per owner, and kinds 1 to 7 build, pack, pass through or read values. One test drives
 * MainActivity's navigation items to find each fragment's view model in its store.
 */
package androidx.lifecycle

import android.os.Looper.getMainLooper
import android.view.View
import androidx.lifecycle.viewmodel.CreationExtras
import callfilter.app.MainActivity
import callfilter.app.R
import java.math.BigInteger
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.Connection
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recent.RecentViewModel
import settings.SettingsViewModel
import status.StatusViewModel
import storage.Storage
import storage.StorageConfig
import stubserver.StubHttpsServer
import versioning.Version
import viewmodel.InitializerEntry
import viewmodel.ViewModelFactory

@RunWith(RobolectricTestRunner::class)
class LazyInitializerTest {
    /**
     * Both entries register the same class, and reflection gives each one an initializer returning
     * its own instance. The provider returns vms[1], from the later entry, and a class with no
     * entry throws IllegalArgumentException.
     */
    @Test fun factoryLastMatchWinsUnregisteredThrows() {
        val vms = listOf(SavedStateHandlesViewModel(), SavedStateHandlesViewModel())
        val entries = vms.map { vm -> InitializerEntry(SavedStateHandlesViewModel::class.java).also {
            InitializerEntry::class.java.getField("initializer").apply { isAccessible = true }.set(it, { _: CreationExtras -> vm })
        } }
        val p = ViewModelProvider(ViewModelStore(), ViewModelFactory(*entries.toTypedArray()))
        assertSame(vms[1], p.get(SavedStateHandlesViewModel::class.java))
        assertThrows(IllegalArgumentException::class.java) { p.get(StatusViewModel::class.java) }
    }

    @Test fun kind0GivesOwnersSavedStateModel() {
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        val vm = LazyInitializer(0, owner).invoke()
        assertTrue(vm is SavedStateHandlesViewModel)
        // A second initializer for the same owner returns the same instance, so the model is
        // shared per owner rather than rebuilt.
        assertSame(vm, LazyInitializer(0, owner).invoke())
    }

    @Test fun fragmentsGetTheirViewModels() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((nav, cls) in listOf(R.id.navStatus to StatusViewModel::class.java,
                R.id.navRecent to RecentViewModel::class.java, R.id.navSettings to SettingsViewModel::class.java)) {
            act.findViewById<View>(nav).performClick()
            // Idling the main looper lets the fragment transaction started by the click finish
            // before the store is read.
            shadowOf(getMainLooper()).idle()
            val keys = act.supportFragmentManager.findFragmentById(R.id.container)!!.viewModelStore.keys()
            // The default provider key ends with a colon and the class name, so the suffix match
            // finds the view model.
            assertTrue(keys.any { it.endsWith(":" + cls.name) })
        }
    }

    @Test fun kinds1to6() {
        val ctx = RuntimeEnvironment.getApplication()
        val s = LazyInitializer(1, StorageConfig(ctx, "o")).invoke() as Storage
        assertTrue(s.context === ctx && s.options == "o")
        // Version(1, 2, 3) packs as 1·2^64 + 2·2^32 + 3, major above bit 64, minor in bits 32 to
        // 63, patch below.
        assertEquals(BigInteger.ONE.shiftLeft(64).or(BigInteger.valueOf((2L shl 32) or 3)), LazyInitializer(2, Version(1, 2, 3)).invoke())
        val e = Thread.State.values()
        // Kinds 3, 4 and 5 return their argument itself, checked by identity.
        assertSame(e, LazyInitializer(3, e).invoke())
        assertSame(ctx, LazyInitializer(4, ctx).invoke())
        val list = listOf("c")
        assertSame(list, LazyInitializer(5, list).invoke())
        assertSame(list, LazyInitializer(6, { list }).invoke())
        val fail: () -> Any? = { throw SSLPeerUnverifiedException("x") }
        // Kind 6 calls the function and returns its value, or an empty list when it throws
        // SSLPeerUnverifiedException.
        assertEquals(emptyList<Any>(), LazyInitializer(6, fail).invoke())
    }

    @Test fun kind7ReadsHandshake() {
        StubHttpsServer.ensureStarted()
        var conn: Connection? = null
        // A network interceptor sees the live connection, whereas an application interceptor's
        // chain would report null.
        OkHttpClient.Builder().addNetworkInterceptor { conn = it.connection(); it.proceed(it.request()) }.build()
            .newCall(Request.Builder().url("https://service.example/int-api/1").build()).execute().close()
        // Kind 7 reads the peer certificates from the captured connection's handshake; the first
        // is the stub server's.
        val certs = LazyInitializer(7, conn).invoke() as List<*>
        assertEquals("CN=stub.test", (certs[0] as X509Certificate).subjectX500Principal.name)
    }
}
