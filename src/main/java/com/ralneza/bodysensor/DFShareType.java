/*
 * Shows a share chooser for an image and text given at construction: Facebook, Weibo or cancel.
 * onClick sends the choice on through the hosting MainActivity. Facebook needs an open session, or
 * the dialog shows a warning and stays open. The other choices, including a successful Facebook
 * hand-off, end by dismissing the dialog.
 */
package com.ralneza.bodysensor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ralneza.bodysensor.dialogfragment.DFShare;
import com.ralneza.bodysensor.util.UtilDBG;

public class DFShareType extends DFBase implements View.OnClickListener{
    @Override DLGID getDialogId() { return DLGID.SHARE_TYPE; }
    @Override int getDialogTheme() { return R.style.MXWThemeDF_BT; }
	@Override void readData() {}
	@Override void saveData() {}
	@Override void updateView() {}

    private Button ButtonFB;
    private Button ButtonWeibo;
    private Button ButtonCancel;

    private Bitmap mImage = null;
	private String mStrText = "";

    /**
     * The bitmap is recycled if the user cancels, so after a cancel the caller must not draw it
     * again.
     */
    public DFShareType(Bitmap image, String text) {
        mImage = image;
        mStrText = text;
    }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

        // Gives the dialog window a translucent grey backdrop instead of the theme's own
        // background.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent_grey);
        View v = inflater.inflate(R.layout.df_share_type, container);

        ButtonFB = (Button)v.findViewById(R.id.btn_share_facebook);
        ButtonFB.setOnClickListener(this);
        ButtonWeibo = (Button)v.findViewById(R.id.btn_share_weibo);
        ButtonWeibo.setOnClickListener(this);
        ButtonCancel = (Button)v.findViewById(R.id.btn_share_cancel);
        ButtonCancel.setOnClickListener(this);

        return v;
	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_share_facebook:
                // Assumes the host activity is MainActivity; any other host would make this cast
                // throw ClassCastException.
                if(! ((MainActivity) getActivity()).isFBSessionOpen() ) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.srMakeSure), Toast.LENGTH_LONG).show();
                    // Returning here skips the dismiss at the end, so the user can still pick
                    // Weibo or cancel.
                    return;
                }else {
                    // A new DFShare dialog gets the same bitmap and text, so the image is passed
                    // on rather than recycled here.
                    DFShare dlg = new DFShare();
                    dlg.init(MainActivity.ShareType.FACEBOOK, mImage , mStrText);
                    dlg.showHelper(getActivity());
                    break;
                }

            case R.id.btn_share_weibo:

                MainActivity mainActivity = (MainActivity) getActivity();
                // Weibo publishing is done by MainActivity itself with the same bitmap and text.
                mainActivity.performWeiBoPublish(mImage, mStrText);
                break;

            case R.id.btn_share_cancel:
                // Only cancel frees the bitmap's pixel memory, because it is the one path that
                // does not pass the image on.
                if(mImage != null) {
                    mImage.recycle();
                    mImage = null;
                }
                break;
        }

        getDialog().dismiss();
    }
}
