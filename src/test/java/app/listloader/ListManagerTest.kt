/*
 * Exercises ListManager, whose constructor argument types or a leading kind number decide which
 * fields are filled and which methods apply. Each test builds instances through one of those forms
 * and checks the public fields primary, context, store and holder or the form's methods.
 * Robolectric supplies the application context, shadow permissions and a main looper that tests
 * idle by hand. Helpers at the top make interface proxies, no-op action modes and a polling wait
 * for Work results.
 */
package app.listloader

import actionmode.*
import analytics.*
import android.Manifest.permission.*
import android.animation.ValueAnimator
import android.os.*
import android.util.SparseArray
import android.view.*
import androidx.appcompat.app.n0_2
import androidx.appcompat.widget.AnimationEndListener
import androidx.emoji2.text.flatbuffer.*
import androidx.emoji2.text.EmojiTrieNode
import androidx.collection.*
import com.google.android.gms.internal.measurement.*
import components.ComponentDefaults
import java.io.File
import java.io.IOException
import java.util.zip.*
import java.lang.reflect.Proxy
import java.util.*
import java.util.concurrent.*
import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.core.internal.view.SupportMenu
import androidx.core.internal.view.SupportMenuItem
import androidx.core.util.Pools
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import playcore.*
import splitcompat.*
import stacktrace.StackTraceTrimmer
import taskutil.TaskResults
import tasks.Work

@RunWith(RobolectricTestRunner::class)
class ListManagerTest {
    private val ctx = getApplication()
    /**
     * Builds a dynamic proxy of interface T whose hashCode is 1 and whose equals is identity, so
     * proxies can sit in hash maps. Every other call passes its argument array to f and returns
     * f's result.
     */
    private inline fun <reified T> proxy(crossinline f: (Array<Any?>) -> Any?) = Proxy.newProxyInstance(javaClass.classLoader,
        arrayOf(T::class.java)) { p, m, a -> if (m.name == "hashCode") 1 else if (m.name == "equals") p === a[0] else f(a) } as T
    /**
     * A do-nothing ActionMode; each call returns a distinct instance, so wrappers can be told
     * apart.
     */
    private fun mode() = object : androidx.appcompat.view.ActionMode() {
        override fun setTitle(t: CharSequence?) {}
        override fun setTitle(r: Int) {}
        override fun setSubtitle(t: CharSequence?) {}
        override fun setSubtitle(r: Int) {}
        override fun setCustomView(v: View?) {}
        override fun invalidate() {}
        override fun finish() {}
        override fun getMenu() = null
        override fun getTitle() = null
        override fun getSubtitle() = null
        override fun getCustomView() = null
        override fun getMenuInflater() = null
    }
    private fun Work.done(): Any? {
        val t = completer.completionSource
        // Polls 201 times at most, sleeping 10 ms while incomplete, so the wait is about two
        // seconds. It then returns the exception if one is set, else the result, which is null
        // when the task never completed.
        for (i in 0..200) if (!t.complete) Thread.sleep(10)
        return t.exception ?: t.result
    }
    /**
     * The four public fields in one list, so layout tests compare them together.
     */
    private fun f(l: ListManager) = listOf(l.primary, l.context, l.store, l.holder)

    @Test
    fun serialQueue() {
        val ex = Executors.newFixedThreadPool(3)
        val q = ListManager(ex, 21)
        val order = Collections.synchronizedList(mutableListOf<Int>())
        // w1 sleeps 50 ms before recording, so on a three-thread pool only serial running keeps 1
        // ahead of 3.
        val w1 = q.enqueue { Thread.sleep(50); order += 1; "a" }
        val w2 = q.enqueue { throw IOException() }
        val w3 = q.enqueueChained { order += 3; TaskResults.completed("c") }
        // w3 gets "c" from the Work its block returns, w2's IOException is kept as its outcome
        // without stopping w3, and order [1, 3] shows the jobs ran one after another.
        assertEquals(listOf("c", "a", true, listOf(1, 3)), listOf(w3.done(), w1.done(), w2.done() is IOException, order))
        ex.shutdown()
    }

