/*
 * A search text field whose width is driven by a Rebound spring: each spring update replaces its
 * layout params with a centred frame size of the spring's current value by 32dp. gotFocus records
 * the width on its first call and animates toward the given width minus 84dp. lostFocus animates
 * back to that recorded width. The spring is created and given its first target during
 * construction, so focus calls only move the target.
 */
package com.peldeno.neolife.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.utils.AnimationUtils;
import com.peldeno.neolife.utils.DisplayUtils;

public class ReboundSearchEditText extends AvenirNextMediumEditText {

    private Spring mSpring;
    private Context mContext;

    /**
     * Width captured by the first gotFocus; -1 means nothing has been captured yet.
     */
    private int mWidth = -1;

    public ReboundSearchEditText(Context context) {
        super(context);
        this.mContext = context;
        initSpring();
    }

    public ReboundSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initSpring();
    }

    public ReboundSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initSpring();
    }

    public void gotFocus(int width) {
        // Only the first call records the width, so repeated focus events keep the original width
        // as lostFocus's return target.
        if (mWidth == -1)
            mWidth = getWidth();

        // Example: width 1080px with 84dp at density 3 (252px) gives a target of 828px.
        mSpring.setEndValue(width - DisplayUtils.dpToPx(mContext, 84));
    }

    public void lostFocus() {
        mSpring.setEndValue(mWidth);
    }

    private void initSpring() {

        mSpring = GymPocketApp.getInstance().getSpringSystem().createSpring();
        // Rebound's SpringConfig takes tension 150 and friction 20.
        mSpring.setSpringConfig(new SpringConfig(150, 20));

        // Example: a 1080px-wide screen with 68dp at density 3 (204px) gives 540 - 204 = 336px.
        mSpring.setEndValue(DisplayUtils.getScreenResolution(mContext)[0] / 2 - DisplayUtils.dpToPx(mContext, 68));
        AnimationUtils.listenWhileAttached(this, mSpring, new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                float currentVal = (float) spring.getCurrentValue();
                // The spring value is truncated to whole pixels, and the height stays fixed at
                // 32dp on every frame.
                FrameLayout.LayoutParams targetLayoutParams = new FrameLayout.LayoutParams((int) currentVal, DisplayUtils.dpToPx(mContext, 32));
                targetLayoutParams.gravity = Gravity.CENTER;
                setLayoutParams(targetLayoutParams);
            }
        });
    }
}
