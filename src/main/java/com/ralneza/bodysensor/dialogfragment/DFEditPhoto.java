/*
 * Shows a bottom-sheet dialog with five choices for a profile photo: camera, gallery, a stored
 * avatar file, remove, or cancel. Camera and gallery launch intents through the host activity, so
 * their results arrive there rather than here. The stored-avatar and remove choices report back
 * through an optional OnEditPhotoListener. Any button press closes the dialog, and the button
 * listeners are cleared again when the view is destroyed.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilDBG;

import java.io.FileInputStream;
import java.io.IOException;

public class DFEditPhoto extends DFBaseFromBottom implements View.OnClickListener {

	/**
	 * Cached in onCreateView; the cast means the host activity must be an MXWActivity, or a
	 * ClassCastException is thrown.
	 */
	private MXWActivity mActivity;

	public interface OnEditPhotoListener {
		public void onFacebookPhotoGot(Bitmap bitmap);

		public void onRemovePhoto();
	}

	/**
	 * Optional; while it is null, the avatar and remove buttons only close the dialog.
	 */
	private OnEditPhotoListener mListener = null;

	@Override
	public String getDialogTag() {
		return "df_edit_photo";
	}

	public void setOnEditPhotoListener(OnEditPhotoListener listener) {
		mListener = listener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// These buttons are assigned in onCreateView, and clearing their listeners drops their
		// references to this fragment once its view is gone.
		mBtnCamera.setOnClickListener(null);
		mBtnGallery.setOnClickListener(null);
		mBtnFacebook.setOnClickListener(null);
		mBtnRemove.setOnClickListener(null);
		mBtnCancel.setOnClickListener(null);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		mActivity = (MXWActivity) getActivity();
		
		// Gives the dialog window a translucent grey background behind the inflated layout.
		getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent_grey);

		View view = inflater.inflate(R.layout.df_edit_photo, container);

		mBtnCamera = (Button) view.findViewById(R.id.btn_take_photo);
		mBtnCamera.setOnClickListener(this);

		mBtnGallery = (Button) view.findViewById(R.id.btn_open_gallery);
		mBtnGallery.setOnClickListener(this);

		mBtnFacebook = (Button) view.findViewById(R.id.btn_get_facebook);
		mBtnFacebook.setOnClickListener(this);

		mBtnRemove = (Button) view.findViewById(R.id.btn_remove_photo);
		mBtnRemove.setOnClickListener(this);

		mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		return view;
	}

	private void takePhoto() {
		try {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// Started from the activity, not the fragment, so the result arrives in the activity's
			// onActivityResult with REQUEST_CAMERA. The gallery uses REQUEST_GALLERY.
			mActivity.startActivityForResult(intent, MXWActivity.REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app handles the capture intent.
			String errorMessage = "Whoops - your device doesn't support capturing images!";
			Toast toast = Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void openGallery() {
		try {
			// Asks a picker app for an image of any subtype; the choice comes back to the activity
			// under REQUEST_GALLERY.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, MXWActivity.REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			// The gallery path shows the same camera message when no picker app is found.
			String errorMessage = "Whoops - your device doesn't support capturing images!";
			Toast toast = Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhoto();
				break;
			case R.id.btn_open_gallery:
				openGallery();
				break;
			case R.id.btn_get_facebook:
				// The file is read from the app's private storage; if it is missing, the
				// IOException is caught, bitmap stays null, and the listener still receives null.
				// decodeStream also returns null for data it cannot decode.
				FileInputStream fis;
				Bitmap bitmap = null;
				try {
					fis = mActivity.openFileInput("facebook_avatar.png");
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mListener != null) {
					mListener.onFacebookPhotoGot(bitmap);
				}
				break;
			case R.id.btn_remove_photo:
				if (mListener != null) {
					mListener.onRemovePhoto();
				}
				break;
			case R.id.btn_cancel:
				break;
		}

		// Every branch, cancel included, reaches this dismiss, so the dialog closes after any
		// button even while a camera or gallery result is still pending at the activity.
		getDialog().dismiss();

	}

	/**
	 * Kept as fields only so onDestroyView can detach their listeners.
	 */
	private Button mBtnCamera;
	private Button mBtnGallery;
	private Button mBtnFacebook;
	private Button mBtnRemove;
	private Button mBtnCancel;
}
