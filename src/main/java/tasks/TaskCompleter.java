package tasks;

import androidx.emoji2.text.s_2;

import p3.ListenerQueue;

/**
 * Completes a task exactly once; later calls to either setter are ignored.
 */
public final class TaskCompleter {
    public final s_2 completionSource = new s_2();

    public final void setException(Exception result) {
        s_2 task = this.completionSource;
        synchronized (task.b) {
            // The flag is checked and set under the task's lock, so two racing completions cannot
            // both win.
            if (task.a) {
                return;
            }
            task.a = true;
            task.e = result;
        }
        // Listeners are flushed outside the lock so their callbacks cannot block other
        // completions.
        ListenerQueue listenerQueue = (ListenerQueue) task.c;
        listenerQueue.flush(task);
    }

    public final void setResult(Object result) {
        s_2 task = this.completionSource;
        synchronized (task.b) {
            if (task.a) {
                return;
            }
            task.a = true;
            task.d = result;
        }
        ListenerQueue listenerQueue = (ListenerQueue) task.c;
        listenerQueue.flush(task);
    }
}
