// Stand-in for Google Play services' task-backed API call: runs the remote call, which completes the task.
package w2;

import java.util.function.UnaryOperator;

import tasks.TaskCompleter;

import v2.ApiClientBase;

public final class TaskCall {
    public final ApiCall call;
    public final TaskCompleter completer;
    public final UnaryOperator<Exception> mapper;

    public TaskCall(ApiCall call, TaskCompleter completer, UnaryOperator<Exception> mapper) {
        this.call = call;
        this.completer = completer;
        this.mapper = mapper;
    }

    public void run(ApiClientBase client) {
        try {
            this.call.remoteCall.accept(client, this.completer);
        } catch (Exception e) {
            this.completer.setException(this.mapper.apply(e));
        }
    }
}
