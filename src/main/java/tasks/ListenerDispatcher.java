/*
 * Pairs a task listener with an executor and, when a task result arrives, decides whether to post
 * that listener. The constructor used fixes the kind, and the kind fixes the filter: completion
 * listeners get every result, failure listeners only unsuccessful ones and success listeners only
 * successful ones. A posted listener runs inside a ListenerRunnable tagged 7, 8 or 9 by kind.
 */
package tasks;

import p3.PendingTask;

import h0.IndexedExecutor;

import java.util.concurrent.Executor;

import p3.ListenerRunnable;

public final class ListenerDispatcher implements CompletionCallback {
    // 0: completion listener, 1: failure listener, 2: success listener
    public final int kind;
    /**
     * Guards the null check on listener. A null listener means nothing is ever posted.
     */
    public final Object lock = new Object();
    public final Executor executor;
    public final Object listener;

    /**
     * The completion constructor takes an IndexedExecutor, while the other two constructors accept
     * any Executor.
     */
    public ListenerDispatcher(IndexedExecutor dispatcher, CompleteListener listener) {
        this.kind = 0;
        this.executor = dispatcher;
        this.listener = listener;
    }

    public ListenerDispatcher(Executor dispatcher, FailureListener listener) {
        this.kind = 1;
        this.executor = dispatcher;
        this.listener = listener;
    }

    public ListenerDispatcher(Executor dispatcher, SuccessListener listener) {
        this.kind = 2;
        this.executor = dispatcher;
        this.listener = listener;
    }

    /**
     * The lock is held only for the null check, and execute is called after it is released.
     */
    public final void dispatchResult(PendingTask result) {
        switch (this.kind) {
            case 0:
                synchronized (this.lock) {
                    if (this.listener == null) {
                        return;
                    }
                }
                this.executor.execute(new ListenerRunnable(this, result, 7));
                return;
            case 1:
                // Failure listeners are skipped when the result is successful.
                if (result.isSuccessful()) {
                    return;
                }
                synchronized (this.lock) {
                    if (this.listener == null) {
                        return;
                    }
                }
                this.executor.execute(new ListenerRunnable(this, result, 8));
                return;
            default:
                // Success listeners run only when the result is successful, the opposite filter to failure
                // listeners.
                if (result.isSuccessful()) {
                    synchronized (this.lock) {
                        if (this.listener == null) {
                            return;
                        }
                    }
                    this.executor.execute(new ListenerRunnable(this, result, 9));
                }
                return;
        }
    }
}
