/*
 * Drives the photo paths end to end under Robolectric with native graphics, so bitmaps are really
 * encoded, decoded, turned and cut. Each test builds a known picture whose coloured edges must
 * vanish if the cut is right. pickFromGallery answers an activity's pending pick with a 300 x 200
 * PNG through the shadow content resolver, and JpegCamera answers takePicture with a 640 x 480
 * JPEG. The tests then read the bitmap an ImageView shows, or the bytes the profile stores, and
 * check its size and sample pixels within a colour tolerance.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.ui.SurfaceViewCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.band.BandStandIn;

/**
 * Photos: the profile's from the gallery (MXWActivity crops it for ProfileAdapter), and the
 * photo-share screen that the band's smart key opens and shoots with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
	/**
	 * The test application: the first smart-key press is recorded by its shadow rather than by an
	 * activity's, and the gallery streams are registered on its content resolver.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void galleryPictureBecomesTheSquareProfilePhoto() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The profile dialog is searched among the child fragments of whatever fragment sits in
		// main_container; if none is a DFProfile, profile stays null and the next line throws.
		Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
		DFProfile profile = null;
		for (Fragment f : first.getChildFragmentManager().getFragments())
			if (f instanceof DFProfile)
				profile = (DFProfile) f;
		((EditText) profile.getView().findViewById(R.id.edit_username)).setText("Alice");
		// Tapping the photo must show the dialog tagged df_edit_photo, whose gallery button starts
		// the ACTION_PICK that pickFromGallery takes.
		click(profile.getView().findViewById(R.id.image_profile_photo));
		DialogFragment editPhoto = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df_edit_photo");
		click(editPhoto.getView().findViewById(R.id.btn_open_gallery));
		pickFromGallery(activity);

		// The 300 x 200 picture must come back as a 200 x 200 square: a centred cut spans x 50 to
		// 249, clear of the red columns 0 to 29 and the blue 270 to 299, so all four corners are
		// green.
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.getView().findViewById(R.id.image_profile_photo)).getDrawable()).getBitmap();
		assertGreenSquare(shown, 200);
		click(profile.getView().findViewById(R.id.btnOK));
		// After OK the stored bytes must decode to the same green 200 x 200 square, so the cut
		// image, not the picked one, is what gets saved.
		byte[] stored = DBProgramData.getInstance().getPersonPhotoData();
		assertGreenSquare(BitmapFactory.decodeByteArray(stored, 0, stored.length), 200);
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void cameraSmartKeyOpensPhotoShareAndTheNextPressSharesAPhoto() {
		BandStandIn band = FreshProcess.startWithPairedBand(mApp, BandStandIn.E3H);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Smart-key setting 2 is stored after setup, and no key is pressed until band.notifying
		// holds.
		SharedPrefWrapper.getInstance().setDeviceSmartKey(2);
		BandStandIn.waitFor("key notifications", band::notifying);
		// the phone's back camera, mounted turned a quarter
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera mounted at 90 degrees, registered with ShadowCamera as camera id 0, is
		// what the upright check further down relies on.
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);

		band.pressSmartKey();
		BandStandIn.waitFor("photo share started", () -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PhotoShareActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records started activities, so the recorded intent is replayed here to
		// build a live PhotoShareActivity.
		ActivityController<PhotoShareActivity> controller = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup();
		PhotoShareActivity activity = controller.get();
		assertTrue(MXWApp.isCameraVisible());
		// the window gives the preview its surface
		SurfaceViewCamera preview = (SurfaceViewCamera) ((ViewGroup) activity.findViewById(R.id.layout_container)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		// The fake holder is driven by hand: every callback the preview registered gets
		// surfaceCreated, then a 480 x 640 RGBA change, before the second press asks for a
		// picture.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);

		// The second press must make the activity take a picture; JpegCamera answers at once, and
		// the share is expected as an ACTION_CHOOSER wrapping an ACTION_SEND.
		band.pressSmartKey();
		BandStandIn.waitFor("photo shared", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("media", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		// the 640 x 480 shot, turned upright (its top to the right) and cut square
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_photo_share)).getDrawable()).getBitmap();
		// Worked through: turning 640 x 480 a quarter clockwise gives 480 x 640, with the 40
		// yellow top rows as the right columns 440 to 479, red as rows 0 to 59 and blue as rows
		// 580 to 639; a centred 480 square keeps rows 80 to 559, so only the right-hand sample is
		// yellow.
		assertEquals(480, shown.getWidth());
		assertEquals(480, shown.getHeight());
		assertColor(Color.GREEN, shown, 0, 240);
		assertColor(Color.GREEN, shown, 240, 0);
		assertColor(Color.GREEN, shown, 240, 479);
		assertColor(Color.YELLOW, shown, 479, 240);

		controller.pause();
		assertFalse(MXWApp.isCameraVisible());
	}

	@Test
	public void galleryPictureOnThePhotoScreenIsShownAndShared() {
		// Built without an intent, the screen's gallery view must start the same pick, and its
		// result must both show the 200 x 200 square and start a chooser.
		PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class).setup().get();
		click(activity.findViewById(R.id.view_gallery));
		pickFromGallery(activity);

		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertGreenSquare(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_photo_share)).getDrawable()).getBitmap(), 200);
	}

	/**
	 * The gallery answers the activity's pick with a picture of 300 x 200: green, with a red left
	 * and a blue right edge.
	 */
	private void pickFromGallery(Activity activity) {
		// Precondition: the activity has already started an activity for result; if not, this is
		// null and the next line throws.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(10001, pick.requestCode);
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		// The edge bands are 30 columns wide on each side of the 300-wide picture.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 30; x++) {
				picture.setPixel(x, y, Color.RED);
				picture.setPixel(299 - x, y, Color.BLUE);
			}
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// PNG keeps the colours exact; the URI is served from the shadow resolver, and the pick is
		// then answered with RESULT_OK and that URI as its data.
		shadowOf(mApp.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(encode(picture, Bitmap.CompressFormat.PNG)));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * The camera hands its shutter a JPEG of 640 x 480, as a phone's does (Robolectric's gives none):
	 * green, with a red left and a blue right edge and a yellow top.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The shadowed Camera instance, passed to onPictureTaken as its camera argument.
		 */
		@RealObject
		private Camera mCamera;

		/**
		 * The shutter and raw callbacks are never called; the JPEG callback runs synchronously
		 * with the encoded bytes.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			shot.eraseColor(Color.GREEN);
			for (int y = 0; y < 40; y++)
				for (int x = 0; x < 640; x++)
					shot.setPixel(x, y, Color.YELLOW);
			for (int y = 0; y < 480; y++)
				for (int x = 0; x < 60; x++) {
					shot.setPixel(x, y, Color.RED);
					shot.setPixel(639 - x, y, Color.BLUE);
				}
			jpeg.onPictureTaken(encode(shot, Bitmap.CompressFormat.JPEG), mCamera);
		}
	}

	private static byte[] encode(Bitmap bmp, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, 100, out);
		return out.toByteArray();
	}

	/** Only the green middle of the picture is left: its corners are green. */
	private static void assertGreenSquare(Bitmap bmp, int size) {
		assertEquals(size, bmp.getWidth());
		assertEquals(size, bmp.getHeight());
		// Only the corners are sampled: each edge band runs the full height or width, so any band
		// left over would show at a corner.
		for (int[] p : new int[][] { { 0, 0 }, { size - 1, 0 }, { 0, size - 1 }, { size - 1, size - 1 } })
			assertColor(Color.GREEN, bmp, p[0], p[1]);
	}

	/** Each channel within 60 of the colour's (JPEG is not exact). */
	private static void assertColor(int color, Bitmap bmp, int x, int y) {
		int c = bmp.getPixel(x, y);
		// The failure message gives the pixel in hex with its position; a channel 59 off passes,
		// 60 off fails.
		assertTrue(Integer.toHexString(c) + " at " + x + "," + y, Math.abs(Color.red(c) - Color.red(color)) < 60
				&& Math.abs(Color.green(c) - Color.green(color)) < 60 && Math.abs(Color.blue(c) - Color.blue(color)) < 60);
	}

	private static void click(android.view.View v) {
		// The click handler runs at once, but fragment transactions it commits are posted, so the
		// main looper is idled before the caller looks anything up.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
