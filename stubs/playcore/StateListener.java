// Stand-in for Play Core: a listener told of state updates.
package playcore;

public interface StateListener {
    void onStateUpdate(int delayMillis);
}
