/*
 * Radio button that, outside the layout editor, reads a typeface name from its XML attributes,
 * resolves it through ViewBase.getTypeface and applies it, and that keeps its current label across
 * state restore.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ralneza.bodysensor.R;

public class ViewRadioButton extends RadioButton{
	public ViewRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupTypeFace(context, attrs);
	}

	public ViewRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupTypeFace(context, attrs);
	}

	private void setupTypeFace(Context context, AttributeSet attrs){
		if(!isInEditMode()){
			// Index 1 of the styled array holds the typeface name; it is copied out before
			// recycle, after which the array must not be read.
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs,R.styleable.mxw);
			String typeFaceString = styledAttrs.getString(1);
	        styledAttrs.recycle();
	        
	    	Typeface tf = ViewBase.getTypeface(context, typeFaceString);
        	
        	if(tf != null)
        		setTypeface(tf);
		}
	}
	
    // Keeps the current text instead of the text saved in the instance state
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The label must be read before super restores state, or the saved text would be read back
        // instead.
        CharSequence t = getText();
        super.onRestoreInstanceState(state);
        setText(t);
    }
}
