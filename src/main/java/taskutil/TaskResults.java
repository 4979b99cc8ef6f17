/*
 * Returns a Work whose completer was given the value before return, ready for chaining.
 */
package taskutil;

import tasks.Work;

public final class TaskResults {
    public static Work completed(Object value) {
        Work work = new Work();
        work.completer.setResult(value);
        return work;
    }
}
