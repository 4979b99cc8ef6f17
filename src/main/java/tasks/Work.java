package tasks;

import p3.PendingTask;

import java.util.concurrent.Executor;

/**
 * A result completed once through its completer; continuations run on an executor once it is
 * complete, whatever the outcome.
 */
public class Work {
    public final TaskCompleter completer = new TaskCompleter();

    // The new work gets the continuation's return value, or the exception it throws.
    public final ChainedWork thenApply(Executor executor, Continuation continuation) {
        ChainedWork next = new ChainedWork();
        whenDone(executor, () -> {
            try {
                // This runs even when this work failed; the continuation has to inspect previous
                // itself.
                next.completer.setResult(continuation.then(this));
            } catch (Exception e) {
                next.completer.setException(e);
            }
        });
        return next;
    }

    // The continuation returns a Work; the new work completes as that one does.
    public final ChainedWork thenCompose(Executor executor, Continuation continuation) {
        ChainedWork next = new ChainedWork();
        whenDone(executor, () -> {
            try {
                // A non-Work return throws ClassCastException, which is caught below and fails
                // next.
                Work inner = (Work) continuation.then(this);
                // Forwarding runs on the background executor, not on the executor passed in.
                inner.whenDone(TaskExecutors.backgroundExecutor, () -> {
                    PendingTask task = inner.completer.completionSource;
                    // Failure is decided by exception alone, so a successful null result passes
                    // through.
                    if (task.exception != null) {
                        next.completer.setException(task.exception);
                    } else {
                        next.completer.setResult(task.result);
                    }
                });
            } catch (Exception e) {
                next.completer.setException(e);
            }
        });
        return next;
    }

    private void whenDone(Executor executor, Runnable step) {
        // Only the step goes through executor; the callback itself runs on the flushing thread.
        this.completer.completionSource.addCallback(result -> executor.execute(step));
    }
}
