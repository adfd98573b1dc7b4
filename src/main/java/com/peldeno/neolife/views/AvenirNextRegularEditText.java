/*
 * Same as the medium field but with the regular weight. Each constructor passes its arguments on
 * to EditText and then applies the asset font, so layouts and code get the same look.
 */
package com.peldeno.neolife.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the AvenirNextCyr-Regular font from the assets.
 */
public class AvenirNextRegularEditText extends EditText {

    public AvenirNextRegularEditText(Context context) {
        super(context);
        setFont(context);
    }

    public AvenirNextRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public AvenirNextRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    private void setFont(Context context) {
        // Reads the asset again for every instance. A wrong path makes Typeface.createFromAsset
        // throw inside the constructor, so inflation of the layout fails.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Regular.otf"));
    }
}
