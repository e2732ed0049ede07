/*
 * Text field that loads a font named in its XML attributes and applies it; both constructors share
 * the setup, which is skipped in the layout editor.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralneza.bodysensor.R;

public class ViewEditText extends EditText
{

	public ViewEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setupTypeFace(context, attrs);
	}

	public ViewEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setupTypeFace(context, attrs);
	}

	private void setupTypeFace(Context context, AttributeSet attrs)
	{
		if (isInEditMode())
			return;

		// Font name is entry 1 of the mxw styleable set, read before the array is recycled.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.mxw);
		String strFontName = styledAttributes.getString(1);
		styledAttributes.recycle();

		Typeface typeface = ViewBase.getTypeface(context, strFontName);
		// A null typeface from the lookup leaves the default font in place.
		if (typeface != null)
			setTypeface(typeface);
	}
}
