/*
 * Shared static executors: an IndexedExecutor built with 2 and a TaskExecutor built with 1.
 */
package tasks;

import h0.IndexedExecutor;

import p3.TaskExecutor;

public abstract class TaskExecutors {
    public static final IndexedExecutor mainThreadExecutor = new IndexedExecutor(2);
    public static final TaskExecutor backgroundExecutor = new TaskExecutor(1);
}
