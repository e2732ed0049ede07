/*
 * A camera screen that shows a live preview in a square, screen-wide container, then shares a shot
 * or a gallery pick. The preview surface drives the camera's life. surfaceCreated opens the back
 * or front camera, and surfaceChanged records the surface size and runs setupCamera.
 * surfaceDestroyed stops and releases the camera. setupCamera sets orientation, focus, flash,
 * format and the sizes getBestSize chooses. A shot is cropped square using the rotation saved by
 * setupCamera and handed to sharePhoto. Gallery picks come back through the activity to
 * onCropImageGot and follow the same path.
 */
package com.ralneza.bodysensor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.PhotoShareActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.listener.OnCropImageCallback;
import com.ralneza.bodysensor.ui.SurfaceViewCamera;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

public class FPhotoShare extends Fragment implements SurfaceHolder.Callback,
		android.view.View.OnClickListener, OnCropImageCallback {
	/**
	 * Host activity; onCreateView casts it, so it must be a PhotoShareActivity.
	 */
	private PhotoShareActivity mActivity;

	private FrameLayout mLayoutContainer;
	private SurfaceViewCamera mSurfViewCamera;
	private ImageView mImagePhoto;
	private SurfaceHolder mSurfHolder;
	private Camera mCamera;

	/**
	 * Angle between the camera image and the display, set by setupCamera; the JPEG callback uses
	 * it to crop.
	 */
	private int miCameraRotationDegree;
	/**
	 * Last surface size from surfaceChanged, reused by switchCamera.
	 */
	private int miSurfaceWidth;
	private int miSurfaceHeight;

	/**
	 * Becomes true once a camera reports JPEG support.
	 */
	private boolean mbSupportJpeg = false;

	/**
	 * true selects camera id 0 and false selects id 1, in both getCameraInfo and the open calls.
	 */
	private boolean mUsingBackCamera = true; // default is back

	/**
	 * Area limits in pixels for getBestSize; the minimum is 640 * 480 = 307200.
	 */
	private static final int CAMERA_PREVIEW_SIZE_MAX = 6000000;
	private static final int CAMERA_PREVIEW_SIZE_MIN = 640 * 480;
	private static final int CAMERA_PICTURE_SIZE_MAX = 6000000;
	private static final int CAMERA_PICTURE_SIZE_MIN = 640 * 480;

	/**
	 * Chooses which supported-size list getBestSize scans.
	 */
	private enum SIZE_TYPE {
		PICTURE, PREVIEW
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilDBG.logMethod();

		mActivity = (PhotoShareActivity) getActivity();

		// Registers this fragment so the activity delivers cropped gallery picks to
		// onCropImageGot.
		mActivity.setOnCropImageListener(this);

		View view = inflater.inflate(R.layout.fragment_photo_share, container,
				false);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		// Square container as wide as the screen
		mLayoutContainer = (FrameLayout) view
				.findViewById(R.id.layout_container);
		ViewGroup.LayoutParams lp = mLayoutContainer.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// On a 1080-pixel-wide screen, for example, the container becomes 1080 x 1080.
		lp.height = width;

		// The preview surface in the container: the camera opens and closes with it.
		mSurfViewCamera = new SurfaceViewCamera(mActivity);
		mLayoutContainer.addView(mSurfViewCamera);
		mSurfHolder = mSurfViewCamera.getHolder();
		mSurfHolder.addCallback(this);

		mImagePhoto = (ImageView) view.findViewById(R.id.image_photo_share);

		// Cancel camera
		view.findViewById(R.id.view_cancel).setOnClickListener(this);

		// Switch camera
		view.findViewById(R.id.view_switch_camera).setOnClickListener(this);

		// Take picture
		view.findViewById(R.id.view_shutter).setOnClickListener(this);

		// OpenGallery
		view.findViewById(R.id.view_gallery).setOnClickListener(this);

		// Flash
		view.findViewById(R.id.view_flash).setOnClickListener(this);

		return view;

	}

	private boolean setupCamera(int iSurfaceWidth, int iSurfaceHeight) {
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		try {
			mCamera.setPreviewDisplay(mSurfHolder);

			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			// Uses the same id the open calls use: 0 for back and 1 otherwise.
			Camera.getCameraInfo(mUsingBackCamera ? 0 : 1, info);// default is back
			int degrees = 0;
			int rotation = getActivity().getWindowManager().getDefaultDisplay()
					.getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			// Camera
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front camera's preview is mirrored, so its display angle is the inverse.
				// Example: orientation 270 at rotation 90 gives (270+90)%360 = 0, so the display
				// orientation is 0. For the back camera, orientation 90 at rotation 0 gives
				// (90-0+360)%360 = 90.
				miCameraRotationDegree = (info.orientation + degrees) % 360;
				mCamera.setDisplayOrientation((360 - miCameraRotationDegree) % 360);
			} else {
				miCameraRotationDegree = (info.orientation - degrees + 360) % 360;
				mCamera.setDisplayOrientation(miCameraRotationDegree);
			}
			UtilDBG.i("[TOM] DFCameraShare > surfaceChanged > miCameraRotationDegree : "
					+ miCameraRotationDegree);

			// setFocusMode commits its own parameters, and they are fetched afterwards. Because of
			// that order, setParameters below keeps the focus mode instead of reverting it.
			setFocusMode();

			Camera.Parameters camParas = mCamera.getParameters();

			// Setup Flash mode
			List<String> listCameraMode = camParas.getSupportedFlashModes();
			// Auto flash when the camera supports it, otherwise flash off.
			if (listCameraMode != null
					&& listCameraMode
							.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				camParas.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			} else {
				camParas.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			
			// Setup best picture format
			List<Integer> listCamerPicFormat = camParas
					.getSupportedPictureFormats();
			if (listCamerPicFormat != null
					&& listCamerPicFormat
							.contains(ImageFormat.JPEG)) {
				camParas.setPictureFormat(ImageFormat.JPEG);
				mbSupportJpeg = true;
			}

			// Setup Picture size
			Camera.Size sizePicture = getBestSize(SIZE_TYPE.PICTURE,
					CAMERA_PICTURE_SIZE_MAX, CAMERA_PICTURE_SIZE_MIN,
					camParas, iSurfaceWidth, iSurfaceHeight);
			// If no supported size lies in the area range, getBestSize returns null and this line
			// throws. The catch below turns that into the error toast.
			camParas.setPictureSize(sizePicture.width, sizePicture.height);
			UtilDBG.i("[TOM] DFCameraShare > surfaceChanged > picture size : "
					+ sizePicture);

			// Setup preview size
			Camera.Size sizePreview = getBestSize(SIZE_TYPE.PREVIEW,
					CAMERA_PREVIEW_SIZE_MAX, CAMERA_PREVIEW_SIZE_MIN,
					camParas, iSurfaceWidth, iSurfaceHeight);
			camParas.setPreviewSize(sizePreview.width, sizePreview.height);
			UtilDBG.i("[TOM] DFCameraShare > surfaceChanged > preview size : "
					+ sizePreview);

			mCamera.setParameters(camParas);
			mCamera.startPreview();
			// A null callback runs one focus pass without reporting its result.
			mCamera.autoFocus(null);

		} catch (Exception e) {
			// Any failure in the setup shows a toast and returns false, and the caller logs it.
			Toast.makeText(getActivity(), "Camera error!",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	// Picks the size within the area range whose aspect ratio is closest to
	// the surface's, preferring the larger area on ties
	private Camera.Size getBestSize(SIZE_TYPE sizeType, int iSizeMax,
			int iSizeMin, Camera.Parameters camParas, int iSurfaceWidth,
			int iSurfaceHeight) {
		Camera.Size sizeBest = null;
		int areaBestSize = 0;
		double dAspectRatioDiffMin = Double.MAX_VALUE;
		double dAspectRatioDiffCurrent;
		double dSurfaceAspectRatio;

		int iArea;

		// The longer side over the shorter keeps the ratio at 1 or more, so portrait and landscape
		// compare alike. Example: a 1080 x 1080 surface gives 1.0. Sizes 640x480 and 1280x960 both
		// give 1.333, a difference of 0.333, so the tie goes to the larger 1280x960.
		if (iSurfaceWidth > iSurfaceHeight)
			dSurfaceAspectRatio = (double) iSurfaceWidth / iSurfaceHeight;
		else
			dSurfaceAspectRatio = (double) iSurfaceHeight / iSurfaceWidth;
		UtilDBG.i("[TOM] DFCameraShare > getBestSize > dSurfaceAspectRatio : "
				+ dSurfaceAspectRatio);

		List<Camera.Size> listSize;
		switch (sizeType) {
		case PREVIEW:
			listSize = camParas.getSupportedPreviewSizes();
			break;
		case PICTURE:
		// Any type other than PREVIEW reads the picture sizes.
		default:
			listSize = camParas.getSupportedPictureSizes();
			break;
		}

		if (listSize != null) {
			for (Camera.Size size : listSize) {
				iArea = size.width * size.height;
				if (iArea <= iSizeMax && iArea >= iSizeMin) {
					if (size.width > size.height)
						dAspectRatioDiffCurrent = Math.abs(dSurfaceAspectRatio
								- ((double) size.width / size.height));
					else
						dAspectRatioDiffCurrent = Math.abs(dSurfaceAspectRatio
								- ((double) size.height / size.width));

					// A strictly smaller ratio difference wins, and an equal difference wins only
					// with a larger area.
					if ((dAspectRatioDiffMin > dAspectRatioDiffCurrent)
							|| ((dAspectRatioDiffMin == dAspectRatioDiffCurrent) && (iArea > areaBestSize))) {
						areaBestSize = iArea;
						sizeBest = size;
						dAspectRatioDiffMin = dAspectRatioDiffCurrent;
					}
				}
			}
		}

		// null when the list is null or no size falls within the area range.
		return sizeBest;
	}

	private void setFocusMode() {
		Camera.Parameters camParas = mCamera.getParameters();
		List<String> listCameraMode = camParas.getSupportedFocusModes();
		if (listCameraMode != null) {
			String focusMode = null;
			// Preference order is continuous picture, then auto, then continuous video.
			if (listCameraMode
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			} else if (listCameraMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			} else if (listCameraMode
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			}

			// When none of the three modes is supported, the parameters are left as they were.
			if (focusMode != null) {
				camParas.setFocusMode(focusMode);
				mCamera.setParameters(camParas);
			}
		}
	}

	private void switchCamera() {
		// To refresh Camera
		if (Camera.getNumberOfCameras() < 2)
			return;
		mCamera.stopPreview();
		// The current camera is released before the other one is opened.
		mCamera.release();

		if (mUsingBackCamera) {
			mCamera = Camera.open(1);
			mUsingBackCamera = false;
		} else {
			mCamera = Camera.open();
			mUsingBackCamera = true;
		}

		mSurfViewCamera.setCamera(mCamera);

		// The surface does not change, so the size from the last surfaceChanged is reused.
		if (!setupCamera(miSurfaceWidth, miSurfaceHeight)) {
			UtilDBG.e("Exception : setupCamera error!!");
		}
	}

	/* Open gallery to select picture */
	private void openGallery() {
		try {
			// To avoid exception : android.content.ActivityNotFoundException
			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// The result, with REQUEST_GALLERY, goes to the activity's onActivityResult, not
			// this fragment's.
			getActivity().startActivityForResult(intent, MXWActivity.REQUEST_GALLERY);
		} catch (ActivityNotFoundException anfe) {
			String errorMessage = "Whoops - your device doesn't support capturing images!";
			Toast toast = Toast.makeText(getActivity(), errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open() without an id returns null when the device has no back-facing camera, so
		// the result is checked below.
		if(mUsingBackCamera)
			mCamera = Camera.open();
		else
			mCamera = Camera.open(1);
		
		if (mCamera != null) {
			mSurfViewCamera.setCamera(mCamera);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		UtilDBG.i("[TOM] DFCameraShare > surfaceChanged > " + width + " | "
				+ height);

		miSurfaceWidth = width;
		miSurfaceHeight = height;

		if (!setupCamera(miSurfaceWidth, miSurfaceHeight)) {
			UtilDBG.e("Exception : setupCamera error !!");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Setting the field to null makes takePicture do nothing until the surface is created
			// again.
			mCamera = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Returns early whenever MXWApp.isClickFast(v) reports the tap.
		if (MXWApp.isClickFast(v))
			return;

		switch (v.getId()) {
		case R.id.view_cancel:
			getActivity().finish();
			break;
		case R.id.view_switch_camera:
			switchCamera();
			break;
		case R.id.view_shutter:
			takePicture();
			break;
		case R.id.view_gallery:
			openGallery();
			break;
		}
	}

	/**
	 * The shutter, on screen or the band's smart key (PhotoShareActivity). Without an open camera
	 * nothing happens.
	 */
	public void takePicture() {
		if (mCamera != null)
			mCamera.takePicture(null, null, mJpegCallback);
	}

	// The JPEG as the screen saw it: turned like the preview and cut to the square of the
	// container. It is shown and shared; the preview, which the shot stopped, goes on.
	private final Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			// decodeByteArray returns null for data it cannot decode; nothing is shared then, but
			// the preview still restarts.
			if (bmp != null)
				sharePhoto(MXWActivity.cropSquare(bmp, miCameraRotationDegree));
			camera.startPreview();
		}
	};

	/**
	 * Shares the photo as the trend tab shares its picture: stored in MediaStore, offered with
	 * ACTION_SEND through the chooser.
	 */
	private void sharePhoto(Bitmap photo) {
		mImagePhoto.setImageBitmap(photo);
		// The app name plus the current time in milliseconds keeps each stored image's title
		// distinct.
		String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis();
		String pathofImage = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo,
				fileName, null);
		// insertImage returns null when storing fails; the photo stays on screen but is not
		// shared.
		if (pathofImage == null)
			return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofImage));
		shareIntent.setType("image/jpeg");
		// The chooser lets the user pick the target app each time.
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_photo_by)));
	}

	/**
	 * Called by the activity once a gallery picture has been cropped.
	 */
	@Override
	public void onCropImageGot(Bitmap bmpCropped) {
		// The picked picture is shown and shared as a shot from the camera is.
		if (null != bmpCropped) {
			sharePhoto(bmpCropped);
		}
	}

}
