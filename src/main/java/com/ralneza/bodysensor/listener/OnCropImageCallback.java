/*
 * Callback that hands a cropped Bitmap to its implementer when one is available.
 */
package com.ralneza.bodysensor.listener;

import android.graphics.Bitmap;

public interface OnCropImageCallback {
    public void onCropImageGot(Bitmap bitmap);
}
