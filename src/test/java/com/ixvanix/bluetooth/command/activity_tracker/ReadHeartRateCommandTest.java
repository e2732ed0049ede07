/*
 * Feeds one heart-rate read straight into ReadHeartRateCommand and checks what the data layer
 * stores for that hour. The tracker is connected to MAC, the address the queries use, and
 * disconnected after the read; the stored rates are then read back through DBProgramData's range,
 * maximum, minimum and average queries.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.heart.HeartRateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ReadHeartRateCommandTest {
	private static final String MAC = "C0:11:22:33:44:55";

	@Test
	public void readRatesAreStoredOneAMinuteFromTheirSlot() {
		MGActivityTracker tracker = (MGActivityTracker) MGActivityTracker.getInstance(RuntimeEnvironment.getApplication());
		tracker.connect(MAC, 0);
		Date hour = new GregorianCalendar(2024, Calendar.JUNE, 12, 10, 0, 0).getTime();
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		// A 0 then 72 and 200; (byte) 200 is -56 as a Java byte, and the query must still return
		// 200.
		characteristic.setValue(new byte[]{0, 72, (byte) 200});
		// slot 1 of the hour starts at 10:20; a 0 is no reading
		new ReadHeartRateCommand(tracker, hour, 1).onReadSuccess(null, characteristic, BluetoothGatt.GATT_SUCCESS);
		tracker.disconnect();

		DBProgramData pd = DBProgramData.getInstance();
		// The queries cover 10:00 up to 11:00.
		Date to = new Date(hour.getTime() + 3600 * 1000L);
		List<HeartRateData> rates = pd.queryHeartRateRecords(MAC, hour, to);
		assertEquals(2, rates.size());
		// The 0 keeps its minute but stores nothing, so 72 lands at 10:21 and 200 at 10:22: two
		// rows.
		assertEquals(hour.getTime() + 21 * 60 * 1000L, rates.get(0).getDate().getTime());
		assertEquals(200, pd.queryMaxHeartRate(MAC, hour, to).getHeartRate());
		assertEquals(72, pd.queryMinHeartRate(MAC, hour, to).getHeartRate());
		// (72 + 200) / 2 = 136.
		assertEquals(136, pd.queryAvgHeartRate(MAC, hour, to).getHeartRate());
	}
}
