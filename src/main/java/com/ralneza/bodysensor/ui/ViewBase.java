package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.HashMap;

/**
 * Base of the program's drawn views: the font files they share, and the bitmaps they free.
 */
public abstract class ViewBase extends View {

	// Each font file is read from the assets once.
	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public ViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * fileName is a font file in the assets, such as "Avenir-Book.ttf". Null when no name is given
	 * or the file cannot be loaded.
	 */
	public static Typeface getTypeface(Context context, String fileName) {
		if (fileName == null)
			return null;

		synchronized (sTypefaces) {
			Typeface tf = sTypefaces.get(fileName);
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(context.getAssets(), fileName);
					sTypefaces.put(fileName, tf);
				} catch (RuntimeException e) {
					UtilDBG.e("ViewBase, no font " + fileName);
				}
			}
			return tf;
		}
	}

	/**
	 * Frees what the view holds; called when its screen goes away.
	 */
	public abstract void releaseResource();

	protected void releaseBitmap(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled())
			bmp.recycle();
	}
}
