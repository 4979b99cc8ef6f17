// Stand-in for Google Play services' queued API call message: the call, the counter at send time, the client.
package w2;

import v2.ApiClientBase;

public final class ApiCallMessage {
    public final TaskCall taskCall;
    public final int counter;
    public final ApiClientBase client;

    public ApiCallMessage(TaskCall taskCall, int counter, ApiClientBase client) {
        this.taskCall = taskCall;
        this.counter = counter;
        this.client = client;
    }
}
