package p3;

import h0.IndexedExecutor;

import tasks.CompleteListener;
import tasks.ListenerDispatcher;

/**
 * A task: completed once through tasks.TaskCompleter, then handed to every queued listener.
 */
public final class PendingTask {
    public boolean complete;
    public final Object lock = new Object();
    public final ListenerQueue listeners = new ListenerQueue();
    public Object result;
    public Exception exception;

    public final boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && this.exception == null;
        }
    }

    public final PendingTask addOnCompleteListener(IndexedExecutor executor, CompleteListener listener) {
        ListenerQueue queue = this.listeners;
        queue.add(new ListenerDispatcher(executor, listener));
        synchronized (this.lock) {
            if (!this.complete) {
                return this;
            }
        }
        // Already complete: deliver now (the queue hands each listener the task only once).
        queue.flush(this);
        return this;
    }
}
