package p3;

import java.util.concurrent.Executor;

/**
 * Executor for task callbacks; kind 1 (the only one used) runs each runnable at once on the
 * calling thread.
 */
public final class TaskExecutor implements Executor {
    public TaskExecutor(int kind) {
    }

    @Override
    public final void execute(Runnable runnable) {
        // Runs inline on whichever thread completes the task or adds the callback.
        runnable.run();
    }
}
