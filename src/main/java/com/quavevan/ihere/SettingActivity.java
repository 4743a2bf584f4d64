/*
 * Scans for Bluetooth LE devices while the screen is in front and lets the user bind one to a slot
 * A-D. The scan callback hands each find to the UI thread, where mDevices and mAdapter grow
 * together in the same order. A list click maps its position back to the device in mDevices.
 * Picking a slot replaces that slot's tb_device row.
 */
package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定设备: lists the tags a Bluetooth LE scan finds; tapping one and picking a slot A-D saves it
 * as that slot's tb_device row (state 1), which MapActivity's connect buttons read.
 */
public class SettingActivity extends Activity {
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Parallel to mAdapter: entry i in the list is device i here.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> mAdapter;
	private DBHelper dbHelper;

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The scan reports a device many times; BluetoothDevice equality is by
					// address, so each tag is listed once.
					if (!mDevices.contains(device)) {
						mDevices.add(device);
						// A nameless device shows an empty first line above its address.
						mAdapter.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		dbHelper = new DBHelper(this);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.setting_list);
		list.setEmptyView(findViewById(R.id.setting_empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseSlot(mDevices.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter != null) {
			// Scans only while resumed; onPause stops it with the same callback object, which
			// stopLeScan needs.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private void chooseSlot(final BluetoothDevice device) {
		final CharSequence[] slots = { getString(R.string.device_a), getString(R.string.device_b),
				getString(R.string.device_c), getString(R.string.device_d) };
		new AlertDialog.Builder(this).setTitle(R.string.select_device)
				.setItems(slots, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One bound tag per slot: the slot's old row gives way to the new one.
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// which is the dialog row 0-3, which is the slot; deleting before
						// inserting keeps one row per slot, and the photo column stays null.
						db.execSQL("delete from tb_device where device = ?", new Object[] { which });
						db.execSQL("insert into tb_device (device, address, name, state) values (?, ?, ?, 1)",
								new Object[] { which, device.getAddress(), device.getName() });
						db.close();
						// The toast names the chosen slot, e.g. picking row 1 uses the device_b
						// text.
						Toast.makeText(SettingActivity.this, getString(R.string.tag_bound, slots[which]),
								Toast.LENGTH_SHORT).show();
					}
				}).show();
	}
}
