package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.listloader.ListManager;

/**
 * Shared listener of the animators tracked by a kind 16 ListManager: the list in primary keeps
 * every state and its animator; a finished animation only clears the running-animator slot
 * (store) when it holds that animator.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final ListManager owner;

    public AnimationEndListener(ListManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A newer animator may already be in store; clearing it then would drop the running one.
        if (owner.store == animation) {
            owner.store = null;
        }
    }
}
