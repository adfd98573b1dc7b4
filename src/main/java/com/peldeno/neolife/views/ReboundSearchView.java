/*
 * A frame container that animates its own width with a Rebound spring, setting linear-layout
 * params sized from the current spring value by 32dp on each update. gotFocus records the current
 * width once and shrinks the target to 74dp less than it. lostFocus restores the recorded width,
 * which getOldWidth exposes. The initial target is the screen width minus 52dp.
 */
package com.peldeno.neolife.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.utils.AnimationUtils;
import com.peldeno.neolife.utils.DisplayUtils;

public class ReboundSearchView extends FrameLayout {

    private Spring mSpring;
    private Context mContext;

    private int mWidth = -1;

    public ReboundSearchView(Context context) {
        super(context);
        this.mContext = context;
        initSpring();
    }

    public ReboundSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initSpring();
    }

    public ReboundSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initSpring();
    }

    public int getOldWidth(){
        // Returns -1 until the first gotFocus has recorded a width.
        return mWidth;
    }

    public void gotFocus() {
        if (mWidth == -1)
            mWidth = getWidth();

        // Unlike the text-field variants, the target is taken from the recorded width. Example:
        // 900px with 74dp at density 3 (222px) gives 678px.
        mSpring.setEndValue(mWidth - DisplayUtils.dpToPx(mContext, 74));
    }

    public void lostFocus() {
        mSpring.setEndValue(mWidth);
    }

    private void initSpring() {

        mSpring = GymPocketApp.getInstance().getSpringSystem().createSpring();
        mSpring.setSpringConfig(new SpringConfig(150, 20));

        // Example: 1080px minus 52dp at density 3 (156px) gives 924px.
        mSpring.setEndValue(DisplayUtils.getScreenResolution(mContext)[0] - DisplayUtils.dpToPx(mContext, 52));
        AnimationUtils.listenWhileAttached(this, mSpring, new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                float currentVal = (float) spring.getCurrentValue();
                // Uses LinearLayout params with no gravity, so placement is left to the parent
                // layout.
                LinearLayout.LayoutParams targetLayoutParams = new LinearLayout.LayoutParams((int) currentVal, DisplayUtils.dpToPx(mContext, 32));
                setLayoutParams(targetLayoutParams);
            }
        });
    }
}
