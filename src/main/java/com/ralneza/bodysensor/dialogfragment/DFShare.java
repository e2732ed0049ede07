/*
 * Lets the user edit and publish a post to Facebook or Weibo from a bottom sheet that shows the
 * bitmap and text given to init. init must run before the view is created, because the type picks
 * the title and the label there. The share button sends the current edit text, not the original
 * text, together with the bitmap to MainActivity.performPublish, then dismisses. The sheet owns
 * the bitmap and recycles it in onDestroy.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.ui.ViewLinearLayout;
import com.ralneza.bodysensor.util.UtilDBG;

public class DFShare extends DFBaseFromBottom implements View.OnClickListener
{
	private MainActivity.ShareType mType = MainActivity.ShareType.UNKNOWN;
	private Bitmap mImage;
	private String mStrText = "";
	
	private ViewLinearLayout mShareLayout;
	private EditText 		mEditText;
	private ImageView		mImageView;
	
	public DFShare() { /* do not remove this */ }

	public void init( MainActivity.ShareType type, Bitmap bitmap ,String strText )
	{
		mType = type;
		mImage = bitmap;
		mStrText = strText;
	}

	@Override
	public String getDialogTag() { return "df_share"; }

	@Override
	public void onDestroy()
	{
		// The bitmap is recycled before super.onDestroy to free its pixel memory once the sheet is
		// gone. The field is then set to null so it is not recycled twice.
		if( mImage != null )
		{
			mImage.recycle();
			mImage = null;
		}

		super.onDestroy();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UtilDBG.logMethod();
        View v = inflater.inflate(R.layout.df_share, container );
        mShareLayout = (ViewLinearLayout) v.findViewById( R.id.share_layout);
        mShareLayout.setHideInputNonEditing(true, this);
		mEditText = (EditText)v.findViewById(R.id.shareText);
		mImageView = (ImageView)v.findViewById(R.id.shareImage);

		// Any type other than WEIBO, including UNKNOWN, gets the Facebook title and label.
		int nResString = R.string.fcShareToFacebook;
		if( mType == MainActivity.ShareType.WEIBO )
			nResString = R.string.fcShareToWeibo;

		setupTitleText( v,  nResString);
		View shareButton = v.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		TextView textShare = (TextView)v.findViewById(R.id.text_share);
		textShare.setText( getString(nResString) );
        setupButtons(v);

        if( mStrText != null )
			mEditText.setText(mStrText);

		if( mImage != null )
			mImageView.setImageBitmap( mImage );

        return v;
    }

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
			case R.id.btn_share:
				((MainActivity)getActivity()).performPublish( mType, mImage ,mEditText.getText().toString() );
				getDialog().dismiss();
				break;
		}
	}
	
}
