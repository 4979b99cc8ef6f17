package androidx.activity;

import app.listloader.ListManager;

/**
 * Marks the thread it runs on as the serial queue's thread (the queue's holder ThreadLocal).
 */
public final class QueueThreadMarker implements Runnable {
    /**
     * Only the holder field is read, and it must be a ThreadLocal.
     */
    private final ListManager queue;

    public QueueThreadMarker(ListManager queue) {
        this.queue = queue;
    }

    /**
     * Sets true for the calling thread only; other threads keep the ThreadLocal's initial value.
     */
    @Override
    public void run() {
        ((ThreadLocal) queue.holder).set(true);
    }
}
