package com.peldeno.neolife.interfaces;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Alert Dialog positive action listener.
 */
public interface AlertPositiveActionListener {

    /**
     * Positive button was clicked with provided value.
     *
     * @param dialog alert dialog.
     * @param value  provided value via input or picker dialog.
     */
    public void onPositiveAction(MaterialDialog dialog, String value);

}
