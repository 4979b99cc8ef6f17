package analytics;

import app.listloader.ListManager;

import java.util.concurrent.Callable;

import tasks.Continuation;
import tasks.Work;

/**
 * Serial queue step: runs the callable once the previous work is done, whatever its outcome.
 */
public final class TaskStep implements Continuation {
    private final Callable callable;

    /**
     * queue and kind are not kept; only the callable is used.
     */
    public TaskStep(ListManager queue, int kind, Callable callable) {
        this.callable = callable;
    }

    @Override
    public Object then(Work previous) throws Exception {
        // The previous work's result or failure is never looked at.
        return callable.call();
    }
}
