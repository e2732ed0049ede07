/*
 * Single back-press hook that returns a boolean result to its caller.
 */
package com.ralneza.bodysensor.listener;

public interface OnBackPressedListener {

    public boolean onBackPressed();
}
