package h0;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Posts runnables to a handler's thread; kind 2 (the only one used) is the main thread.
 */
public class IndexedExecutor implements Executor {
    private final Handler handler;

    public IndexedExecutor(int kind) {
        // kind is ignored, so every instance built this way posts to the main looper.
        this(new Handler(Looper.getMainLooper()));
    }

    public IndexedExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        // post always queues, so the runnable runs later even when called from the handler's own
        // thread.
        this.handler.post(runnable);
    }
}
