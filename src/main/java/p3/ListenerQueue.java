package p3;

import java.util.ArrayDeque;

import tasks.CompletionCallback;

/**
 * Callbacks waiting for a task; flush hands the task to each queued callback once.
 */
public final class ListenerQueue {
    private final ArrayDeque<CompletionCallback> queue = new ArrayDeque<>();

    public final void add(CompletionCallback callback) {
        synchronized (this.queue) {
            this.queue.add(callback);
        }
    }

    public final void flush(PendingTask task) {
        while (true) {
            CompletionCallback callback;
            synchronized (this.queue) {
                // Only the poll is locked. The callback runs outside the lock, and one added
                // during a flush is taken by the same loop.
                callback = this.queue.poll();
            }
            if (callback == null) {
                return;
            }
            // Each callback is removed before it runs, so it gets the task once.
            callback.dispatchResult(task);
        }
    }
}
