package com.peldeno.neolife.interfaces;

/**
 * Alert date dialog button listener with date value like day and month
 * by provided format.
 */
public interface AlertValueActionListener {

    /**
     * Positive button clicked with chosen value.
     *
     * @param value1 first chosen value like day.
     * @param value2 second chosen value like month.
     */
    public void onPositiveAction(int value1, int value2);
}
