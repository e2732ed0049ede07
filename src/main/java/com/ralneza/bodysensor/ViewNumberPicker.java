package com.ralneza.bodysensor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The NumberPicker that the snooze dialog's layout names.
 */
public class ViewNumberPicker extends NumberPicker {

    public ViewNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
