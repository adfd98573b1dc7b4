/*
 * Full-size progress overlay that starts invisible and fades in and out. Once inflated it stacks a
 * transparent button filling the whole frame, a 90dp centered background square and a 38dp
 * indeterminate spinner on top. The children are built only in onFinishInflate, so the view must
 * come from XML to show them.
 */
package com.peldeno.neolife.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.peldeno.neolife.R;
import com.peldeno.neolife.utils.DisplayUtils;

public class ProgressWheelView extends FrameLayout {

    /**
     * Used for building children and for loading the fade animations.
     */
    private Context mContext;

    public ProgressWheelView(Context context) {
        super(context);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    public ProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    public ProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are added after any XML children, so the spinner draws on top of everything in
        // the frame.
        initViews();
    }

    private void initViews() {
        Button button = new Button(mContext);
        // Filling both directions, the clickable button takes every tap inside the frame while the
        // overlay is shown.
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        button.setLayoutParams(buttonParams);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        addView(button);


        View back = new View(mContext);
        LayoutParams backParams = new LayoutParams(DisplayUtils.dpToPx(mContext, 90), DisplayUtils.dpToPx(mContext, 90));
        backParams.gravity = Gravity.CENTER;
        back.setLayoutParams(backParams);
        // setBackground exists only from JELLY_BEAN, so older levels use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            back.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_progress_wheel));
        } else {
            back.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_progress_wheel));
        }

        addView(back);

        ProgressBar wheel = new ProgressBar(mContext);
        // The 38dp spinner is centered in the 90dp square.
        LayoutParams wheelParams = new LayoutParams(DisplayUtils.dpToPx(mContext, 38), DisplayUtils.dpToPx(mContext, 38));
        wheelParams.gravity = Gravity.CENTER;
        wheel.setLayoutParams(wheelParams);
        wheel.setIndeterminateDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_wheel_view));

        addView(wheel);
    }

    /**
     * Visibility is set to VISIBLE only when the fade-in ends.
     */
    public void show() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Visibility is set to INVISIBLE only when the fade-out ends.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

}
