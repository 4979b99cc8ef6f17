package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.listloader.ListManager;

import java.util.ArrayList;

import statelist.StateAnimation;

/**
 * Shared listener of the animators tracked by a kind 16 ListManager: a finished animation leaves
 * its list.
 */
public final class d_2 extends AnimatorListenerAdapter {
    public final ListManager owner;

    public d_2(int kind, ListManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((ArrayList<?>) owner.primary).removeIf(tracked -> ((StateAnimation) tracked).animator == animation);
    }
}
