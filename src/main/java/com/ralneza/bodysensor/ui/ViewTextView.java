/*
 * Text view that, when inflated from XML and not shown in the layout editor, reads a typeface name
 * from its styled attributes and applies the typeface ViewBase.getTypeface returns for it.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralneza.bodysensor.R;

public class ViewTextView extends TextView{
	/**
	 * Built from code there is no attribute set, so no custom typeface is applied and the default
	 * stays.
	 */
	public ViewTextView(Context ctx){
		super(ctx);
	}
	public ViewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupTypeFace(context, attrs);
	}

	public ViewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupTypeFace(context, attrs);
	}
	
	private void setupTypeFace(Context context, AttributeSet attrs){
		if(!isInEditMode()){
		    // Let's load the attribute we want 
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs,R.styleable.mxw);
			String typeFaceString = styledAttrs.getString(1);
	        styledAttrs.recycle();  
	        
	    	Typeface tf = ViewBase.getTypeface(context, typeFaceString);
        	
        	// A null result leaves the typeface from the style unchanged.
        	if(tf != null)
        		setTypeface(tf);
		}
	}
}
