package androidx.activity;

import app.listloader.ListManager;

/**
 * Marks the thread it runs on as the serial queue's thread (the queue's holder ThreadLocal).
 */
public final class f_2 implements Runnable {
    private final ListManager queue;

    public f_2(int kind, ListManager queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        ((ThreadLocal) queue.holder).set(true);
    }
}
