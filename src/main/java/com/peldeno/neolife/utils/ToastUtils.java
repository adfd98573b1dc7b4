package com.peldeno.neolife.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a toast on creation, green for a done action (kind 0) and red for a failure (kind 1).
 */
public class ToastUtils {

    private static final int KIND_FAILURE = 1;

    private static final int COLOR_OK = Color.rgb(46, 125, 50);
    private static final int COLOR_FAILURE = Color.rgb(198, 40, 40);

    public ToastUtils(Context context, int text, int duration, int kind) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundColor(kind == KIND_FAILURE ? COLOR_FAILURE : COLOR_OK);
        }
        toast.show();
    }
}
