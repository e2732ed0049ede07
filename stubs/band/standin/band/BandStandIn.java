/*
 * Stand-in for the wristband device, for tests under Robolectric; it is no part of the app. On
 * Robolectric's Bluetooth shadows it plays the band: it advertises its model (16-bit service UUID)
 * and pair code, holds the GATT table the SDK reads, answers each write-then-read pair with bytes
 * it computes from the records a test gives it (hourly energy and steps, 15-minute moves, heart
 * rate), records every write, sends the smart-key and SOS notifications on request, and delivers
 * every GATT callback from its own "binder" thread once the calling thread waits, as a phone does.
 */
package standin.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

public class BandStandIn {
	public static final String ADDRESS = "C4:7C:8D:6A:12:34";
	/** Models, as the 16-bit service UUID the band advertises. */
	public static final int POWER_WATCH = 0x1A2B;
	public static final int E3H = 0x3A4B;
	public static final int ENERGY_CAPSULE = 0x4C2D;

	private static final int R = BluetoothGattCharacteristic.PROPERTY_READ;
	private static final int W = BluetoothGattCharacteristic.PROPERTY_WRITE;
	private static final int N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
	private static final long SLOT_MS = 20 * 60 * 1000L;

	private static BandStandIn sCurrent;

	private final int mModel;
	private final byte[] mPairCode = { 0x12, 0x34 };
	private final BluetoothManager mManager;
	private final BluetoothDevice mDevice;
	private final List<BluetoothGattService> mServices = new ArrayList<>();
	private final Map<UUID, BluetoothGattCharacteristic> mChars = new HashMap<>();
	private final BluetoothGattCharacteristic mKey;
	/** Start of the hour → energy, steps. */
	private final Map<Long, int[]> mHours = new ConcurrentHashMap<>();
	/** Start of the hour → four 15-minute move counts. */
	private final Map<Long, int[]> mMoves = new ConcurrentHashMap<>();
	/** Start of the 20-minute slot → beats per minute. */
	private final Map<Long, int[]> mHeartRates = new ConcurrentHashMap<>();
	private final List<String> mWritten = new CopyOnWriteArrayList<>();
	private final long mSince = System.currentTimeMillis();
	private final ExecutorService mBinder;
	private volatile Thread mBinderThread;
	private volatile BluetoothGatt mGatt;
	private volatile BluetoothGattCallback mApp;
	private volatile boolean mNotifying;
	private byte[] mAdvertised = new byte[18];
	private byte[] mFitness = new byte[5];

	/**
	 * Puts a band of the given model in range, with Bluetooth on. (Each test's process starts
	 * afresh, the SDK's statics dropped: com.ralneza.bodysensor.FreshProcess in the tests.)
	 */
	public static BandStandIn install(Context context, int model) {
		if (sCurrent != null) {
			sCurrent.mBinder.shutdownNow();
		}
		sCurrent = new BandStandIn(context, model);
		return sCurrent;
	}

	private BandStandIn(Context context, int model) {
		mModel = model;
		mBinder = Executors.newSingleThreadExecutor(r -> {
			mBinderThread = new Thread(r, "band-binder");
			mBinderThread.setDaemon(true);
			return mBinderThread;
		});
		mManager = context.getSystemService(BluetoothManager.class);
		shadowOf(mManager.getAdapter()).setEnabled(true);
		mDevice = mManager.getAdapter().getRemoteDevice(ADDRESS);
		shadowOf(mDevice).setName("Band " + Integer.toHexString(model));
		shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGatt);

