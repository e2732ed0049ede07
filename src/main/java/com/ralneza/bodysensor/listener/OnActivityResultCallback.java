/*
 * Callback that passes on an activity result's request code, result code and intent.
 */
package com.ralneza.bodysensor.listener;

import android.content.Intent;

public interface OnActivityResultCallback {
    public void onResult(int requestCode, int resultCode, Intent intent);
}
