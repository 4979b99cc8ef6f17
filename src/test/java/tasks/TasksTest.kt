/*
 * Checks that TaskCompleter's completionSource keeps only the first outcome and that its listeners
 * are dispatched through the main-thread executor, so nothing runs until the main looper is idled.
 * listen registers a completion, a failure and a success listener on one task, all writing to a
 * shared log whose order shows the delivery order.
 */
package tasks

import android.os.Looper.getMainLooper
import p3.PendingTask
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf


@RunWith(RobolectricTestRunner::class)
class TasksTest {
    private fun listen(t: PendingTask, log: MutableList<String>) {
        val ex = TaskExecutors.mainThreadExecutor
        // Logs "c" plus the result, so a failed task logs "cnull".
        t.addOnCompleteListener(ex) { log += "c${it.result}" }
        t.listeners.add(ListenerDispatcher(ex, FailureListener { log += "f${it.message}" }))
        t.listeners.add(ListenerDispatcher(ex, SuccessListener { log += "s$it" }))
    }

    @Test fun completesOnceAndDeliversByOutcome() {
        val log = mutableListOf<String>()
        val ok = TaskCompleter()
        listen(ok.completionSource, log)
        // Once the first result is set, the later setResult and setException calls are ignored.
        ok.setResult("A"); ok.setResult("B"); ok.setException(Exception("X"))
        assertTrue(log.isEmpty())
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("cA", "sA"), log)
        assertTrue(ok.completionSource.isSuccessful())
        log.clear()
        val bad = TaskCompleter()
        listen(bad.completionSource, log)
        bad.setException(Exception("E")); bad.setResult("B")
        shadowOf(getMainLooper()).idle()
        // The completion listener fires first with a null result, then the failure listener with
        // the message.
        assertEquals(listOf("cnull", "fE"), log)
        assertFalse(bad.completionSource.isSuccessful())
    }

    @Test fun mainThreadExecutorRunsOnMainThread() {
        var ran: Thread? = null
        // execute is called from another thread; join ensures it has returned before the check
        // that the block has not run yet.
        Thread { TaskExecutors.mainThreadExecutor.execute { ran = Thread.currentThread() } }.apply { start(); join() }
        assertNull(ran)
        shadowOf(getMainLooper()).idle()
        assertSame(getMainLooper().thread, ran)
    }
}
