/*
 * Bound service that holds up to four GATT connections, one per slot, and turns their callbacks
 * into broadcasts. Each slot uses the same index in the callback, address and BluetoothGatt
 * arrays; the private slot methods do the work, and the public wrappers only fix the index. A
 * caller binds, calls initialize, then connect; once connected, the callback starts service
 * discovery, and the getGattCharacteristic methods return non-null only after that discovery.
 * Reads and notifications come back through broadcastUpdate, and unbinding closes every
 * connection.
 */
package com.quavevan.ihere;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ns.ble.GattAttributesHelper;

import java.util.UUID;

/**
 * MapActivity's link to up to four tags A-D, one GATT connection per slot: slot 0 has the
 * methods without a suffix and the broadcasts without one, slots 1-3 the suffixes 1-3 and _1-_3.
 * Each slot broadcasts com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED, _DISCONNECTED,
 * _SERVICES_DISCOVERED and ACTION_DATA_AVAILABLE (+ suffix). A frame the tag sends on ffac is
 * decoded with GattAttributesHelper.decodeFrame: 1 (the tag marks the phone's position) goes out as
 * EXTRA_DATA "point", 2 (the tag looks for the phone) as EXTRA_DATA0 "find"; the battery level read
 * comes as EXTRA_DATA3, the percent as text.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Each slot appends its SUFFIX to these actions, e.g. slot 2 connecting sends
	 * ACTION_GATT_CONNECTED + "_2".
	 */
	public final static String ACTION_GATT_CONNECTED = "com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.quavevan.baidumap_demo.EXTRA_DATA";
	public final static String EXTRA_DATA0 = "com.quavevan.baidumap_demo.EXTRA_DATA0";
	public final static String EXTRA_DATA3 = "com.quavevan.baidumap_demo.EXTRA_DATA3";

	// imhere的蓝牙服务 0xffa0: 0xffac 指令 (tag -> phone frames, phone -> tag find command and acks),
	// 0xffa8 定位, 0xffa5 连接成功时的指令; 电量服务 0x180f / 0x2a19
	public final static UUID UUID_TAG_SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_COMMAND = UUID.fromString("0000ffac-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_POINT = UUID.fromString("0000ffa8-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_CONNECT = UUID.fromString("0000ffa5-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	/**
	 * Indexed by slot; slot 0's empty suffix keeps its action names equal to the bare constants.
	 */
	private static final String[] SUFFIX = { "", "_1", "_2", "_3" };

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Remembered per slot so a connect to the same address can reuse the slot's BluetoothGatt.
	 */
	private final String[] mBluetoothDeviceAddress = new String[4];
	private final BluetoothGatt[] mBluetoothGatt = new BluetoothGatt[4];

	/**
	 * One callback per slot, so the slot's suffix comes from the callback itself and not from the
	 * BluetoothGatt it is handed.
	 */
	private class SlotCallback extends BluetoothGattCallback {
		private final int slot;

		SlotCallback(int slot) {
			this.slot = slot;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// status is not checked: the new state alone picks the broadcast.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED + SUFFIX[slot]);
				// discoverServices runs inside the log call; its boolean is only logged, and the
				// outcome arrives in onServicesDiscovered.
				Log.i(TAG, "Connected to GATT server " + slot + ", discovering services: " + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server " + slot);
				broadcastUpdate(ACTION_GATT_DISCONNECTED + SUFFIX[slot]);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is only logged, so no services-discovered broadcast goes out for
			// the slot.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED + SUFFIX[slot]);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without a broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE + SUFFIX[slot], characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Arrives only for characteristics whose notification was turned on through
			// setCharacteristicNotification and the descriptor write.
			broadcastUpdate(ACTION_DATA_AVAILABLE + SUFFIX[slot], characteristic);
		}
	}

	/**
	 * Index = slot; connect hands mGattCallback[slot] to connectGatt.
	 */
	private final BluetoothGattCallback[] mGattCallback = { new SlotCallback(0), new SlotCallback(1),
			new SlotCallback(2), new SlotCallback(3) };

	/**
	 * State changes carry no extras, only the suffixed action.
	 */
	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		// Battery level is the first byte read unsigned: 0x64 gives "100", and & 0xff turns a byte
		// of -1 into 255 instead of -1.
		if (UUID_BATTERY_LEVEL.equals(characteristic.getUuid())) {
			if (data != null && data.length > 0) {
				intent.putExtra(EXTRA_DATA3, String.valueOf(data[0] & 0xff));
			}
		} else if (UUID_COMMAND.equals(characteristic.getUuid())) {
			// Any value other than 1 or 2 adds no extra.
			int command = GattAttributesHelper.getInstance().decodeFrame(data);
			if (command == 1) {
				intent.putExtra(EXTRA_DATA, "point");
			} else if (command == 2) {
				intent.putExtra(EXTRA_DATA0, "find");
			}
		}
		// Sent even without an extra, e.g. a read of ffa8 or an unknown command goes out as the
		// action alone.
		sendBroadcast(intent);
	}

	/**
	 * Binder for in-process binding; getService is package-private, so only callers in this
	 * package reach the service through it.
	 */
	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, make sure that BluetoothGatt.close() is called so that
		// resources are cleaned up properly.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// The manager is fetched once and kept; the adapter is fetched again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// getAdapter returns null on a device without Bluetooth.
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Connects the slot to the GATT server of the tag with this address; a slot that was
	 * connected to the same tag reconnects.
	 *
	 * @return true if the connection is initiated; the result comes as a broadcast.
	 */
	private boolean connect(int slot, final String address) {
		// Needs a successful initialize first; a null address is refused.
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Same tag on a live BluetoothGatt: reconnect it and return its connect result.
		if (address.equals(mBluetoothDeviceAddress[slot]) && mBluetoothGatt[slot] != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			return mBluetoothGatt[slot].connect();
		}
		// A different tag: close the old connection first so the slot holds only one.
		if (mBluetoothGatt[slot] != null) {
			mBluetoothGatt[slot].close();
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection; the slot's own callback receives its
		// events.
		mBluetoothGatt[slot] = device.connectGatt(this, false, mGattCallback[slot]);
		Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress[slot] = address;
		return true;
	}

	/** Disconnects the slot's connection; the result comes as a broadcast. */
	private void disconnect(int slot) {
		// Only disconnects; the BluetoothGatt stays, so connect with the same address can
		// reconnect it until close.
		if (mBluetoothAdapter == null || mBluetoothGatt[slot] == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt[slot].disconnect();
	}

	public void close() {
		// Closes and clears every slot; a later connect then builds a new BluetoothGatt even for
		// the same address.
		for (int slot = 0; slot < mBluetoothGatt.length; slot++) {
			if (mBluetoothGatt[slot] != null) {
				mBluetoothGatt[slot].close();
				mBluetoothGatt[slot] = null;
			}
		}
	}

	/** The slot's characteristic, once its services are discovered; null before. */
	private BluetoothGattCharacteristic getCharacteristic(int slot, UUID service, UUID characteristic) {
		// Null before connect or after close; getService also gives null until services are
		// discovered.
		if (mBluetoothGatt[slot] == null) {
			return null;
		}
		BluetoothGattService gattService = mBluetoothGatt[slot].getService(service);
		// Null when the tag lacks the service or characteristic.
		return gattService == null ? null : gattService.getCharacteristic(characteristic);
	}

	private void wirteCharacteristic(int slot, BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt[slot] == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Sends the value the caller already set on the characteristic; no write callback is
		// overridden, so no broadcast follows.
		mBluetoothGatt[slot].writeCharacteristic(characteristic);
	}

	private void readCharacteristic(int slot, BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt[slot] == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The value returns through onCharacteristicRead as an ACTION_DATA_AVAILABLE broadcast
		// with the slot's suffix.
		mBluetoothGatt[slot].readCharacteristic(characteristic);
	}

	private void setCharacteristicNotification(int slot, BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt[slot] == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Turns on local delivery only; the tag starts notifying once the caller also writes the
		// CLIENT_CHARACTERISTIC_CONFIG descriptor through writeDescriptor.
		mBluetoothGatt[slot].setCharacteristicNotification(characteristic, enabled);
	}

	private void writeDescriptor(int slot, BluetoothGattDescriptor descriptor) {
		if (mBluetoothAdapter == null || mBluetoothGatt[slot] == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The caller sets the descriptor's value before this call.
		mBluetoothGatt[slot].writeDescriptor(descriptor);
	}

	// 设备A
	public boolean connect(String address) { return connect(0, address); }
	public void disconnect() { disconnect(0); }
	/**
	 * Slot 0 (tag A): the plain getter is the ffac command characteristic, p the ffa8 point, b the
	 * battery level, c the ffa5 connect characteristic.
	 */
	public BluetoothGattCharacteristic getGattCharacteristic() { return getCharacteristic(0, UUID_TAG_SERVICE, UUID_COMMAND); }
	public BluetoothGattCharacteristic getGattCharacteristicp() { return getCharacteristic(0, UUID_TAG_SERVICE, UUID_POINT); }
	public BluetoothGattCharacteristic getGattCharacteristicb() { return getCharacteristic(0, UUID_BATTERY_SERVICE, UUID_BATTERY_LEVEL); }
	public BluetoothGattCharacteristic getGattCharacteristicc() { return getCharacteristic(0, UUID_TAG_SERVICE, UUID_CONNECT); }
	public void wirteCharacteristic(BluetoothGattCharacteristic c) { wirteCharacteristic(0, c); }
	public void readCharacteristic(BluetoothGattCharacteristic c) { readCharacteristic(0, c); }
	public void setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enabled) { setCharacteristicNotification(0, c, enabled); }
	public void writeDescriptor(BluetoothGattDescriptor d) { writeDescriptor(0, d); }

	// 设备B
	public boolean connect1(String address) { return connect(1, address); }
	/**
	 * Slot 1 (tag B): the same wrappers, with broadcasts ending in _1.
	 */
	public void disconnect1() { disconnect(1); }
	public BluetoothGattCharacteristic getGattCharacteristic1() { return getCharacteristic(1, UUID_TAG_SERVICE, UUID_COMMAND); }
	public BluetoothGattCharacteristic getGattCharacteristicp1() { return getCharacteristic(1, UUID_TAG_SERVICE, UUID_POINT); }
	public BluetoothGattCharacteristic getGattCharacteristicb1() { return getCharacteristic(1, UUID_BATTERY_SERVICE, UUID_BATTERY_LEVEL); }
	public BluetoothGattCharacteristic getGattCharacteristicc1() { return getCharacteristic(1, UUID_TAG_SERVICE, UUID_CONNECT); }
	public void wirteCharacteristic1(BluetoothGattCharacteristic c) { wirteCharacteristic(1, c); }
	public void readCharacteristic1(BluetoothGattCharacteristic c) { readCharacteristic(1, c); }
	public void setCharacteristicNotification1(BluetoothGattCharacteristic c, boolean enabled) { setCharacteristicNotification(1, c, enabled); }
	public void writeDescriptor1(BluetoothGattDescriptor d) { writeDescriptor(1, d); }

	// 设备C
	public boolean connect2(String address) { return connect(2, address); }
	/**
	 * Slot 2 (tag C), broadcasts ending in _2.
	 */
	public void disconnect2() { disconnect(2); }
	public BluetoothGattCharacteristic getGattCharacteristic2() { return getCharacteristic(2, UUID_TAG_SERVICE, UUID_COMMAND); }
	public BluetoothGattCharacteristic getGattCharacteristicp2() { return getCharacteristic(2, UUID_TAG_SERVICE, UUID_POINT); }
	public BluetoothGattCharacteristic getGattCharacteristicb2() { return getCharacteristic(2, UUID_BATTERY_SERVICE, UUID_BATTERY_LEVEL); }
	public BluetoothGattCharacteristic getGattCharacteristicc2() { return getCharacteristic(2, UUID_TAG_SERVICE, UUID_CONNECT); }
	public void wirteCharacteristic2(BluetoothGattCharacteristic c) { wirteCharacteristic(2, c); }
	public void readCharacteristic2(BluetoothGattCharacteristic c) { readCharacteristic(2, c); }
	public void setCharacteristicNotification2(BluetoothGattCharacteristic c, boolean enabled) { setCharacteristicNotification(2, c, enabled); }
	public void writeDescriptor2(BluetoothGattDescriptor d) { writeDescriptor(2, d); }

	// 设备D
	public boolean connect3(String address) { return connect(3, address); }
	/**
	 * Slot 3 (tag D), broadcasts ending in _3.
	 */
	public void disconnect3() { disconnect(3); }
	public BluetoothGattCharacteristic getGattCharacteristic3() { return getCharacteristic(3, UUID_TAG_SERVICE, UUID_COMMAND); }
	public BluetoothGattCharacteristic getGattCharacteristicp3() { return getCharacteristic(3, UUID_TAG_SERVICE, UUID_POINT); }
	public BluetoothGattCharacteristic getGattCharacteristicb3() { return getCharacteristic(3, UUID_BATTERY_SERVICE, UUID_BATTERY_LEVEL); }
	public BluetoothGattCharacteristic getGattCharacteristicc3() { return getCharacteristic(3, UUID_TAG_SERVICE, UUID_CONNECT); }
	public void wirteCharacteristic3(BluetoothGattCharacteristic c) { wirteCharacteristic(3, c); }
	public void readCharacteristic3(BluetoothGattCharacteristic c) { readCharacteristic(3, c); }
	public void setCharacteristicNotification3(BluetoothGattCharacteristic c, boolean enabled) { setCharacteristicNotification(3, c, enabled); }
	public void writeDescriptor3(BluetoothGattDescriptor d) { writeDescriptor(3, d); }
}
