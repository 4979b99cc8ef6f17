// Stand-in for Play Core: one update posted by a StateNotifier to a listener.
package playcore;

public final class StateUpdate implements Runnable {
    private final StateListener listener;
    private final int delayMillis;

    public StateUpdate(StateNotifier notifier, StateListener listener, int kind, int delayMillis) {
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        listener.onStateUpdate(delayMillis);
    }
}
