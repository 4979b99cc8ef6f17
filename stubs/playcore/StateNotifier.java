// Stand-in for Play Core: delivers state updates on its handler.
package playcore;

import android.os.Handler;

public final class StateNotifier {
    public final Handler handler;

    public StateNotifier(Handler handler) {
        this.handler = handler;
    }
}
