package com.ralneza.bodysensor;

import android.os.Bundle;

import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.fragment.FPhotoShare;

import de.greenrobot.event.EventBus;

/**
 * The photo-share screen: FPhotoShare's camera. While it is in front the band's smart key is the
 * shutter (BleDeviceModel posts CameraTrigger instead of its usual function).
 */
public class PhotoShareActivity extends MXWActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the FragmentManager.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FPhotoShare()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MXWApp.setCameraVisible(true);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		MXWApp.setCameraVisible(false);
		super.onPause();
	}

	public void onEventMainThread(DeviceEvent event) {
		if (event.getType() == DeviceEvent.EventType.CameraTrigger)
			((FPhotoShare) getSupportFragmentManager().findFragmentById(android.R.id.content)).takePicture();
	}
}
