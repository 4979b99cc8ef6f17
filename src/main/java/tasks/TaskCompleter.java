/*
 * Completes its PendingTask exactly once, with either a result or an exception. Later calls return
 * at once, and listeners are flushed after the task's lock is released.
 */
package tasks;

import p3.PendingTask;

public final class TaskCompleter {
    public final PendingTask completionSource = new PendingTask();

    public final void setException(Exception result) {
        PendingTask task = this.completionSource;
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.exception = result;
        }
        // Only the call that actually completed the task reaches this flush.
        task.listeners.flush(task);
    }

    public final void setResult(Object result) {
        PendingTask task = this.completionSource;
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = result;
        }
        task.listeners.flush(task);
    }
}
