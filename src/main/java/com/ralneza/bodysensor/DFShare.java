/*
 * Shows an image and editable text for sharing and, in saveData, passes both to one of two
 * MainActivity publish methods chosen by the type given to the constructor. The fragment recycles
 * the bitmap in onDestroy.
 */
package com.ralneza.bodysensor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralneza.bodysensor.util.UtilDBG;

public class DFShare extends DFBase {
	private Bitmap mImage;
	private String mStrText = "";
	private int mType = -1;
	
	private EditText mEditText;
	private ImageView mImageView;

	public DFShare(int type, Bitmap bmp, String text) {
		mType = type;
		mImage = bmp;
		mStrText = text;
	}
	
	@Override
	DLGID getDialogId() {
		return DLGID.SHARE;
	}
	
	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF_BT;
	}

	@Override
	void readData() {
	}

	@Override
	void saveData() {
		// Type 1 and type 2 each pick a publish method and pass the text as edited; any other
		// type, including the default -1, publishes nothing.
		switch (mType) {
			case 1:
				((MainActivity)getActivity()).performFBPublish(mImage, mEditText.getText().toString(), false);
				break;
				
			case 2:
				((MainActivity)getActivity()).performWeiBoPublish(mImage, mEditText.getText().toString());
				break;
		}
	}

	@Override
	void updateView() {
	}
	
	@Override
	public void onDestroy() {
		// Recycling frees the pixels, so the bitmap passed in must not be drawn after this
		// fragment is destroyed.
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
		
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		
		View view = inflater.inflate(R.layout.df_share, container);
		
		mEditText = (EditText) view.findViewById(R.id.shareText);
		mImageView  = (ImageView) view.findViewById(R.id.shareImage);
		
		setupButtons(view);

		if (mStrText != null) {
			mEditText.setText(mStrText);
		}

		if (mImage != null) {
			mImageView.setImageBitmap(mImage);
		}

		return view;
	}
}
