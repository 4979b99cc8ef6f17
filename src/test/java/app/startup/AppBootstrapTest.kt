/*
 * Checks AppBootstrap against Robolectric's application and shadows. Each test first sets package
 * manager, Binder or preference state and then reads the matching AppBootstrap answer, and all
 * tests share one bootstrap built on the same application object.
 */
package app.startup

import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.NameNotFoundException
import android.os.Bundle
import androidx.fragment.app.n_2
import l3.AnalyticsInit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class AppBootstrapTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val b = AppBootstrap(ctx)

    @Test fun buildComponentNeedsContext() {
        val c = b.buildComponent()
        assertSame(ctx, (c.contextFactory as n_2).value)
        assertNotNull(c.runtimeProvider)
        // A bootstrap made without a context cannot build the component and throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { AppBootstrap().buildComponent() }
    }

    /**
     * The analytics instance must be the very object AnalyticsInit.obtain returns for this context
     * with both other arguments null.
     */
    @Test fun analyticsInstanceFromStandIn() =
        assertSame(AnalyticsInit.obtain(ctx, null, null).instance, b.analyticsInstance)

    @Test fun packageManagerCalls() {
        val pm = shadowOf(ctx.packageManager)
        // This first check runs before the package o.p exists and is expected to give false.
        assertFalse(b.isCallerInstantApp())
        pm.installPackage(PackageInfo().apply {
            packageName = "o.p"; applicationInfo = ApplicationInfo().apply { packageName = "o.p"; privateFlags = 128 }
        })
        ShadowBinder.setCallingUid(4321)
        // Installing the package alone is not enough: uid 4321 has no package name yet, so the
        // answer stays false until setNameForUid links it to o.p.
        assertFalse(b.isCallerInstantApp())
        pm.setNameForUid(4321, "o.p")
        assertTrue(b.isCallerInstantApp())
        assertEquals("o.p", b.getApplicationInfo2("o.p", 0).packageName)
        assertEquals("o.p", b.getPackageInfo2("o.p", 0).packageName)
        // An unknown package name surfaces as NameNotFoundException rather than null.
        assertThrows(NameNotFoundException::class.java) { b.getPackageInfo2("x.y", 0) }
    }

    @Test fun localTestingDirAndModulePrefs() {
        assertNull(AppBootstrap.getLocalTestingDir(ctx))
        // A wrapper that reports another package name gets null, even though it wraps the same
        // application.
        assertNull(AppBootstrap.getLocalTestingDir(object : ContextWrapper(ctx) { override fun getPackageName() = "x.y" }))
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("local_testing_dir", "t") }
        assertEquals("t", AppBootstrap.getLocalTestingDir(ctx))
        // With nothing stored in the playcore_split_install_internal preferences the set is empty,
        // not null.
        assertEquals(emptySet<String>(), b.modulesToUninstallIfEmulated)
        ctx.getSharedPreferences("playcore_split_install_internal", 0).edit()
            .putStringSet("modules_to_uninstall_if_emulated", setOf("m")).commit()
        assertEquals(setOf("m"), b.modulesToUninstallIfEmulated)
    }
}
