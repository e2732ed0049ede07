/*
 * Callback that reports the int position of a clicked item to its implementer.
 */
package com.ralneza.bodysensor.listener;

public interface OnItemClickedListener {
    public void onItemClicked(int position);
}
