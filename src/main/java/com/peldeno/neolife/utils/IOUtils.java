/*
 * Checks e-mail text against the platform's address pattern, and shows or hides the soft keyboard
 * for a given view through the system input method service.
 */
package com.peldeno.neolife.utils;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Input checks and the soft keyboard.
 */
public class IOUtils {

    /**
     * Null is rejected before matching, so a missing field counts as an invalid address instead of
     * throwing.
     */
    public static boolean emailCheck(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showKeyboard(Context context, View view) {
        // The view takes focus first so that the keyboard opens for it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        // Hiding goes by the view's window token, so any view in the same window will do.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
