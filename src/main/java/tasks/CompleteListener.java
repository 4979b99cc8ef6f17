/*
 * Gets the whole finished task; ListenerRunnable calls it for kind 7.
 */
package tasks;

import p3.PendingTask;

public interface CompleteListener {
    void onComplete(PendingTask task);
}
