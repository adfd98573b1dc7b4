/*
 * A search text field that animates its width with a Rebound spring, like the medium-weight
 * variant, but stays collapsed until it is first focused. The init flag is read by the spring
 * listener. While it is set, every update pins the view at 28dp by 32dp whatever the spring value
 * is. The first gotFocus clears it, so later updates follow the spring toward the given width
 * minus 32dp. lostFocus animates back to the width recorded at that first focus.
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

public class ReboundSearchEditText2 extends AvenirNextRegularEditText {

    private Spring mSpring;
    private Context mContext;

    /**
     * Width recorded at the first gotFocus; -1 until then, and it is the target of lostFocus.
     */
    private int mWidth = -1;
    /**
     * True until the first gotFocus; while true, spring updates ignore the spring value.
     */
    private boolean init = true;

    public ReboundSearchEditText2(Context context) {
        super(context);
        this.mContext = context;
        initSpring();
    }

    public ReboundSearchEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initSpring();
    }

    public ReboundSearchEditText2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initSpring();
    }

    public void gotFocus(int width) {

        // Clearing the flag here makes the next spring update switch from the fixed 28dp width to
        // the spring value.
        if(init)
            init = false;

        if (mWidth == -1)
            mWidth = getWidth();

        // Example: width 1080px with 32dp at density 3 (96px) gives 984px.
        mSpring.setEndValue(width - DisplayUtils.dpToPx(mContext, 32));
    }

    public void lostFocus() {
        mSpring.setEndValue(mWidth);
    }

    private void initSpring() {

        mSpring = GymPocketApp.getInstance().getSpringSystem().createSpring();
        mSpring.setSpringConfig(new SpringConfig(150, 20));

        // Integer division, so a 1080px-wide screen gives 540px.
        mSpring.setEndValue(DisplayUtils.getScreenResolution(mContext)[0]/2);
        AnimationUtils.listenWhileAttached(this, mSpring, new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {

                float currentVal = (float) spring.getCurrentValue();

                // Until the first focus the view keeps a fixed collapsed width
                FrameLayout.LayoutParams targetLayoutParams = null;
                if(init)
                    targetLayoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(mContext, 28), DisplayUtils.dpToPx(mContext, 32));
                else
                    targetLayoutParams = new FrameLayout.LayoutParams((int) currentVal, DisplayUtils.dpToPx(mContext, 32));

                // Centring keeps the field growing evenly to both sides.
                targetLayoutParams.gravity = Gravity.CENTER;
                setLayoutParams(targetLayoutParams);
            }
        });
    }

}
