package com.peldeno.neolife.interfaces;

/**
 * Alert dialog button listener.
 */
public interface AlertActionListener {

    /**
     * Positive button was clicked.
     */
    public void onPositiveAction();

    /**
     * Negative button was clicked.
     */
    public void onNegativeAction();
}
