package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class MapActivity extends Activity {
	protected static final String TAG = MapActivity.class.getSimpleName();
	boolean enable = true;
	boolean enable1 = true;
	boolean enable2 = true;
	boolean enable3 = true;
	ImageButton state;
	ImageButton state2;
	private String mDeviceAddress;
	private boolean mConnected = false;
	private boolean mConnected1 = false;
	private boolean mConnected2 = false;
	private boolean mConnected3 = false;
	private BluetoothLeService mBluetoothLeService;
	private String mBattery;
	private String mBattery1;
	private String mBattery2;
	private String mBattery3;
	/**
	 * Each device A to D has its own action suffix (none, _1, _2, _3), its own connected flag and
	 * its own battery field. The action strings must match the ones the service broadcasts
	 * exactly, or the events are silently ignored.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				System.out.println("连接设备A成功");
				// state and state2 are alternative indicators, and each branch keeps exactly one
				// of them visible. All four devices share this pair, so it shows whichever
				// device's event came last, not the combined state.
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备A的连接");
				// For A and C the reminder runs before the count is refreshed. For B and D the
				// order is reversed.
				reminddisconnected();
				refreshConnectSum();
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				System.out.println("发现设备A的服务，准备开启监听");
				// Listening starts before the pause and the battery read, so notifications are
				// already set up when the battery value arrives.
				listenersearch();
				// give the device time before the battery level is read
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readbattery();
			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE".equals(action)) {
				// A single data intent can carry several extras. Each one is checked separately,
				// so one broadcast may trigger point handling, find handling and the battery step
				// together.
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic());
				}
				// A battery extra is treated as the end of the connection sequence. It stores the
				// level, writes the connect command, shows the success toast and recomputes the
				// connected count.
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {
					mBattery = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect();
					Toast.makeText(MapActivity.this, R.string.connect_a_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_1".equals(action)) {

				mConnected1 = true;
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
				System.out.println("连接设备B成功");

			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_1".equals(action)) {
				// Only the connected flag is cleared here. mBattery1 keeps its last value after
				// the disconnect.
				mConnected1 = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备B的连接");

				refreshConnectSum();
				reminddisconnected1();
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_1".equals(action)) {
				System.out.println("发现设备B的服务，准备开启监听");
				listenersearch1();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readbattery1();
			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_1".equals(action)) {
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint1(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp1());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind1(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic1());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {
					mBattery1 = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect1();
					Toast.makeText(MapActivity.this, R.string.connect_b_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_2".equals(action)) {

				mConnected2 = true;
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
				System.out.println("连接设备C成功");
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_2".equals(action)) {
				mConnected2 = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备C的连接");
				reminddisconnected2();
				refreshConnectSum();
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_2".equals(action)) {
				System.out.println("发现设备C的服务，准备开启监听");
				listenersearch2();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readbattery2();

			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_2".equals(action)) {
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint2(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp2());
				}

				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind2(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic2());
				}

				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {

					mBattery2 = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect2();
					Toast.makeText(MapActivity.this, R.string.connect_c_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}

			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_3".equals(action)) {
				mConnected3 = true;
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
				System.out.println("连接设备D成功");
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_3".equals(action)) {
				mConnected3 = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备D的连接");
				refreshConnectSum();
				reminddisconnected3();

			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_3".equals(action)) {
				System.out.println("发现设备D的服务，准备开启监听");
				listenersearch3();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readbattery3();

			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_3".equals(action)) {
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint3(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp3());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind3(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic3());
				}

				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {
					mBattery3 = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect3();
					Toast.makeText(MapActivity.this, R.string.connect_d_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}

			}

		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// If initialize fails, the activity finishes. mBluetoothLeService has already been
			// assigned at this point.
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// From here until the service binds again, the field is null. Every receiver branch
			// and dialog action below dereferences it.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Opens a picker that sends the same two-byte command to one chosen device or to all four.
	 */
	private View.OnClickListener clicksearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
			builder.setTitle(R.string.select_device);
			final CharSequence[] items = { getString(R.string.device_a), getString(R.string.device_b),
					getString(R.string.device_c), getString(R.string.device_d), getString(R.string.all) };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// These are shared by every branch and overwritten before each write. In the
					// "all" case, each device gets a newly allocated array.
					BluetoothGattCharacteristic characteristicpo = null;
					byte[] po = null;
					// The choice is matched by label text, not by the index, so the five labels
					// must stay distinct from one another.
					CharSequence hoddy = items[which];
					if (hoddy.equals(getString(R.string.device_a))) {
						// There are two gates, checked in order: the per-device enable flag first,
						// then the connected flag. Each gate has its own message.
						if (!enable) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_a, Toast.LENGTH_LONG).show();
						} else {

							if (!mConnected) {
								Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								// Any exception during lookup, setValue or the write, such as a
								// null characteristic, is reported to the user as "not connected".
								try {
									characteristicpo = mBluetoothLeService.getGattCharacteristic();
									// The payload is two bytes. po[0] keeps Java's default of 0
									// and po[1] is 4, giving {0, 4}.
									po = new byte[2];
									po[1] = 4;
									characteristicpo.setValue(po);
									mBluetoothLeService.wirteCharacteristic(characteristicpo);
									System.out.println("发出A数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
											.show();
								}
							}

						}

					} else if (hoddy.equals(getString(R.string.device_b))) {
						if (!enable1) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_b, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected1) {
								Toast.makeText(MapActivity.this, R.string.no_device_b_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									characteristicpo = mBluetoothLeService.getGattCharacteristic1();
									po = new byte[2];
									po[1] = 4;
									characteristicpo.setValue(po);
									mBluetoothLeService.wirteCharacteristic1(characteristicpo);
									System.out.println("发出B数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_b_connected, Toast.LENGTH_LONG)
											.show();
								}
							}
						}

					} else if (hoddy.equals(getString(R.string.device_c))) {
						if (!enable2) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_c, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected2) {
								Toast.makeText(MapActivity.this, R.string.no_device_c_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									characteristicpo = mBluetoothLeService.getGattCharacteristic2();
									po = new byte[2];
									po[1] = 4;
									characteristicpo.setValue(po);
									mBluetoothLeService.wirteCharacteristic2(characteristicpo);
									System.out.println("发出C数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_c_connected, Toast.LENGTH_LONG)
											.show();
								}
							}
						}

					} else if (hoddy.equals(getString(R.string.device_d))) {
						if (!enable3) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_d, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected3) {
								Toast.makeText(MapActivity.this, R.string.no_device_d_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {

									characteristicpo = mBluetoothLeService.getGattCharacteristic3();
									po = new byte[2];
									po[1] = 4;
									characteristicpo.setValue(po);
									mBluetoothLeService.wirteCharacteristic3(characteristicpo);
									System.out.println("发出D数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_d_connected, Toast.LENGTH_LONG)
											.show();
								}
							}

						}

					} else if (hoddy.equals(getString(R.string.all))) {
						// "All" repeats the single-device steps for A, B, C and D in turn. Each
						// block is independent, so a disabled or failed device does not stop the
						// others, and one tap can show up to four toasts.
						if (!enable) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_a, Toast.LENGTH_LONG).show();
						} else {
							// For A, this path asks the service to connect to mDeviceAddress and
							// continues only if that call returns true, instead of checking
							// mConnected.
							if (!mBluetoothLeService.connect(mDeviceAddress)) {
								Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
										.show();
							} else {

								try {
									characteristicpo = mBluetoothLeService.getGattCharacteristic();
									po = new byte[2];
									po[1] = 4;
									characteristicpo.setValue(po);
									mBluetoothLeService.wirteCharacteristic(characteristicpo);
									System.out.println("发出A数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
											.show();
								}
							}
						}

						// B, C and D check their connected flags here, just as in the
						// single-device branches.
						if (!enable1) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_b, Toast.LENGTH_LONG).show();
						} else {
							{
								if (!mConnected1) {
									Toast.makeText(MapActivity.this, R.string.no_device_b_connected, Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										characteristicpo = mBluetoothLeService.getGattCharacteristic1();
										po = new byte[2];
										po[1] = 4;
										characteristicpo.setValue(po);
										mBluetoothLeService.wirteCharacteristic1(characteristicpo);
										System.out.println("发出B数据");
									} catch (Exception e) {
										Toast.makeText(MapActivity.this, R.string.no_device_b_connected,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}

						if (!enable2) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_c, Toast.LENGTH_LONG).show();
						} else {
							{
								if (!mConnected2) {
									Toast.makeText(MapActivity.this, R.string.no_device_c_connected, Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										characteristicpo = mBluetoothLeService.getGattCharacteristic2();
										po = new byte[2];
										po[1] = 4;
										characteristicpo.setValue(po);
										mBluetoothLeService.wirteCharacteristic2(characteristicpo);
										System.out.println("发出C数据");
									} catch (Exception e) {
										Toast.makeText(MapActivity.this, R.string.no_device_c_connected,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}

						if (!enable3) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_d, Toast.LENGTH_LONG).show();
						} else {
							{
								if (!mConnected3) {
									Toast.makeText(MapActivity.this, R.string.no_device_d_connected, Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										characteristicpo = mBluetoothLeService.getGattCharacteristic3();
										po = new byte[2];
										po[1] = 4;
										characteristicpo.setValue(po);
										mBluetoothLeService.wirteCharacteristic3(characteristicpo);
										System.out.println("发出D数据");
									} catch (Exception e) {
										Toast.makeText(MapActivity.this, R.string.no_device_d_connected,
												Toast.LENGTH_LONG).show();
									}
								}

							}

						}

					}
				}
			});
			// show() builds and displays the dialog. Cancel-on-outside is set on the returned
			// instance afterwards.
			AlertDialog dialog1 = builder.show();
			// Tapping outside the dialog dismisses it without sending anything.
			dialog1.setCanceledOnTouchOutside(true);
		}
	};

}
