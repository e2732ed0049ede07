package com.ralneza.bodysensor.data.heart;

import java.util.Date;

/**
 * One heart-rate reading, or one aggregate of a range (0 when the range holds none).
 */
public class HeartRateData {
	private final Date mDate;
	private final int mHeartRate;

	public HeartRateData(Date date, int heartRate) {
		mDate = date;
		mHeartRate = heartRate;
	}

	public Date getDate() {
		return mDate;
	}

	public int getHeartRate() {
		return mHeartRate;
	}
}
