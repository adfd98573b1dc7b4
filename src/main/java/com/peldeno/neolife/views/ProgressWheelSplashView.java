/*
 * Progress overlay for a splash screen that starts invisible and fades in and out. It stacks a
 * transparent full-width button, a 70dp background square and a 28dp indeterminate spinner, with
 * the square and the spinner moved down by the status bar height on newer API levels and up by
 * 12dp on older ones. The children are built only in onFinishInflate, so an instance made in code
 * with no XML has no children.
 */
package com.peldeno.neolife.views;

import android.app.Activity;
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

public class ProgressWheelSplashView extends FrameLayout {

    /**
     * Used both for building children and, cast to Activity, for reading the status bar height.
     */
    private Context mContext;

    public ProgressWheelSplashView(Context context) {
        super(context);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    public ProgressWheelSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    public ProgressWheelSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    /**
     * onFinishInflate is the only place the children are built, so they are added after any
     * declared in XML and draw above them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {

        // As a clickable button the transparent strip takes taps across the top of the frame.
        Button button = new Button(mContext);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonParams);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        addView(button);


        View back = new View(mContext);
        LayoutParams backParams = new LayoutParams(DisplayUtils.dpToPx(mContext, 70), DisplayUtils.dpToPx(mContext, 70));
        // Above JELLY_BEAN_MR2 the top margin is the status bar height, which needs mContext to be
        // an Activity or the cast fails; below it the square moves up by 12dp.
        backParams.setMargins(0, Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ? DisplayUtils.getStatusBarHeight((Activity) mContext) : -DisplayUtils.dpToPx(mContext, 12), 0, 0);
        backParams.gravity = Gravity.CENTER;
        back.setLayoutParams(backParams);
        // The background setter is chosen by API level because setBackground exists only from
        // JELLY_BEAN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            back.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_progress_wheel));
        } else {
            back.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_progress_wheel));
        }

        addView(back);

        ProgressBar wheel = new ProgressBar(mContext);
        LayoutParams wheelParams = new LayoutParams(DisplayUtils.dpToPx(mContext, 28), DisplayUtils.dpToPx(mContext, 28));
        // The same top margin as the square, so the spinner stays centered in it.
        wheelParams.setMargins(0, Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ? DisplayUtils.getStatusBarHeight((Activity) mContext) : -DisplayUtils.dpToPx(mContext, 12), 0, 0);
        wheelParams.gravity = Gravity.CENTER;
        wheel.setLayoutParams(wheelParams);
        wheel.setIndeterminateDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_wheel_view));

        addView(wheel);
    }

    /**
     * The view turns VISIBLE only once the fade-in ends.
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
     * The view turns INVISIBLE only once the fade-out ends.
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