    @Test
    fun actionModeAdapter() {
        val c = mutableListOf<Array<Any?>>()
        // The callback proxy records each call's arguments in c and returns true, so c[0] to c[4]
        // are create, prepare, item click, destroy and the second create.
        val lm = ListManager(SimpleArrayMap<Any, Any>(), proxy<ActionMode.Callback> { c += it; true }, ctx, ArrayList<Any>())
        val (m1, m2) = mode() to mode()
        val (n1, n2) = proxy<SupportMenu> {} to proxy<SupportMenu> {}
        assertTrue(lm.onCreateActionMode(m1, n1) && lm.onPrepareActionMode(m1, n1) && lm.onActionItemClicked(m1, proxy<SupportMenuItem> {}))
        lm.onDestroyActionMode(m1)
        lm.onCreateActionMode(m2, n2)
        // The callback sees an ActionModeWrapper around m1, not m1 itself.
        assertSame(m1, (c[0][0] as ActionModeWrapper).wrappedMode)
        // The same wrapper serves all four m1 calls, destroy included, while m2 gets a new one;
        // the clicked item arrives as a MenuItemWrapperICS.
        assertTrue((1..3).all { c[it][0] === c[0][0] } && c[4][0] !== c[0][0] && c[2][1] is MenuItemWrapperICS)
        // Menu n1 is wrapped once and reused from create to prepare; n2 gets its own
        // MenuWrapperICS.
        assertTrue(c[1][1] === c[0][1] && c[0][1] is MenuWrapperICS && c[4][1] !== c[0][1])
    }