		service(vendor("D30F", 0x18A0, "C5A4-4487-97E1-96685ADD0C6F"), ch(0xF000, W));
		service(vendor("D30F", 0x18A1, "C5A4-4487-97E1-96685ADD0C6F"), ch(0xF010, R));
		service(vendor("D30F", 0x18A2, "C5A4-4487-97E1-96685ADD0C6F"), ch(0xF061, R | W), ch(0xF020, W), ch(0xF021, R),
				ch(0xF022, W), ch(0xF023, R), ch(0xF024, W), ch(0xF025, W), ch(0xF026, W), ch(0xF027, R), ch(0xF028, W),
				ch(0xF029, R), ch(0x120D, W));
		mKey = ch(0x2AFD, N);
		mKey.addDescriptor(new BluetoothGattDescriptor(sig(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
		service(vendor("D30F", 0x18FD, "C5A4-4487-97E1-96685ADD0C6F"), mKey);
		service(sig(0x180F), sigCh(0x2A19, R));
		service(sig(0x180A), sigCh(0x2A24, R), sigCh(0x2A25, R), sigCh(0x2A26, R), sigCh(0x2A27, R), sigCh(0x2A28, R),
				sigCh(0x2A29, R));
		service(sig(0x1802), sigCh(0x2A06, W));
		service(sig(0x1803), sigCh(0x2A06, W));

		mChars.get(sig(0x2A19)).setValue(new byte[] { 87 });
		String[] info = { "MW" + Integer.toHexString(model), "SN" + ADDRESS.replace(":", ""), "FW 2.1.0", "HW 3", "SW 5.4",
				"Band maker" };
		for (int i = 0; i < info.length; i++) {
			// Device information strings end in one byte that the reader drops.
			mChars.get(sig(0x2A24 + i)).setValue(Arrays.copyOf(info[i].getBytes(), info[i].length() + 1));
		}
		refreshEarliest();
	}

	/** Delivers one advertisement to each LE scan running on the phone. */
	public void advertise() {
		final byte[] ad = new byte[29];
		byte[] head = { 2, 0x01, 0x06, 3, 0x03, (byte) mModel, (byte) (mModel >> 8), 21, (byte) 0xFF, mPairCode[0],
				mPairCode[1] };
		System.arraycopy(head, 0, ad, 0, head.length);
		System.arraycopy(mAdvertised, 0, ad, head.length, 18);
		for (final BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
				shadowOf(mManager.getAdapter()).getLeScanCallbacks())) {
			deliver(() -> scan.onLeScan(mDevice, -58, ad));
		}
	}

	/** The band's count for the hour that holds the given time. */
	public void addHourlyRecord(Date hour, int energy, int steps) {
		mHours.put(startOf(hour, 60), new int[] { energy, steps });
		refreshEarliest();
	}

	/** Move counts of the four quarter hours (0-255 each) of the hour that holds the given time. */
	public void addMoves(Date hour, int... quarters) {
		mMoves.put(startOf(hour, 60), Arrays.copyOf(quarters, 4));
		refreshEarliest();
	}

	/** Heart rates measured in the 20-minute slot that holds the given time (0-255 each). */
	public void addHeartRates(Date slot, int... bpm) {
		mHeartRates.put(startOf(slot, 20), bpm.clone());
		refreshEarliest();
	}

	public void pressSmartKey() {
		press((byte) 0xD8, (byte) 0x7F);
	}

	public void pressSOS() {
		press((byte) 0xDA, (byte) 0xDA);
	}

	/** The band leaves the phone's range: the link drops from its side, with GATT status 8 (timeout). */
	public void goOutOfRange() {
		new Radio().onConnectionStateChange(mGatt, 8, BluetoothProfile.STATE_DISCONNECTED);
	}

	/** The battery level (percent) the band reports from now on. */
	public void setBatteryLevel(int level) {
		mChars.get(sig(0x2A19)).setValue(new byte[] { (byte) level });
	}

	/** Whether the phone has turned on the key notifications. */
	public boolean notifying() {
		return mNotifying;
	}

	/** Every write received, in order, as characteristic and bytes in hex: "F061:0B0423321001". */
	public List<String> writtenCommands() {
		return new ArrayList<>(mWritten);
	}

	/**
	 * Runs the main looper, where the SDK tells its listeners, until the condition holds; fails
	 * after 10 s. The band answers on its own thread meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("band: no " + what + " within 10 s");
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private void press(final byte... value) {
		deliver(() -> {
			if (mNotifying) {
				mKey.setValue(value);
				mApp.onCharacteristicChanged(mGatt, mKey, value);
			}
		});
	}

	/** The phone opened a link: the band is in range, so it connects. */
	private void onNewGatt(final BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		for (BluetoothGattService service : mServices) {
			shadow.addDiscoverableService(service);
		}
		shadow.allowCharacteristicNotification(mKey);
		mApp = shadow.getGattCallback();
		shadow.setGattCallback(new Radio());
		mGatt = gatt;
		deliver(() -> {
			shadowOf(mManager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, mDevice);
			gatt.connect();
		});
	}

	/**
	 * Answers a write: a date written to a "prepare" characteristic sets the value of the one the
	 * phone reads next, computed from the records.
	 */
	private void onWrite(BluetoothGattCharacteristic c) {
		byte[] v = c.getValue();
		int id = (int) (c.getUuid().getMostSignificantBits() >>> 32) & 0xFFFF;
		mWritten.add(String.format("%04X:%s", id, hex(v)));
		switch (id) {
		case 0xF020: {
			long day = startOf(v);
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(day);
			next.add(Calendar.DATE, 1);
			int energy = 0, steps = 0;
			for (Map.Entry<Long, int[]> hour : mHours.entrySet()) {
				if (hour.getKey() >= day && hour.getKey() < next.getTimeInMillis()) {
					energy += hour.getValue()[0];
					steps += hour.getValue()[1];
				}
			}
			answer(0xF021, v, be32(energy), be32(steps));
			break;
		}
		case 0xF022: {
			int[] hour = mHours.getOrDefault(startOf(v), new int[2]);
			answer(0xF023, v, be32(hour[0]), be32(hour[1]));
			break;
		}
		case 0xF026:
			answer(0xF027, v, bytes(mMoves.getOrDefault(startOf(v), new int[4])), new byte[4]);
			break;
		case 0xF028:
			answer(0xF029, bytes(mHeartRates.getOrDefault(startOf(Arrays.copyOf(v, 3)) + v[3] * SLOT_MS, new int[0])));
			break;
		case 0xF061:
			if (v[0] == 0x0B) {
				mFitness = Arrays.copyOfRange(v, 1, 6);
			} else if (v[0] == 0x10) {
				mAdvertised = Arrays.copyOf(Arrays.copyOfRange(v, 1, v.length), 18);
			} else if (v[0] == 0x0C) {
				answer(0xF061, mFitness);
			}
			break;
		}
	}

	/** The earliest record, or the time the band was put in range, as F010 gives it (4 B). */
	private void refreshEarliest() {
		long earliest = mSince;
		for (Map<Long, int[]> records : Arrays.asList(mHours, mMoves, mHeartRates)) {
			for (long t : records.keySet()) {
				earliest = Math.min(earliest, t);
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(earliest);
		int month = c.get(Calendar.MONTH) + 1;
		mChars.get(vendor("4D61", 0xF010, "7877-656C-6C00-477569646572")).setValue(new byte[] {
				(byte) ((c.get(Calendar.YEAR) - 2000) << 1 | month >> 3), (byte) ((month & 7) << 5 | c.get(Calendar.DAY_OF_MONTH)),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE) });
	}

	/**
	 * Delivers a callback on the binder thread once the thread that asked for it has returned from
	 * the Bluetooth call and waits.
	 */
	private void deliver(final Runnable callback) {
		final Thread caller = Thread.currentThread();
		mBinder.execute(() -> {
			long end = System.nanoTime() + 2000000000L;
			while (caller != mBinderThread && busy(caller) && System.nanoTime() < end) {
				LockSupport.parkNanos(50000);
			}
			try {
				callback.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	private static boolean busy(Thread caller) {
		if (caller.getState() == Thread.State.RUNNABLE) {
			return true;
		}
		for (StackTraceElement frame : caller.getStackTrace()) {
			if (frame.getClassName().startsWith("android.bluetooth.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the shadow's immediate callbacks: the band acts on each request at once, and the phone
	 * hears of it later, from the binder thread.
	 */
	private class Radio extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int state) {
			if (state == BluetoothProfile.STATE_DISCONNECTED) {
				ShadowBluetoothManager.reset();
				mNotifying = false;
			}
			deliver(() -> mApp.onConnectionStateChange(gatt, status, state));
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			deliver(() -> mApp.onServicesDiscovered(gatt, status));
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic c, final int status) {
			onWrite(c);
			deliver(() -> mApp.onCharacteristicWrite(gatt, c, status));
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic c, final byte[] value,
				final int status) {
			deliver(() -> mApp.onCharacteristicRead(gatt, c, value, status));
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor d, final int status) {
			if (d.getCharacteristic() == mKey) {
				mNotifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			deliver(() -> mApp.onDescriptorWrite(gatt, d, status));
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
			deliver(() -> mApp.onReadRemoteRssi(gatt, rssi, status));
		}
	}

	private void service(UUID uuid, BluetoothGattCharacteristic... chars) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : chars) {
			service.addCharacteristic(c);
			mChars.put(c.getUuid(), c);
		}
		mServices.add(service);
	}

	private static BluetoothGattCharacteristic ch(int id, int props) {
		return new BluetoothGattCharacteristic(vendor("4D61", id, "7877-656C-6C00-477569646572"), props, 0);
	}

	private static BluetoothGattCharacteristic sigCh(int id, int props) {
		return new BluetoothGattCharacteristic(sig(id), props, 0);
	}

	private static UUID vendor(String head, int id, String tail) {
		return UUID.fromString(String.format("%s%04X-%s", head, id, tail));
	}

	private static UUID sig(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	private void answer(int id, byte[]... parts) {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			value.write(part, 0, part.length);
		}
		mChars.get(vendor("4D61", id, "7877-656C-6C00-477569646572")).setValue(value.toByteArray());
	}

	/** A packed date (2 B day or 3 B hour) as the start of that day or hour. */
	private static long startOf(byte[] d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + ((d[0] & 0xFF) >> 1), ((d[0] & 1) << 3 | (d[1] & 0xFF) >> 5) - 1, d[1] & 0x1F, d.length > 2 ? d[2] : 0, 0);
		return c.getTimeInMillis();
	}

	private static long startOf(Date time, int minutes) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / minutes * minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static byte[] be32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] bytes(int[] values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}
}
