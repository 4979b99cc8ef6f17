/*
 * ListenerQueue.flush calls this once per queued callback with the completed task.
 */
package tasks;

import p3.PendingTask;

public interface CompletionCallback {
    void dispatchResult(PendingTask result);
}
