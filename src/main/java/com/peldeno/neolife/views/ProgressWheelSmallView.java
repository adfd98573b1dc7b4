/*
 * Progress overlay that starts invisible and fades in and out. It holds three children stacked in
 * the order added: a transparent full-width button, a 70dp centered background and a 28dp
 * indeterminate spinner, drawn in that order. The children are built in the code-only constructor,
 * or in onFinishInflate when the view comes from XML, and each path runs once per instance.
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

public class ProgressWheelSmallView extends FrameLayout {

    /**
     * Kept so that later calls build children and load animations from the same context.
     */
    private Context mContext;

    public ProgressWheelSmallView(Context context) {
        super(context);

        mContext = context;

        setVisibility(View.INVISIBLE);
        // Made in code, it is never inflated, so its children are built here.
        initViews();
    }

    /**
     * Children are not built here but in onFinishInflate, once the XML children have been added.
     */
    public ProgressWheelSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    public ProgressWheelSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // When inflated, children are built here rather than in the constructors, so they are added
        // after any children declared in XML and draw above them.
        initViews();
    }

    private void initViews() {

        // Being clickable, the transparent button takes taps across the top of the frame so they
        // do not reach the views behind it.
        Button button = new Button(mContext);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonParams);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        addView(button);


        View back = new View(mContext);
        // A 70dp square centered in the frame that sits behind the spinner.
        LayoutParams backParams = new LayoutParams(DisplayUtils.dpToPx(mContext, 70), DisplayUtils.dpToPx(mContext, 70));
        backParams.gravity = Gravity.CENTER;
        back.setLayoutParams(backParams);
        // Below JELLY_BEAN only the older setBackgroundDrawable exists, so the background is set
        // by API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            back.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_progress_wheel));
        } else {
            back.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_progress_wheel));
        }

        addView(back);

        // The 28dp spinner is added last so it draws above the background square.
        ProgressBar wheel = new ProgressBar(mContext);
        LayoutParams wheelParams = new LayoutParams(DisplayUtils.dpToPx(mContext, 28), DisplayUtils.dpToPx(mContext, 28));
        wheelParams.gravity = Gravity.CENTER;
        wheel.setLayoutParams(wheelParams);
        wheel.setIndeterminateDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_wheel_view));

        addView(wheel);
    }

    /**
     * The view becomes VISIBLE only when the fade-in ends.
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
     * The view becomes INVISIBLE only when the fade-out ends, so it keeps taking touches until
     * then.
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
