package com.ralneza.bodysensor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The TimePicker that the sleep dialogs' layouts name.
 */
public class ViewTimePicker extends TimePicker {

    public ViewTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
