package com.peldeno.neolife.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.peldeno.neolife.interfaces.AlertPositiveActionListener;

/**
 * Fades and the row swipe. Not android.view.animation.AnimationUtils.
 */
public class AnimationUtils {

    private static final int DURATION = 300;
    /**
     * How far a row slides open to uncover its delete button.
     */
    private static final int SWIPE_DP = 90;

    /**
     * Makes the views visible at once and fades them in.
     */
    public static void showView(View... views) {
        for (View view : views) {
            view.animate().cancel();
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(DURATION).start();
        }
    }

    /**
     * Fades the views out; they are GONE when the fade ends.
     */
    public static void hideView(View... views) {
        for (final View view : views) {
            view.animate().cancel();
            view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * Adds the listener to the spring, and keeps it there only while the view is attached: the
     * spring stays in the app-wide spring system, so a listener left on it would hold the view and
     * its activity. A view attached again (e.g. a list header scrolled back) gets it back.
     */
    public static void listenWhileAttached(View view, final Spring spring, final SpringListener listener) {
        spring.addListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                spring.addListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                spring.removeListener(listener);
            }
        });
    }

    /**
     * Slides a row's content left to uncover its delete button (open) or back (close). The delete
     * button shows when opening and hides when closing; onEnd, if given, runs when the slide ends.
     */
    public static void swipeItem(Context context, boolean open, View content, Button delete,
                                 final AlertPositiveActionListener onEnd) {
        if (delete != null) {
            delete.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        content.animate().cancel();
        content.animate().translationX(open ? -DisplayUtils.dpToPx(context, SWIPE_DP) : 0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (onEnd != null) {
                            onEnd.onPositiveAction(null, null);
                        }
                    }
                }).start();
    }
}
