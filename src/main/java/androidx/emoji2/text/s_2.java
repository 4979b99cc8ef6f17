package androidx.emoji2.text;

import h0.IndexedExecutor;

import p3.ListenerQueue;

import tasks.CompleteListener;
import tasks.ListenerDispatcher;

/**
 * A task: completed once through tasks.TaskCompleter, then handed to every queued listener.
 */
public final class s_2 {
    public boolean a;
    public final Object b = new Object();
    public final Object c = new ListenerQueue();
    public Object d;
    public Exception e;

    public final boolean h() {
        synchronized (this.b) {
            return this.a && this.e == null;
        }
    }

    public final s_2 addOnCompleteListener(IndexedExecutor executor, CompleteListener listener) {
        ListenerQueue queue = (ListenerQueue) this.c;
        queue.add(new ListenerDispatcher(executor, listener));
        synchronized (this.b) {
            if (!this.a) {
                return this;
            }
        }
        // Already complete: deliver now (the queue hands each listener the task only once).
        queue.flush(this);
        return this;
    }
}
