package callbacks;

import app.listloader.ListManager;

import tasks.Continuation;
import tasks.Work;

/**
 * New queue tail: completes with null even after a failed step, so later steps still run.
 */
public final class IndexedCallback implements Continuation {
    /**
     * Arguments are ignored; the step keeps no state.
     */
    public IndexedCallback(int kind, ListManager queue) {
    }

    @Override
    public Object then(Work previous) {
        // The previous outcome is discarded.
        return null;
    }
}