    @Test
    fun processZipAndThrowableChain() {
        val apk = File(ctx.filesDir, "s.apk")
        // Each entry's content equals its name, so an extracted file's text tells which entry it
        // came from.
        ZipOutputStream(apk.outputStream()).use { z -> listOf("a/x.so", "b").forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()) } }
        val ex = SplitExtractor()
        val split = SplitFile(apk)
        // Only a/x.so is in the requested set, so b stays unextracted; results are keyed by the
        // split in ex.extracted.
        ListManager(ex, split, null, null).processZip(null, hashSetOf(ZipEntry("a/x.so")))
        assertEquals(listOf("a/x.so"), ex.extracted[split]!!.map { it.readText() })
        val e = IOException("out", IllegalStateException("in"))
        // 2000 frames go in, and the trimmed copy in store keeps 1024 of them.
        e.stackTrace = Array(2000) { StackTraceElement("C", "m", null, it) }
        val t = ListManager(e, StackTraceTrimmer())
        val n = t.holder as ListManager
        // The message lands in primary and the class name in context, and the cause becomes a
        // nested ListManager in holder whose own holder is null, ending the chain.
        assertEquals(listOf("out", "java.io.IOException", 1024, "in", "java.lang.IllegalStateException", null),
            listOf(t.primary, t.context, (t.store as Array<*>).size, n.primary, n.context, n.holder))
    }

    @Test
    fun emojiMetadataIndex() {
        val b = FlatBufferBuilder(64)
        fun item(id: Int, vararg cp: Int) = MetadataItem.createMetadataItem(b, id, false, 0, 0, 0, 0,
            MetadataItem.createCodepointsVector(b, cp))
        // Two items: id 0x1F600 with codepoints 0x1F1E9 0x1F1EA, and id 0x41 with codepoint
        // 0x2764.
        val items = intArrayOf(item(0x1F600, 0x1F1E9, 0x1F1EA), item(0x41, 0x2764))
        MetadataList.finishMetadataListBuffer(b, MetadataList.createMetadataList(b, 1, MetadataList.createListVector(b, items), 0))
        val lm = ListManager(null, flatbuffer.MetadataList(b.dataBuffer()))
        // context holds each item id as UTF-16 in list order, a surrogate pair then 'A', followed
        // by one zero char.
        assertArrayEquals(Character.toChars(0x1F600) + charArrayOf('A', 0.toChar()), lm.context as CharArray)
        val root = (lm.store as EmojiTrieNode).children
        // The trie is keyed by codepoint: the 0x1F1E9 node is only a prefix with no item, its
        // 0x1F1EA child holds item 0, and 0x2764 holds item 1.
        assertEquals(listOf(null, 0, 1), listOf(root[0x1F1E9].item, root[0x1F1E9].children[0x1F1EA].item.index, root[0x2764].item.index))
    }

    @Test
    fun animationsAndUpdates() {
        val lm = ListManager(16)
        val a = ValueAnimator.ofFloat(0f, 1f)
        val b = ValueAnimator.ofFloat(0f, 1f)
        lm.trackAnimation(intArrayOf(1), a)
        lm.trackAnimation(intArrayOf(2), b)
        lm.store = b
        // Ending a, which is not the current animator in store, leaves store on b.
        a.start(); a.end()
        assertSame(b, lm.store)
        b.start(); b.end()
        // Ending b clears store, yet both animations stay in primary.
        assertEquals(listOf(null, 2), listOf(lm.store, (lm.primary as List<*>).size))
        val got = mutableListOf<Int>()
        // scheduleUpdate posts through the main-looper handler, so nothing arrives until the
        // looper idles, then the listener gets 250 once.
        ListManager(StateNotifier(Handler(Looper.getMainLooper())), StateListener { got += it }, null, null).scheduleUpdate(250)
        assertTrue(got.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(250), got)
    }

    @Test
    fun reportModels() {
        val i = ListManager("u", "lib", 1L, 2L).buildInfo()
        val o = ListManager("b", "v", true, 3).buildDeviceInfo()
        // Constructor order differs from the fields: uuid, name, baseAddress, size for buildInfo,
        // and buildVersion, version, jailbroken, platform for buildDeviceInfo.
        assertEquals(listOf(1L, 2L, "lib", "u", 3, "v", "b", true),
            listOf(i.baseAddress, i.size, i.name, i.uuid, o.platform, o.version, o.buildVersion, o.jailbroken))
        val none = ListManager(null as Any?, null, null, null)
        // uuid is not listed as required, and the missing names keep a fixed order.
        assertEquals("Missing required properties: baseAddress size name",
            assertThrows(IllegalStateException::class.java) { none.buildInfo() }.message)
        assertEquals("Missing required properties: platform version buildVersion jailbroken",
            assertThrows(IllegalStateException::class.java) { none.buildDeviceInfo() }.message)
    }

    @Test
    fun permissionChecksAreCached() {
        fun check(l: ListManager) = listOf(l.hasNetworkStatePermission(ctx), l.hasWakeLockPermission(ctx))
        val lm = ListManager(22)
        val first = check(lm)
        val perms = arrayOf(ACCESS_NETWORK_STATE, WAKE_LOCK)
        // Flips both permissions relative to the first answers, whichever way they started.
        if (first[0]) shadowOf(ctx).denyPermissions(*perms) else shadowOf(ctx).grantPermissions(*perms)
        assertEquals(first, check(lm))
        // The first instance keeps its earlier answers, so results are cached per instance, while
        // a fresh ListManager(22) sees the flipped grants.
        assertEquals(first.map { !it }, check(ListManager(22)))
    }

    @Test
    fun scriptScopes() {
        // Kind 13 builds a root scope in store, a child scope in context and an n0_2 holder whose
        // map n binds "internal.platform".
        val s = ListManager(13)
        val root = s.store as ListManager
        val child = s.context as ListManager
        assertTrue(child.lookup("require") is ga && (s.holder as n0_2).n["internal.platform"] === b1_2.a)
        child.defineLocal("x", g_2(1.0))
        // defineLocal binds in the child only; the root does not see x.
        assertTrue(child.isDefined("x") && !root.isDefined("x"))
        child.setValue("runtime.counter", g_2(2.0))
        assertEquals(2.0, (root.lookup("runtime.counter") as g_2).value, 0.0)
        // setValue from the child lands in the root scope, not in the child's own store map.
        assertFalse((child.store as Map<*, *>).containsKey("runtime.counter"))
        (child.holder as HashMap<String, Any>)["ro"] = 0
        child.setValue("ro", g_2(1.0)); child.defineLocal("x", null)
        assertFalse(child.isDefined("ro") || child.isDefined("x"))
        assertEquals("no is not defined", assertThrows(IllegalArgumentException::class.java) { child.lookup("no") }.message)
        val g = child.createChildScope()
        // The new scope's primary is its parent, child, and its context is shared with s.primary.
        assertTrue(g.primary === child && g.context === s.primary)
        val v = g_2(5.0)
        // evaluate of m_2 binds y to v and returns v, and o_2("y") then looks it up.
        assertTrue(g.evaluate(m_2("y", v)) === v && g.evaluate(o_2("y")) === v)
        val ret = f_2(v)
        val block = d_2().apply { items[2] = m_2("w", v); items[1] = ret; items[0] = m_2("z", v) }
        // Items run from index 0, and ret at index 1 ends the block, so z is bound, w at index 2
        // is not, and ret is returned.
        assertTrue(g.evaluateBlock(block) === ret && g.isDefined("z") && !g.isDefined("w"))
        // An empty block returns n_2.a.
        assertSame(n_2.a, g.evaluateBlock(d_2()))
        assertSame(v, s.executeStatements(g, b3_2("u", null, b3_2(null, v, null)), b3_2("u", null, null)))
        // The statements leave u bound to v in g, and with no statements executeStatements returns
        // n_2.a.
        assertTrue(g.lookup("u") === v && s.executeStatements(g) === n_2.a)
    }

    @Test
    fun dependencyOrder() {
        // Kind 3's context is the edge map that visit walks.
        val lm = ListManager(3)
        val edges = lm.context as SimpleArrayMap<Any, Any>
        edges.put("a", arrayListOf("b", "c")); edges.put("b", arrayListOf("c"))
        val out = ArrayList<Any>()
        lm.visit("a", out, HashSet<Any>())
        // Depth-first post-order with a visited set: a needs b and c, b needs c, so c, b, a, each
        // once.
        assertEquals(listOf("c", "b", "a"), out)
        edges.put("c", arrayListOf("a"))
        // Adding c to a closes a cycle, and visit throws instead of looping.
        assertThrows(RuntimeException::class.java) { lm.visit("a", ArrayList<Any>(), HashSet<Any>()) }
    }

    @Test
    fun bundleRoundTrip() {
        val log = AnalyticsLogger()
        val prefs = ctx.getSharedPreferences("a", 0)
        val empty = Bundle()
        fun lm() = ListManager(AnalyticsPrefs(prefs, AnalyticsService(log)), "k", empty, null)
        // The int is not storable: it is logged and dropped, while the string, long and double
        // survive the round trip.
        lm().saveBundle(Bundle().apply { putString("s", "x"); putLong("l", 5); putDouble("d", 1.5); putInt("i", 3) })
        val r = lm().loadBundle()
        assertEquals(listOf("x", 5L, 1.5, false), listOf(r.getString("s"), r.getLong("l"), r.getDouble("d"), r.containsKey("i")))
        prefs.edit().putString("k", """[{"n":"q","t":"z","v":"1"},{"n":"l","t":"l","v":"x"}]""").commit()
        // Entries with unknown type z, or type l holding the non-number "x", are dropped with
        // logged errors, leaving an empty bundle.
        assertTrue(lm().loadBundle().isEmpty)
        assertEquals(listOf("Cannot serialize bundle value to SharedPreferences. Type: class java.lang.Integer",
            "Unrecognized persisted bundle type. Type: z", "Error reading value from SharedPreferences. Value dropped"), log.errors.messages)
        lm().saveBundle(null)
        // Saving null removes the key, and loading then returns the default bundle passed to the
        // constructor, by identity.
        assertTrue(!prefs.contains("k") && lm().loadBundle() === empty)
    }

    @Test
    fun fieldLayouts() {
        val k2 = f(ListManager(2))
        // Kind 2 holds three distinct SimplePools and a 32-slot array.
        assertTrue(k2.take(3).all { it is Pools.SimplePool<*> } && k2.toSet().size == 4 && (k2[3] as Array<*>).size == 32)
        val k3 = f(ListManager(3))
        assertEquals(listOf(Pools.SimplePool::class, SimpleArrayMap::class, ArrayList::class, HashSet::class, ArrayMap::class,
            SparseArray::class, LongSparseArray::class, ArrayMap::class), (k3 + f(ListManager(5))).map { it!!::class })
        // Kind 12 has primary "", an empty list in store and null context and holder.
        assertEquals(listOf("", null, 0, null), f(ListManager(12)).map { if (it is List<*>) it.size else it })
        val k16 = ListManager(16)
        assertTrue(k16.primary is ArrayList<*> && (k16.holder as AnimationEndListener).owner === k16)
        // Kinds 22 and 23 start with all four fields null, and kind 16 with null context and
        // store.
        assertEquals(List(10) { null }, f(ListManager(22)) + f(ListManager(23)) + k16.context + k16.store)
        val e = Executor {}
        assertEquals(listOf(null, null, null, e, listOf<Any>(), listOf<Any>(), ComponentDefaults.DEFAULT),
            f(ListManager(7)).take(3) + f(ListManager(e, 0)))
        // getInstance returns the same instance on every call, with an ArrayDeque holder like kind
        // 7.
        assertTrue(ListManager(7).holder is ArrayDeque<*> && ListManager.getInstance().let { it === ListManager.getInstance() && it.holder is ArrayDeque<*> })
    }
}
