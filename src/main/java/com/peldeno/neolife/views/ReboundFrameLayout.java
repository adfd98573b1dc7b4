/*
 * Frame layout that pops in and out by scaling with a spring from the app's shared spring system.
 * The spring value maps to scale as 1 minus the value, so 1 means hidden at scale 0 and 0 means
 * full size. show and hide run the AnimationUtils visibility change, set the spring's target and
 * record the state that isShown returns.
 */
package com.peldeno.neolife.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.utils.AnimationUtils;

public class ReboundFrameLayout extends FrameLayout {

    private Spring mSpring;
    /**
     * Set only by show and hide, so it reflects the last call rather than whether the view is on
     * screen.
     */
    private boolean isShown;

    /**
     * Overrides the View check of the view tree's visibility and returns only the flag.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    public ReboundFrameLayout(Context context) {
        super(context);
        setVisibility(View.INVISIBLE);
        initSpring();
    }

    public ReboundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.INVISIBLE);
        initSpring();
    }

    public ReboundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.INVISIBLE);
        initSpring();
    }

    public void show() {
        AnimationUtils.showView(this);
        // Driving the spring to 0 scales the frame up to 1.
        mSpring.setEndValue(0);
        isShown = true;
    }

    public void hide() {
        AnimationUtils.hideView(this);
        // Driving the spring to 1 scales the frame down to 0.
        mSpring.setEndValue(1);
        isShown = false;
    }

    private void initSpring() {
        mSpring = GymPocketApp.getInstance().getSpringSystem().createSpring();
        // Tension 150 and friction 20 set the bounce of the pop.
        mSpring.setSpringConfig(new SpringConfig(150, 20));
        AnimationUtils.listenWhileAttached(this, mSpring, new SimpleSpringListener(){

            @Override
            public void onSpringUpdate(Spring spring) {
                float mappedValue = (float) spring.getCurrentValue();

                // For example, a spring value of 0.25 gives a scale of 0.75 on both axes.
                float scale = 1f - mappedValue;

                setScaleX(scale);
                setScaleY(scale);
            }

        });
        // The starting target is 1, so the frame starts collapsed at scale 0.
        mSpring.setEndValue(1);
    }
}
