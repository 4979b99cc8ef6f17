/*
 * Runnable that hands a finished PendingTask's outcome to one dispatcher's listener, with the kind
 * given at construction picking the listener interface.
 */
package p3;

import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.ListenerDispatcher;
import tasks.SuccessListener;

/**
 * Runs one dispatcher's listener with the task's outcome: 7 completion, 8 failure, 9 success.
 */
public final class ListenerRunnable implements Runnable {
    private final ListenerDispatcher dispatcher;
    private final PendingTask task;
    private final int kind;

    public ListenerRunnable(ListenerDispatcher dispatcher, PendingTask task, int kind) {
        this.dispatcher = dispatcher;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The listener is cast to the kind's interface, so a dispatcher holding another listener
        // type throws ClassCastException here.
        switch (this.kind) {
            case 7:
                ((CompleteListener) this.dispatcher.listener).onComplete(this.task);
                return;
            // Failure listeners get only the exception, never the task itself.
            case 8:
                ((FailureListener) this.dispatcher.listener).onFailure(this.task.exception);
                return;
            // Any kind other than 7 or 8 takes this success path and passes only task.result.
            default:
                ((SuccessListener) this.dispatcher.listener).onSuccess(this.task.result);
        }
    }
}
