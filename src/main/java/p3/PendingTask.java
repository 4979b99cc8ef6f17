package p3;

import h0.IndexedExecutor;

import tasks.CompleteListener;
import tasks.CompletionCallback;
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
            // Success means completed with no exception; result may still be null.
            return this.complete && this.exception == null;
        }
    }

    /**
     * The listener runs through the given executor, not on the completing thread.
     */
    public final PendingTask addOnCompleteListener(IndexedExecutor executor, CompleteListener listener) {
        addCallback(new ListenerDispatcher(executor, listener));
        return this;
    }

    public final void addCallback(CompletionCallback callback) {
        // The callback is queued before complete is read, so it is already queued whenever
        // completion hands the task to queued listeners.
        listeners.add(callback);
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        // Already complete: deliver now (the queue hands each callback the task only once).
        listeners.flush(this);
    }
}
