/*
 * Drives the app's main screen: a Google map of the phone's position plus alerts for the Bluetooth
 * LE tags listed in BleDeviceDao. onCreate runs initialize, which builds the Play services
 * location client, creates the handler and registers the GATT and screen receivers, then sets up
 * the drawer, map and buttons. Each location fix flows from onLocationChanged into recordLocation,
 * which geocodes on a worker thread and stores markers and track points. GATT broadcasts reach
 * gattReceiver, which updates each device's connect state and feeds RSSI readings to processRssi.
 * That receiver also raises the found, disconnect and location alerts. The callbacks share
 * lastLocation, googleMap, the markers map and the RSSI ring buffer.
 */
package com.quavevan.ihere;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welnolin.customview.VerticalDrawerLayout;
import com.welnolin.util.BitmapUtil;
import com.welnolin.util.NotificationHelper;
import com.welnolin.util.ShareUtil;
import com.quavevan.floatmenu.FloatMenu;
import com.quavevan.floatmenu.MenuItem;
import com.ns.ble.BluetoothLeService;
import com.ns.ble.GattAttributesHelper;
import com.ns.bottom.BottomFragment;
import com.ns.bottom.HomeHeaderFragment;
import com.talreza.bell.BellPlayer;
import com.talreza.bell.SoundPlayer;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.HibernationAreaDao;
import com.talreza.dao.HibernationDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.dao.LocationDao;
import com.talreza.dao.MarkerDao;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.CommonUtil;
import com.talreza.generalutil.Logger;
import com.talreza.generalutil.StorageUtil;
import com.talreza.model.AlarmSetting;
import com.talreza.model.BleDevice;
import com.talreza.model.DeviceInfo;
import com.talreza.model.HibernationSchedule;
import com.talreza.model.MapMarker;
import com.talreza.model.TrackPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the listener for its own buttons, for the Play services connection and location
 * callbacks, for map readiness and for both fragments' callbacks. Timer threads, geocoding threads
 * and the broadcast receiver all reach the same fields, so markers, lastLocation and the dialogs
 * are used from more than one thread.
 */
@SuppressWarnings("unused")
public class MainActivity extends BaseActivity implements
		View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, BottomFragment.Listener,
		HomeHeaderFragment.OnDeviceStateListener {

	protected static final String TAG2 = MainActivity.class.getSimpleName();
	/**
	 * These are read once, when the class is first loaded, so MyApplication.getAppContext() must
	 * already return a context by then. processRssi compares a device's stored alarm distance mode
	 * against these localized strings, so the stored mode is the display text itself.
	 */
	private static final String VERY_CLOSE_TEXT = MyApplication.getAppContext().getString(R.string.very_close);
	private static final String NEAR_TEXT = MyApplication.getAppContext().getString(R.string.near);
	private static final String FAR_TEXT = MyApplication.getAppContext().getString(R.string.far);

	// 1 = normal map, 2 = satellite map
	private int mapType = 1;
	/**
	 * Built once by buildApiClient. It connects in onStart and disconnects in onStop, and location
	 * updates only start after onConnected fires.
	 */
	private com.google.android.gms.common.api.GoogleApiClient apiClient;
	// 定位相关
	protected LocationRequest locationRequest;
	/**
	 * The most recent fix. It stays null until onConnected or the first update, and while it is
	 * null the camera moves, route tail points and location markers are all skipped.
	 */
	private Location lastLocation;
	private static final Float ZOOM = 18.0f;
	/**
	 * disconnectDialog is created once and reused, and only its message is replaced per device.
	 * alertDialog is rebuilt on every found alert.
	 */
	private AlertDialog alertDialog, disconnectDialog;
	private AlertDialog gpsDialog = null;
	/**
	 * Created in initialize on the main thread, so every postDelayed runnable here runs on the UI
	 * thread.
	 */
	private Handler handler;

	private Vibrator vibrator;
	/**
	 * Set by requestShare and read by the geocoding thread in recordLocation, which clears it once
	 * it has started the screenshot share.
	 */
	private boolean sharePending = false;
	private boolean shareResponded = false;
	/** 设备地址，设备位置信息 */
	private HashMap<String, MarkerInfo> markers = new HashMap<>(10);
	/**
	 * One route polyline per device MAC. drawRoute and removeRoute keep this map and the map's
	 * overlays in step.
	 */
	private HashMap<String, com.google.android.gms.maps.model.Polyline> polylines = new HashMap<String, com.google.android.gms.maps.model.Polyline>(4);
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	private MenuItem addItem = new MenuItem(R.drawable.pop_add, R.drawable.pop_add, 32, 32);
	private long lastConnectTime = 0;
	/**
	 * Stamped on each GATT disconnect. After services are rediscovered, the mode is queried only
	 * if the alarm flag is on or more than 60,000 ms have passed since this time.
	 */
	private long lastDisconnectTime = 0;
	private GattAttributesHelper bleManager = GattAttributesHelper.getInstance();
	private BleDeviceDao deviceStore = BleDeviceDao.getInstance();
	private MarkerDao markerStore = MarkerDao.getInstance();
	private SoundPlayer bellManager = SoundPlayer.getInstance();

	private FloatMenu floatMenu;
	private VerticalDrawerLayout drawerLayout;
	private com.google.android.gms.maps.GoogleMap googleMap;

	/**
	 * Toggled by the compass button. When true, the next press tilts the camera to 30 degrees;
	 * when false, it resets the tilt to 0.
	 */
	private boolean followingCompass = true;
	/**
	 * Ensures only the first location update recenters the camera. Later fixes update lastLocation
	 * without moving the map.
	 */
	private boolean firstFix = true;

	/**
	 * A device is marked true once its services are discovered. showDisconnectWarning flips it to
	 * false, so each connection produces at most one disconnect warning until the next discovery.
	 */
	private HashMap<String, Boolean> connectedDevices = new HashMap<String, Boolean>(4);
	/**
	 * A ring of the last five stored RSSI values, shared by every device's readings, with 0
	 * meaning an unfilled slot. rssiIndex always points at the oldest slot, which is the next one
	 * overwritten.
	 */
	private int[] rssiSamples = new int[5];
	private int rssiIndex = 0;
	/**
	 * Counts consecutive readings that look like a signal drop. It goes up by one on a drop and
	 * down on a steady reading, never falls below 0, and an alert fires when it reaches 5.
	 */
	private int alarmCounter = 0;

	private ScreenReceiver screenReceiver = new ScreenReceiver();

	/**
	 * Holds one map marker per key, either a device MAC or "LOC_MARKER" for the user's own
	 * location mark. locationText is filled in later by the geocoding thread.
	 */
	class MarkerInfo {
		com.google.android.gms.maps.model.Marker marker;
		String locationText = "";
		String address;
	}

	/**
	 * The MAC travels as the ARG_INTENT_DEVICE_MAC extra. When the activity is already running,
	 * onNewIntent reads it and jumps the camera to that device's latest stored track point.
	 */
	public static void start(Context context, String deviceMac) {
		context.startActivity(new Intent(context, MainActivity.class)
				.putExtra("ARG_INTENT_DEVICE_MAC", deviceMac));
	}

	/**
	 * Returns null when the store has no list for this device. Otherwise it returns the device's
	 * active markers in stored order, with the phone's current position appended as a final point
	 * when both the map and a fix exist.
	 */
	private List<LatLng> buildRoute(String deviceMac) {
		MarkerDao trackStore = MarkerDao.getInstance();
		List<MapMarker> trackList = trackStore.listActiveByUserAndAddress(user.id, deviceMac);
		if (trackList == null) {
			return null;
		}

		List<LatLng> results = new ArrayList<LatLng>();
		for (MapMarker info : trackList) {
			results.add(new LatLng(info.getLatitude(), info.getLongitude()));
		}
		if (googleMap != null && lastLocation != null) {
			results.add(new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude()));
		}
		return results;
	}

	/**
	 * Copies lastLocation and replaces only the latitude and longitude, so the other fields of the
	 * fix carry over. Nothing happens until a first fix exists.
	 */
	private void moveTo(LatLng loc) {
		if (lastLocation != null) {
			final Location location = new Location(lastLocation);
			location.setLatitude(loc.latitude);
			location.setLongitude(loc.longitude);
			moveCamera(location);
		}
	}

	// 设备找到后弹出对话框的方法
	private void showAlert(final String message, final int soundId) {
		// Any previous found dialog is cancelled first. Dismissing the new one stops the looping
		// sound whose id was passed in, so that sound keeps playing until the user closes the
		// dialog.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dismissAlertDialog();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.gnr_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				alertDialog = builder.create();
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						bellManager.stopSound(soundId);
					}
				});
				// The system alert window type lets the dialog appear over other apps; Android
				// only permits this with the overlay permission.
				alertDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alertDialog.show();
			}
		};

		// Runs at once when already on the main thread; from any other thread, it posts to the UI
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}
	}

	/**
	 * The whole method is skipped when hasUser() is false. Otherwise it posts a tap-to-open
	 * notification, optionally plays the marker sound, and when a fix and the map exist it records
	 * the location and replaces the marker stored under the key.
	 */
	private void showLocationNotification(String deviceMac, boolean withSound) {
		if (!hasUser()) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		builder.setContentTitle(MyApplication.getAppContext().getString(R.string.app_name))
				.setContentText(MyApplication.getAppContext().getString(R.string.gnr_notify_location))
				.setContentIntent(contentIntent)
				.setTicker(MyApplication.getAppContext().getString(R.string.gnr_notify_location))
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setOngoing(false)
				.setSmallIcon(R.drawable.ic_app);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// A fixed id of 100 means each new location notification replaces the previous one instead
		// of stacking.
		notificationManager.notify(100, notification);

		// A null or empty MAC becomes the "LOC_MARKER" key, which is what the location button
		// passes. A real MAC is first sent a write to the tag; "LOC_MARKER" itself skips both
		// steps.
		if (!"LOC_MARKER".equals(deviceMac)) {
			if (!TextUtils.isEmpty(deviceMac)) {
				bleManager
						.writeData(deviceMac,
								"0000ffa8-0000-1000-8000-00805f9b34fb");
			} else {
				deviceMac = "LOC_MARKER";
			}
		}

		if (withSound) {
			BleDevice connectedDevice = deviceStore.getFromCache(deviceMac);
			// Falls back to full volume, 100, when the key is not a cached device, as with
			// "LOC_MARKER".
			int volume = connectedDevice != null ? connectedDevice.getVolume() : 100;
			bellManager.playSound(bellManager.markerSoundId, volume, 0, 1000);
		}
		// Any existing marker for this key is removed from the map, but the MarkerInfo object is
		// reused. The new pin is anchored at its bottom centre and the map then recenters on the
		// current fix.
		if (lastLocation != null && googleMap != null) {
			recordLocation(lastLocation, deviceMac);
			MarkerInfo info = markers.get(deviceMac);
			if (info != null && info.marker != null) {
				info.marker.remove();
			} else {
				info = new MarkerInfo();
			}

			MarkerOptions marker = new MarkerOptions()
					.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
					.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location))
					.draggable(false).visible(true)
					.title("")
					.anchor(0.5f, 1.0f);
			info.marker = googleMap.addMarker(marker);
			info.address = deviceMac;
			markers.put(deviceMac, info);
			moveToCurrentLocation();
		}
	}

	/**
	 * Jumps the camera without animation to the fix at the fixed zoom of 18. It does nothing if
	 * either the map or the location is missing.
	 */
	private void moveCamera(Location location) {
		if (null != googleMap && location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(ZOOM).build();
			googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * Decides whether a tag is moving away by comparing each new reading against the five-slot
	 * ring. Readings from a device missing from the cache are ignored, and the ring itself is not
	 * updated for them.
	 */
	private void processRssi(String macAddress, int rssi) {
		BleDeviceDao deviceStore = BleDeviceDao.getInstance();
		BleDevice bleDevice = deviceStore.getFromCache(macAddress);

		if (bleDevice == null) {
			return;
		}

		String settingText = bleDevice.getAlarmDistanceMode();
		// An empty mode counts as FAR_TEXT. In that mode the counter still runs, but no warning is
		// played when it reaches 5.
		settingText = TextUtils.isEmpty(settingText) ? FAR_TEXT : settingText;
		int rssiGap = 1;

		// The drop needed to count as "moving away" depends on the oldest sample. In far mode, an
		// oldest value of -75 gives a gap of 10, so a new -86 counts because -75 - (-86) = 11.
		// Below -93, far mode keeps the default gap of 1. In very close mode, anything below -86
		// gets a gap of 0.
		if (VERY_CLOSE_TEXT.equals(settingText)) {
			if (-66 <= rssiSamples[rssiIndex] && rssiSamples[rssiIndex] <= 0) {
				rssiGap = 5;
			} else if (-76 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -67) {
				rssiGap = 3;
			} else if (-86 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -77) {
				rssiGap = 2;
			} else {
				rssiGap = 0;
			}
		} else {
			if (-71 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= 0) {
				rssiGap = 15;
			} else if (-73 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -72) {
				rssiGap = 14;
			} else if (-80 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -74) {
				rssiGap = 10;
			} else if (-85 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -81) {
				rssiGap = 8;
			} else if (-90 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -86) {
				rssiGap = 5;
			} else if (-93 <= rssiSamples[rssiIndex]
					&& rssiSamples[rssiIndex] <= -91) {
				rssiGap = 3;
			}
		}

		// These are the ring positions of the four newer samples, newest first, wrapped modulo 5.
		// For example, with rssiIndex 1: i1=0, i2=4, i3=3, i4=2.
		int i1 = rssiIndex - 1, i2 = rssiIndex - 2, i3 = rssiIndex - 3, i4 = rssiIndex - 4;
		if (i1 < 0) {
			i1 += rssiSamples.length;
		}
		if (i2 < 0) {
			i2 += rssiSamples.length;
		}
		if (i3 < 0) {
			i3 += rssiSamples.length;
		}
		if (i4 < 0) {
			i4 += rssiSamples.length;
		}

		// A zero reading is replaced by the average of the two newest samples, so -70 and -80 give
		// -75. Java integer division truncates toward zero.
		rssi = rssi == 0 ? (rssiSamples[i1] + rssiSamples[i2]) / 2 : rssi;

		// A drop is counted only once the oldest slot holds a real value. A steady or rising
		// reading lowers the counter instead.
		if (rssiSamples[rssiIndex] != 0
				&& rssiSamples[rssiIndex] - rssi >= rssiGap) {
			++alarmCounter;

			// If the last three values are identical and at or above -80, the increment is taken
			// back, so a flat signal does not build toward an alarm.
			if (rssiSamples[i2] == rssiSamples[i1]
					&& rssiSamples[i1] == rssi && rssi >= -80) {//微弱信号当作信号不稳定，不触发报警
				Logger.error("计数器减一");
				--alarmCounter;
			}
		} else {
			--alarmCounter;
		}

		// a1 averages the two newest samples, a2 averages the two oldest, and a3 averages the
		// middle sample with the new reading. A jump of 20 or more from a1 to a3, while the older
		// pair stays within 5 of a1, costs the counter 2.
		int a1 = (rssiSamples[i1] + rssiSamples[i2]) / 2;
		int a2 = (rssiSamples[i4] + rssiSamples[rssiIndex]) / 2;
		int a3 = (rssiSamples[i3] + rssi) / 2;
		if (a3 - a1 >= 20) {
			if (Math.abs(a1 - a2) <= 5) {//平滑曲线
				Logger.error("计数器减二:" + a3 + ";" + a1 + ";" + a2);
				alarmCounter -= 2;    //突变
			}
		}

		// The clamp at zero keeps the counter from being driven deep negative by a long steady
		// run, which would delay later alarms.
		alarmCounter = alarmCounter < 0 ? 0 : alarmCounter;

		// Strong readings are capped before storage: -66 in very close mode and -71 otherwise.
		// Because every value at or above the threshold is stored the same, strong-signal jitter
		// does not look like a drop.
		if (VERY_CLOSE_TEXT.equals(settingText)) {
			if (-66 <= rssi && rssi <= 0) {
				rssi = -66;
			}
		} else {
			if (-71 <= rssi && rssi <= 0) {
				rssi = -71;
			} else {
				if (rssi > rssiSamples[i1]) {
				// 当rssi突变增大时，会取平均值
				// 例：前一个信号值为-100，突变到-80，实际值为-90
					rssi = (rssi + rssiSamples[i1]) / 2;
				}
			}
		}

		// The slot just overwritten was the oldest, and the index then advances so it points at
		// the new oldest slot.
		rssiSamples[rssiIndex++] = rssi;

		if (rssiIndex >= rssiSamples.length) {
			rssiIndex = 0;
		}

		// Every time the counter reaches 5 it resets to 0, whether or not a warning plays, so five
		// more counted drops are needed for the next one.
		if (alarmCounter >= 5) {
			boolean playWarn = true;

			// Only FAR_TEXT suppresses the warning; very close, near and any other text all warn.
			if (VERY_CLOSE_TEXT.equals(settingText)) {
			} else if (NEAR_TEXT.equals(settingText)) {
			} else if (FAR_TEXT.equals(settingText)) {
				playWarn = false;
			}
			if (playWarn) {
				bleManager.sendAddress(macAddress);
				showToast(R.string.remind_imhere_far, Toast.LENGTH_LONG);
				bellManager.playSound(bellManager.foundSoundId, 100, 0, 4000);
				// Records how many log lines existed at alarm time, so the dump six seconds later
				// can mark where the alarm happened.
				final int alarmIndex = bleDevice.rssiLogCount;
				if(!bleDevice.isAlarmLogPending){
					bleDevice.isAlarmLogPending = true;
					final String finalSettingText = settingText;
					// While isAlarmLogPending is set, further alarms skip the dump. After 6,000 ms
					// on the UI thread, the runnable writes the log with RSSI logging paused, then
					// always resets to an empty 600-entry log and re-enables logging in the
					// finally block.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							bleDevice.isRssiLogEnabled = false;
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.getDefault());
							String date = sdf.format(new Date());
							String logString = "自动记录\r\n";
							logString += "时间"+date+"\r\n";
							logString += "设备名:"+bleDevice.getAlias()+"\r\n";
							logString += "设备MAC:"+bleDevice.getMacAddress()+"\r\n";
							logString += "提醒模式:"+ finalSettingText +"\r\n";
							int count = bleDevice.rssiLogCount;
							for(int i = 0; i < count; i++) {
								if(i == alarmIndex){
									logString += ">>这里发生了报警,并继续记录警报后6秒的数据\r\n";
								}
								logString += bleDevice.rssiLog[i] + "\r\n";
							}
							logString += "记录" + bleDevice.rssiLogCount + "次\r\n";
							try {
								// The file is opened in append mode and named by the timestamp, to
								// the second, in the log directory.
								FileOutputStream fos = new FileOutputStream(StorageUtil.getLogDir().getAbsoluteFile() + File.separator + "自动记录-" + date + ".txt", true);
								OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
								writer.write(logString);
								writer.flush();
								writer.close();
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch(IOException e){
								e.printStackTrace();
							} finally {
								bleDevice.isAlarmLogPending = false;
								bleDevice.rssiLog = null;
								bleDevice.rssiLog = new String[600];
								bleDevice.rssiLogCount = 0;
								bleDevice.isRssiLogEnabled = true;
							}
						}
					}, 1000 * 6);
				}
			}
			alarmCounter = 0;
		}
	}

	/** 检查到回到家时是否在hibernation时间外，返回true则表示不在hibernation，那么失散回home就需要提醒 */
	private boolean isOutsideQuietHours(int deviceId){
		// Returns false as soon as the current time falls inside any schedule enabled for today.
		// It returns true when the setting is missing, time mode is off, no schedules exist, or
		// none match.
		boolean outsideQuietHours = true;
		AlarmSetting alarmSetting = HibernationSettingDao.getInstance().queryByUserAndDevice(user.id, deviceId);
		if(alarmSetting != null
				&& alarmSetting.getTimeEnabled() == 1){ // hibernation 是启用的
			HibernationDao hibernationStore = HibernationDao.getInstance();
			ArrayList<HibernationSchedule> scheduleList = hibernationStore.getByUserAndDevice(user.id, deviceId);
			if(scheduleList == null) {
				outsideQuietHours = true;
			}else {
				for (HibernationSchedule info : scheduleList) {
					try {
						int[] repeats = info.getRepeat();
						int dayOfWeek = CommonUtil.getDayOfWeek();
						// Reads the repeat flag for day dayOfWeek - 1, so a dayOfWeek of 1 reads
						// repeats[0]. A schedule with an empty or null repeat array never matches.
						if (repeats != null && repeats.length > 0 && (repeats[dayOfWeek - 1] == 1)) { //每周的哪一天Hibernation

							long now = new Date().getTime();
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
							// With the time zone set to GMT, "HH:mm" parses to plain milliseconds
							// since midnight: "22:00" becomes 79,200,000. That offset is then
							// added to the start of today.
							sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
							long start = CommonUtil.getStartOfDay() + sdf.parse(info.getStartTime()).getTime();
							long end = CommonUtil.getStartOfDay() + sdf.parse(info.getEndTime()).getTime();

							// 第2天
							if (start > end) {
								// A window with start after end wraps past midnight, and its end
								// is rebased on CommonUtil.getEndOfDay(). If now is still before
								// the start, now is also shifted one day ahead before the
								// comparison.
								if (start > now) {
									now = CommonUtil.addOneDay(now);
									end = CommonUtil.getEndOfDay() + sdf.parse(info.getEndTime()).getTime();
								} else {
									end = CommonUtil.getEndOfDay() + sdf.parse(info.getEndTime()).getTime();
								}

							}

							// Both bounds are exclusive, so a time exactly equal to the start or
							// end counts as outside the window.
							if (now > start && now < end) {
								return false;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return outsideQuietHours;
	}

	/**
	 * Any existing route for the device is removed first. A new polyline is added only when
	 * buildRoute returns at least two points, since one point cannot form a line.
	 */
	private void drawRoute(String deviceMac) {
		if (googleMap != null) {
			if (polylines.get(deviceMac) != null) {
				removeRoute(deviceMac);
			}

			List<LatLng> routeList = buildRoute(deviceMac);
			if(routeList != null){
				PolylineOptions options = new PolylineOptions();
				options.width(10.0f);
				if (routeList.size() > 1) {
					// The colour is ARGB, so the alpha of 0xAA makes the red line partly
					// transparent.
					options.color(0xAAFF0000).addAll(routeList);
					polylines.put(deviceMac, googleMap.addPolyline(options));
				}
			}
		}
	}

	/** 检查到回到家时是否在hibernation区域外，返回true则表示不在hibernation区域内，那么失散回home就需要提醒 */
	private boolean isOutOfRange(int deviceId) {
		// Returns false only when the map, a fix, area mode and at least one area all exist and
		// the fix lies inside one of the areas. Every other case returns true.
		if(googleMap == null) {
			return true;
		}else {
			if(lastLocation != null){
				AlarmSetting alarmSetting = HibernationSettingDao.getInstance().queryByUserAndDevice(user.id, deviceId);
				if(alarmSetting != null
						&& alarmSetting.getAreaEnabled() == 1){ // hibernation 是启用的
					HibernationAreaDao areaStore = HibernationAreaDao.getInstance();
					ArrayList<DeviceInfo> areaList = areaStore.queryByUserAndDevice(user.id, deviceId);
					if(areaList == null) {
						return true;
					}else {
						for(DeviceInfo info : areaList) {
							if(lastLocation != null) {
								try {
									int radius = info.getRadius();
									// The centers are stored as strings. An unparsable center
									// throws NumberFormatException, which skips only that area.
									double areaLat = Double.valueOf(CommonUtil.nullToEmpty(info.getCenterLatitude()));
									double areaLon = Double.valueOf(CommonUtil.nullToEmpty(info.getCenterLongitude()));
									float[] results = new float[1];
									Location.distanceBetween(areaLat, areaLon,
											lastLocation.getLatitude(), lastLocation.getLongitude(), results);
									// Location.distanceBetween writes the distance in metres into
									// results[0]. The phone counts as inside when it is strictly
									// less than radius metres from the center.
									if(radius > results[0]) {
										return false;
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			return true;
		}
	}

	private void removeRoute(String deviceMac) {
		com.google.android.gms.maps.model.Polyline polyline = polylines.remove(deviceMac);
		if (polyline != null) {
			polyline.remove();
		}
	}

	// 找到设备时弹出对话框然后播放声音，直到用户取消对话框
	private void alertDeviceFound(String deviceMac) {
		// Plays the found sound, shows the alert dialog and a notification labelled with the
		// alias, or with the broadcast name when there is no alias. A worker thread vibrates for
		// as long as SoundPlayer reports playing.
		bleManager.queryStatus(deviceMac);
		BleDevice connectedDevice = deviceStore.getFromCache(deviceMac);

		// The returned sound id goes to showAlert, so dismissing that dialog stops exactly this
		// sound.
		final int soundId = bellManager.playSound(bellManager.foundSoundId, 100, -1, 20000);
		String name;
		if(TextUtils.isEmpty(connectedDevice.getAlias())) {
			name = connectedDevice.getBroadcastName();
		}else {
			name = connectedDevice.getAlias();
		}
		showAlert(name, soundId);
		NotificationHelper.getInstance().showNotification(this, getString(R.string.app_name), name);

		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}

		if (vibrator != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						// Starting 500 ms after the sound, the phone vibrates 1,000 ms on the
						// first cycle. The repeat index 2 then loops 1,000 ms off and 1,000 ms on
						// until vibrator.cancel() once playback stops, checked every 100 ms.
						vibrator.vibrate(new long[] { 0, 1000, 1000, 1000 }, 2);
						while (SoundPlayer.playing) {
							Thread.sleep(100);
						}
						vibrator.cancel();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Does nothing until the map is ready. The snapshot callback hands the bitmap to a worker
	 * thread, which saves it to a fixed file name and launches the share.
	 */
	private void shareScreenshot(final String shareText) {
		if (googleMap != null) {
			googleMap.snapshot(new com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(final Bitmap bitmap) {
					// Saving happens off the snapshot callback's thread. The same
					// "GoogleScreenShot.png" file is overwritten on every share, and the share
					// progress dialog is closed afterwards.
					new Thread(new Runnable() {
						@Override
						public void run() {
							File shareFile = new File(StorageUtil.getPicturesDir(), "GoogleScreenShot.png");
							BitmapUtil.getInstance().saveBitmap(bitmap, shareFile.getAbsolutePath(), true);
							ShareUtil.shareImage(MainActivity.this, shareFile, shareText);
							dismissProgressDialog("DLG_ID_SHARE");
						}
					}).start();
				}
			});
		}
	}

	@Override
	public boolean toggleMapDrawer(BleDevice device) {
		// Returns whether the drawer ended up closed. Only on opening does it apply the device's
		// track-line setting and remove pins for devices no longer active in the cache.
		boolean closed = drawerLayout.toggleDrawer(Gravity.TOP | Gravity.BOTTOM);
		if (closed) {
			Logger.verbose("关闭地图页面");
		} else {
			if(device != null) {
				if (device.isOpenTrackLine()) {
					drawRoute(device.getMacAddress());
				} else {
					removeRoute(device.getMacAddress());
				}
			}

			// Only the map pin is removed here; the MarkerInfo entry stays in the markers map.
			for(Map.Entry<String, MarkerInfo> entry : markers.entrySet()) {
				MarkerInfo info = entry.getValue();
				if(info != null && deviceStore.getActiveFromCache(info.address) == null) {//软件中断连接后删除对应地图标记
					info.marker.remove();
				}
			}
		}
		return closed;
	}

	/**
	 * An unknown MAC counts as not connected.
	 */
	private boolean isConnected(String deviceMac) {
		Boolean connected = connectedDevices.get(deviceMac);
		return connected == null ? false : connected.booleanValue();
	}

	/**
	 * Order matters: handler must exist before gattReceiver is registered, because the receiver
	 * posts work through it.
	 */
	private void initialize() {
		getWindow().setBackgroundDrawable(null);

		buildApiClient();
		createLocationRequest();

		handler = new Handler();
		registerReceiver(gattReceiver, BluetoothLeService.createGattFilter());

		registerScreenReceiver();
	}

	/**
	 * 调用广播后可根据action在host界面处理相关业务
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Every action is handled for one device, looked up by the MAC extra. Broadcasts with
			// an empty or unknown MAC are logged and dropped before any state changes.
			final String deviceMac = intent
					.getStringExtra("extra_address");
			final String serviceUuid = intent
					.getStringExtra("extra_uuid_service");
			final String charUuid = intent
					.getStringExtra("extra_uuid_characteristic");
			final byte[] bytes = intent
					.getByteArrayExtra("extra_data");
			if(TextUtils.isEmpty(deviceMac)) {
				Logger.error("警告！！！===========广播接收到的设备地址为空============");
				return;
			}

			final BleDevice connectedDevice = deviceStore.getFromCache(deviceMac);
			if (connectedDevice == null) {
				Logger.error("警告！！！===========广播接收到的设备地址错误============");
				return;
			}

			// postPending schedules a fragment refresh after the branch below. syncPending marks a
			// services-discovered event, which delays that refresh to 4,000 ms and adds the mode
			// query.
			boolean postPending = false;
			boolean syncPending = false;
			final String action = intent.getAction();
			final HomeHeaderFragment headerFragment = (HomeHeaderFragment) getFragmentManager()
					.findFragmentByTag("FRAGMENT_TAG_TOP");
			final BottomFragment bottomFragment = (BottomFragment) getFragmentManager()
					.findFragmentByTag("FRAGMENT_TAG_BOTTOM");

			// Connect states used here are 0 for disconnected, 1 for connecting, 2 for connected
			// and 3 for services discovered. Other code, such as scheduleRssiPolling and onResume,
			// checks for 3 and 0.
			if ("com.ns.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
				connectedDevice.setConnectState(1);
				postPending = true;
			} else if ("com.ns.bluetooth.le.ACTION_GATT_CONNECTED"
					.equals(action)) {
				connectedDevice.setConnectState(2);
			} else if ("com.ns.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				lastDisconnectTime = new Date().getTime();
				connectedDevice.setConnectState(0);
				// The disconnect warning needs the device alarm flag off, a non-zero reminder
				// mode, and both quiet-time and quiet-area checks passing. Both checks are called
				// with device id 0.
				if(!connectedDevice.isAlarmOn()
						&& MyApplication.reminderMode != 0
						&& isOutsideQuietHours(0)
						&& isOutOfRange(0) ) { // 在hibernation区域外，就提醒
					showDisconnectWarning(deviceMac);
				}
				postPending = true;
			} else if ("com.ns.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Only at this state does the device count as connected for disconnect warnings,
				// and RSSI polling starts here.
				connectedDevice.setConnectState(3);
				connectedDevices.put(deviceMac, new Boolean(true));
				syncPending = true;
				scheduleRssiPolling(deviceMac);
				postPending = true;
			} else if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ"
					.equals(action)) {
				if ("0000180f-0000-1000-8000-00805f9b34fb".equals(serviceUuid)
						&& "00002a19-0000-1000-8000-00805f9b34fb".equals(charUuid)) {
					// The first byte of this read is stored as the battery level. The bottom panel
					// is updated only when this device is the one selected in the header.
					int batteryLevel = bleManager.readFirstByte(bytes);
					connectedDevice.setBattery(batteryLevel);
					deviceStore.saveDevice(connectedDevice);
					BleDevice selected = headerFragment == null ? null : headerFragment.getSelectedDevice();
					if (bottomFragment != null && selected != null && deviceMac.equals(selected.getMacAddress()))
						bottomFragment.setBatteryLevel(batteryLevel);
				} else if ("0000180a-0000-1000-8000-00805f9b34fb".equals(serviceUuid)
						&& "00002a28-0000-1000-8000-00805f9b34fb".equals(charUuid)) {
					// The version string read here is stored, and bleManager.isVersionSupported on
					// it sets the bell-muted flag.
					String firmware = bleManager.readVersion(bytes);
					connectedDevice.setFirmwareVersion(firmware);
					connectedDevice.setBellMuted(bleManager.isVersionSupported(firmware));
					deviceStore.saveDevice(connectedDevice);
				} else if ("0000ffa0-0000-1000-8000-00805f9b34fb".equals(serviceUuid)
						&& "0000ffac-0000-1000-8000-00805f9b34fb".equals(charUuid)) {
					// Frames on this characteristic are decoded into a command number. Commands 1
					// and 2 only raise alerts while the app is in the background, and each handled
					// command follows up with another query to the device.
					int command = bleManager.decodeFrame(bytes);
					switch (command) {
						case 1: {
							// With a sound already playing, command 1 cancels the found dialog
							// rather than stacking a location alert; otherwise it posts the
							// location notification with sound.
							if (!MyApplication.inForeground) {
								if (SoundPlayer.playing) {
									if (alertDialog != null && alertDialog.isShowing()) {
										alertDialog.cancel();
									}
								} else {
									showLocationNotification(deviceMac, true);
								}
							}
							bleManager.queryMode(deviceMac);
							break;
						}

						case 2: {
							if (!MyApplication.inForeground && !SoundPlayer.playing) {
								alertDeviceFound(deviceMac);
							}
							bleManager.queryStatus(deviceMac);
							break;
						}

						case 4: {
							bleManager.queryFirmware(deviceMac);
							break;
						}
					}
				}
			} else if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE"
					.equals(action)) {
			} else if ("com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_READ"
					.equals(action)) {
			} else if ("com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE"
					.equals(action)) {
			} else if ("com.ns.bluetooth.le.ACTION_GATT_RSSI_READ"
					.equals(action)) {
				if (headerFragment != null)
					headerFragment.updateProgress();
				// The first byte is widened as a signed Java byte, so 0xB0 arrives as -80.
				if (bytes != null && bytes.length > 0) {
					processRssi(deviceMac, bytes[0]);
				}
			} else if ("com.ns.bluetooth.le.ACTION_GATT_CONN_TIMEOUT"
					.equals(action)) {
			} else if ("com.ns.bluetooth.le.ACTION_GATT_NO_DATA_INTERACTION"
					.equals(action)) {
			}

			if (postPending) {
				final boolean servicesDiscovered = syncPending;
				// Runs on the UI thread. Fragment lookups made at broadcast time are reused, and
				// either fragment may be null.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (bottomFragment != null)
							bottomFragment.updateConnectionState(connectedDevice);
						if (headerFragment != null)
							headerFragment.refreshPages();
						if (servicesDiscovered) {
							// Query the mode only when the alarm was on or the last disconnect is over a minute ago
							if (connectedDevice.isAlarmOn()){
								bleManager.queryMode(deviceMac);
							} else if(new Date().getTime() - lastDisconnectTime > 1000 * 60){ // 这里单位是1分钟
								bleManager.queryMode(deviceMac);
							}
							// The alarm flag is cleared after each services discovery, so only the
							// first discovery after it was set forces the mode query.
							connectedDevice.setAlarmOn(false);
						}
					}
				}, servicesDiscovered ? 4000 : 0);
			}
		}
	};

	/**
	 * Acts only on the first disconnect after discovery; connectedDevices is flipped to false at
	 * once to block repeats. It shows or refreshes the reused dialog, turns the screen on over the
	 * lock screen and plays the device bell at its volume.
	 */
	private void showDisconnectWarning(final String deviceMac) {
		if (isConnected(deviceMac)) {
			connectedDevices.put(deviceMac, new Boolean(false));

			final BleDevice connectedDevice = deviceStore.getFromCache(deviceMac);
			if (connectedDevice == null) {
				Logger.error("试图弹出 'imhere 与手机断开连接' 的对话框时，发现设备地址无效");
			} else {
				String name;
				if(TextUtils.isEmpty(connectedDevice.getAlias())) {
					name = connectedDevice.getBroadcastName();
				}else {
					name = connectedDevice.getAlias();
				}
				// The dismiss listener stops the bell and clears the screen-on and
				// show-when-locked flags, undoing what the code below sets.
				if (disconnectDialog == null) {
					disconnectDialog = new AlertDialog.Builder(this)
							.setMessage(getString(R.string.gnr_imhere_disconnect_from_phone, name))
							.setPositiveButton(R.string.gnr_i_see,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create();
					disconnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							BellPlayer.getInstance().stop();
							getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
						}
					});
				}
				disconnectDialog.setMessage(getString(R.string.gnr_imhere_disconnect_from_phone, name));
				if (!disconnectDialog.isShowing()) {
					disconnectDialog.show();
				}
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
										| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				BellPlayer.getInstance().play(connectedDevice.getBellPath(),
						connectedDevice.getVolume());

				// Ticks every 500 ms on the timer's own thread. elapsed is 0 on the first tick and
				// grows by 500 after each one, so the milestone checks below land on exact
				// multiples of 500.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					private int elapsed = 0;
					@Override
					public void run() {
						BleDevice connectedDevice = deviceStore.getFromCache(deviceMac);
						String name;
						if(TextUtils.isEmpty(connectedDevice.getAlias())) {
							name = connectedDevice.getBroadcastName();
						}else {
							name = connectedDevice.getAlias();
						}
						// A reconnect that reaches state 3 stops the timer and closes the dialog.
						if(connectedDevice.getConnectState() == 3){
							timer.cancel();
							disconnectDialog.cancel();
						}

						// Milestones: at 6,000 ms the bell stops, at 30,000 ms the dialog closes,
						// at 120,000 ms a notification is posted, and at 300,000 ms a final
						// notification is posted and the timer ends.
						if (elapsed == 6000) {
							BellPlayer.getInstance().stop();
						}
						if (elapsed == 30000) {
							disconnectDialog.cancel();
						}
						if (elapsed == 120000) {
							NotificationHelper.getInstance().showNotification(
									MainActivity.this,
									getString(R.string.app_name),
									getString(R.string.gnr_imhere_disconnect_from_phone,
											name));
						}
						if (elapsed >= 300000) {
							NotificationHelper.getInstance().showNotification(
									MainActivity.this,
									getString(R.string.app_name),
									getString(R.string.gnr_imhere_disconnect_from_phone,
											name));
							timer.cancel();
						}

						elapsed += 500;
					}
				}, 0, 500);
			}
		}
	}

	/**
	 * Opens with a 70/30 split between the top and bottom panels and locks the drawer open.
	 */
	private void initDrawer(){
		initMapFragment();
		initFloatMenu();

		drawerLayout = (VerticalDrawerLayout) findViewById(R.id.activity_main_drawer);
		drawerLayout.setTopMenuHeightPercent(0.7f);
		drawerLayout.setTopMenuMargin(-56);
		drawerLayout.setTopMenuClosedPeekHeight(84);
		drawerLayout.setBottomMenuHeightPercent(0.3f);
		drawerLayout.setDrawerLockMode(VerticalDrawerLayout.LOCK_MODE_LOCKED_OPEN);
	}

	/**
	 * After a 4,000 ms delay, requests an RSSI read every second; results return through
	 * ACTION_GATT_RSSI_READ into processRssi. While the device is missing from the cache, a tick
	 * does nothing.
	 */
	private void scheduleRssiPolling(final String deviceMac){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				BleDevice device = BleDeviceDao.getInstance().getFromCache(deviceMac);
				if(device != null){
					// Once the state leaves 3 the timer is cancelled, but that tick still sends
					// one last RSSI request.
					if(device.getConnectState() != 3){
						timer.cancel();
					}
					bleManager.refreshRssi(deviceMac);
				}
			}
		}, 4 * 1000, 1 * 1000);
	}

	private void initFloatMenu() {
		floatMenu = (FloatMenu) findViewById(R.id.activity_main_floatMenu);
		floatMenu.setState(73);
		floatMenu.setMainImage(R.drawable.pop_up);

		menuItems.add(addItem);

		floatMenu.addItems(menuItems);

		floatMenu.setOnItemClickedListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
			}
		});

		floatMenu.setOnItemLongClickListener(new FloatMenu.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(int position) {
				return true;
			}
		});

		floatMenu.setOnMenuStateListener(new FloatMenu.OnMenuStateListener() {
			@Override
			public void onMenuStateChanged(boolean on) {
			}
		});
	}

	/**
	 * The map arrives asynchronously through onMapReady; until then googleMap stays null and map
	 * work is skipped.
	 */
	private void initMapFragment() {
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.activity_my_mapView);
		mapFragment.getMapAsync(this);
	}

	@SuppressWarnings("deprecation")
	private void bindClickListeners() {
		initSensorListener();
		findViewById(R.id.activity_main_tv_compass).setOnClickListener(this);
		findViewById(R.id.activity_main_tv_share).setOnClickListener(this);
		findViewById(R.id.activity_main_tv_location).setOnClickListener(this);
		findViewById(R.id.activity_main_tv_mapType).setOnClickListener(this);
		findViewById(R.id.activity_main_img_myPosition).setOnClickListener(this);

	}

	/**
	 * The orientation callback here ignores the azimuth, so registering the sensors has no visible
	 * effect on the map.
	 */
	private void initSensorListener() {
		OrientationListener orientationListener = new OrientationListener(getApplicationContext());
		orientationListener.setCallback(new OrientationListener.OrientationCallback() {
			@Override
			public void onOrientationChanged(float azimuth) {
			}
		});
		orientationListener.registerSensors();
	}


	/**
	 * The dialog is built once and reused. It cannot be dismissed by touching outside, and OK
	 * opens the system location settings with request code 2.
	 */
	private void checkGpsEnabled() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		boolean isGPSProviderEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSProviderEnabled) {
			if (gpsDialog == null) {
				gpsDialog = new AlertDialog.Builder(this)
						.setMessage(R.string.open_gps)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										openLocationSettings();
									}
								}).create();
			}
			gpsDialog.show();
		}
	}

	/**
	 * Reads the field once into a local, so another thread clearing it cannot cause a null camera
	 * move in between.
	 */
	private void moveToCurrentLocation() {
		Location location = lastLocation;
		if (location != null) {
			moveCamera(location);
		}
	}

	private void openLocationSettings() {
		startActivityForResult(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
	}

	/**
	 * Always posted to the UI thread; when already on it, runOnUiThread runs the cancel
	 * immediately.
	 */
	private void dismissAlertDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		});
	}

	private void requestShare() {
		sharePending = true; // 先置位：定位记录线程查完地址后读取它
		shareResponded = false;
		// Share relies on this path: showLocationNotification calls recordLocation, whose
		// geocoding thread sees sharePending and starts the snapshot. Without a fix or a ready
		// map, no share starts and only the timeout below closes the dialog.
		showLocationNotification("LOC_MARKER", false);
		showProgressDialog("DLG_ID_SHARE",
				getString(R.string.gnr_please_waiting));
		// After 5,000 ms the progress dialog is closed unless shareResponded was set, so a share
		// that never starts still leaves the screen usable.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!shareResponded) {
					dismissProgressDialog("DLG_ID_SHARE");
				}
			}
		}, 5000);
	}

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		registerReceiver(screenReceiver, filter);
	}

	private void unregisterScreenReceiver(){
		unregisterReceiver(screenReceiver);
	}

	/** 锁屏广播 */
	private class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				// Turning the screen off silences the bell started by a disconnect warning.
				BellPlayer.getInstance().stop();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
			}
		}
	}

	protected void buildApiClient() {
		if (apiClient == null) {
			apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(
					this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Logger.info(TAG2, "==============Connection suspended===================");
		// Reconnects right away after a suspension; onConnected then restarts location updates.
		apiClient.connect();
	}

	/**
	 * Each fix triggers recordLocation under "LOC_MARKER", so phone positions are geocoded and
	 * saved as track points roughly every 5 to 10 seconds.
	 */
	@Override
	public void onLocationChanged(Location location) {
		this.lastLocation = location;
		if(firstFix){
			moveToCurrentLocation();
			firstFix = false;
		}
		Logger.info("======onLocationChanged=====");
		recordLocation(lastLocation, "LOC_MARKER");
	}

	/**
	 * Latitude and longitude are captured before the thread starts, so a later fix cannot change
	 * what gets stored. All network and database work runs on a new thread per call.
	 */
	public void recordLocation(Location location, final String deviceMac){
		if (location != null) {
			final StringBuffer addressText = new StringBuffer();
			final Double latitude = location.getLatitude();
			final Double longitude = location.getLongitude();
			final Geocoder geocoder = new Geocoder(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Geocoding goes over the network; an IOException skips all saving for
						// this fix and shows the network toast instead.
						List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
						if (addresses.size() > 0) {
							Address address = addresses.get(0);
							if (null != address) {
								if (null != address.getAddressLine(0)) {
									addressText.append(address.getAddressLine(0)).append(",");
								}
								if (null != address.getAddressLine(1)) {
									addressText.append(address.getAddressLine(1)).append(",");
								}
								if (null != address.getAddressLine(2)) {
									addressText.append(address.getAddressLine(2));
								}
							}
						}
						// A real device gets a MapMarker row in state 0. A MAC still unknown after
						// refreshing the cache ends the thread early, also skipping the share and
						// the track points.
						if(!"LOC_MARKER".equals(deviceMac)) {
							BleDevice deviceInfo = deviceStore.getFromCache(deviceMac);
							if(deviceInfo == null){
								deviceStore.refreshCache();
								deviceInfo = deviceStore.getFromCache(deviceMac);
								if(deviceInfo == null){
									return;
								}
							}
							MapMarker markerInfo = new MapMarker();
							markerInfo.setUserId(user.id);
							markerInfo.setDeviceMacAddress(deviceInfo.getMacAddress());
							markerInfo.setLatitude(latitude.doubleValue());
							markerInfo.setLongitude(longitude.doubleValue());
							markerInfo.setDateTime(new Date().getTime());
							markerInfo.setAddress(addressText.toString());
							markerInfo.setState(0);
							markerStore.insert(markerInfo);
						}
						MarkerInfo info = markers.get(deviceMac);
						if (info != null) {
							info.locationText = addressText.toString();
						}
						// Sharing waits for geocoding so the share text is the address line built
						// above, such as "line0,line1,line2".
						if (sharePending) {
							shareScreenshot(addressText.toString());
							sharePending = false;
						}

						List<BleDevice> bleDevices;
						BleDevice bleDevice;
						// Every device in state 3 gets its own track point at the phone's
						// position, and a further point is saved under deviceMac itself.
						bleDevices = deviceStore.getConnectedDevices();
						for(int i = 0; i < bleDevices.size(); i++){
							bleDevice = bleDevices.get(i);
							if(bleDevice.getConnectState() == 3){
								LocationDao.getInstance()
										.save(new TrackPoint(bleDevice.getMacAddress(), latitude, longitude, new Date().getTime(), addressText.toString()));
							}
						}
						LocationDao.getInstance()
								.save(new TrackPoint(deviceMac, latitude, longitude, new Date().getTime(), addressText.toString()));
					} catch (IOException e) {
						e.printStackTrace();
						showSingleToast("Please check network！");
					}
				}
			}).start();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.info(TAG2, "============Connected to GoogleApiClient=================");

		// A cached last location is used only when no fix has arrived yet, so the map can center
		// before the first update.
		if (lastLocation == null) {
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		}
		startLocationUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.info("======Connection failed: ConnectionResult.getErrorCode() = "
				+ connectionResult.getErrorCode());
	}

	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		Logger.info("====================onMapReady==========================");
		if (googleMap != null) {
			this.googleMap = googleMap;
			this.googleMap.setMyLocationEnabled(true);
			this.googleMap.getUiSettings().setZoomControlsEnabled(false);
			this.googleMap.setOnMyLocationButtonClickListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					// Returning false keeps the map's default behaviour of centering on the blue
					// dot.
					return false;
				}
			});
			this.googleMap.setOnMarkerClickListener(new MarkerClickListener());
		}
	}

	/**
	 * Finds the MarkerInfo whose pin was tapped and offers Clear, which removes the pin, or Share,
	 * which shares a snapshot with its address. Returns true only when a matching entry was found,
	 * which stops the map's default marker handling.
	 */
	private class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
			Logger.error("点到标记物=" + marker.getTitle());
			boolean flag = false;
				Iterator iter = markers.entrySet().iterator();
				while(iter.hasNext()) {
					final Map.Entry entry = (Map.Entry)iter.next();
					if (!marker.equals(((MarkerInfo) entry.getValue()).marker)) { // 只处理被点击的标记
						continue;
					}
						if("LOC_MARKER".equals(entry.getKey())) {
							Logger.verbose("【打点】的地图标记");
						}else {
							Logger.verbose("设备请求的地图标记");
						}
						String alertText;
						// An empty address becomes a null message, so the dialog shows only its
						// buttons.
						alertText = TextUtils.isEmpty(((MarkerInfo) entry.getValue()).locationText) ? null : ((MarkerInfo) entry.getValue()).locationText;
						new AlertDialog.Builder(MainActivity.this)
								.setMessage(alertText)
								.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((MarkerInfo) entry.getValue()).marker.remove();
										dialog.cancel();
									}
								}).setNegativeButton(R.string.share, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								shareScreenshot(((MarkerInfo) entry.getValue()).locationText);
								dialog.cancel();
							}
						}).show().setCanceledOnTouchOutside(true);
						flag = true;
						break;
				}

			return flag;
		}
	}

	@Override
	public boolean onBottomTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawerLayout.setDrawerLockMode(3);
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Asks for high-accuracy fixes every 10,000 ms, but accepts them as often as every 5,000 ms if
	 * other apps are already requesting them.
	 */
	protected void createLocationRequest() {
		locationRequest = new LocationRequest();
		locationRequest.setInterval(10000L);
		locationRequest.setFastestInterval(5000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	protected void startLocationUpdates() {
		Logger.info("==========================startLocationUpdates================================");
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onShare() {
		requestShare();
	}

	@Override
	public void onRecord() {

	}

	/**
	 * Only request code 1 is handled: cancelling it finishes the activity. The GPS settings screen
	 * started with code 2 returns here and is ignored.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1: {
				if (resultCode == RESULT_CANCELED) {
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Sends the user to the home screen instead of finishing, so the activity and its receivers,
	 * timers and location updates stay alive.
	 */
	@Override
	public void onBackPressed() {
		Logger.verbose("===========onBackPressed(===============");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Needs both the map and a fix; otherwise the press changes neither the camera nor the
			// icon.
			case R.id.activity_main_tv_compass: {
				TextView compass = (TextView) findViewById(R.id.activity_main_tv_compass);
				if(null != googleMap && lastLocation != null) {
					double longitude = lastLocation.getLongitude();
					double latitude = lastLocation.getLatitude();

					CameraPosition.Builder cameraBuilder = new CameraPosition.Builder()
							.target(new LatLng(latitude, longitude))
							.zoom(ZOOM);

					Drawable img;
					if (followingCompass) {
						googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
								.newCameraPosition(cameraBuilder.tilt(30.0f).build()));
						img = getResources().getDrawable(
								R.drawable.ic_following);
					} else {
						googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
								.newCameraPosition(cameraBuilder.tilt(0.0f).build()));
						img = getResources().getDrawable(
								R.drawable.ic_compass);
					}

					followingCompass = !followingCompass;
					if (img != null) {
						img.setBounds(0, 0, img.getMinimumWidth(),
								img.getMinimumHeight());
						compass.setCompoundDrawables(null, img, null, null);
					}
				}
				break;
			}
			case R.id.activity_main_tv_share: {
				requestShare();
				break;
			}
			case R.id.activity_main_tv_location: {
				// A null MAC makes showLocationNotification use the "LOC_MARKER" key, so the
				// user's mark replaces any earlier one.
				showLocationNotification(null, true);
				break;
			}

			case R.id.activity_main_tv_mapType: {
				if (googleMap != null) {
					if (mapType == 2) {
						googleMap.setMapType(1);
						mapType = 1;
					} else {
						googleMap.setMapType(2);
						mapType = 2;
					}
				}
				break;
			}

			case R.id.activity_main_img_myPosition: {
				moveToCurrentLocation();
				break;
			}
		}
	}

	/**
	 * Fragments are added only on a fresh start; after a restore the framework recreates them
	 * under the same tags that gattReceiver looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		CommonUtil.nullToEmpty("ASD");

		// finish() does not return, so the setup below still runs on devices without Bluetooth LE.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(getApplicationContext(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}

		this.initialize();
		this.initDrawer();
		this.bindClickListeners();

		if (savedInstanceState == null) {
			final HomeHeaderFragment headerFragment = HomeHeaderFragment.newInstance();
			getFragmentManager().beginTransaction()
					.add(R.id.activity_main_container_top, headerFragment, "FRAGMENT_TAG_TOP")
					.commit();
			BottomFragment bottomFragment = BottomFragment.newInstance();
			getFragmentManager().beginTransaction()
					.add(R.id.activity_main_container_bottom, bottomFragment, "FRAGMENT_TAG_BOTTOM")
					.commit();

			// After 1,000 ms, asks the header fragment to connect each device in the connected
			// list, giving the newly committed fragment time to attach.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					List<BleDevice> deviceList = deviceStore.getConnectedDevices();
					if(deviceList != null){
						for(BleDevice device : deviceList){
							headerFragment.connectDevice(device, true);
						}
					}
				}
			}, 1000);
		}
	}

	/**
	 * Both receivers are unregistered here, matching the registrations made in initialize.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
		}
		unregisterReceiver(gattReceiver);
		unregisterScreenReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String macAddress = intent.getStringExtra("ARG_INTENT_DEVICE_MAC");
		if (!TextUtils.isEmpty(macAddress)) {
			// Uses the first track point returned for this device. The camera only moves if a fix
			// already exists, because moveTo depends on lastLocation.
			List<TrackPoint> infos = LocationDao.getInstance().queryByUserAndMac(user.id, macAddress);
			if (infos != null && infos.size() > 0) {
				TrackPoint info = infos.get(0);
				moveTo(new LatLng(info.getLatitude(), info.getLongitude()));
				if (drawerLayout.isDrawerOpenForGravity(Gravity.TOP)) {
					final HomeHeaderFragment headerFragment = (HomeHeaderFragment) getFragmentManager()
							.findFragmentByTag("FRAGMENT_TAG_TOP");
					if (headerFragment != null) {
						headerFragment.updateHeaderIcon();
					}
				}
			}
		}
	}

	/**
	 * Updates stop while the activity is hidden and resume in onResume, but only when the client
	 * is still connected.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (apiClient.isConnected()) {
			stopLocationUpdates();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Every resume re-checks GPS and may show the GPS dialog again. After 1,000 ms it reconnects
	 * devices in state 0 that the user did not disconnect.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkGpsEnabled();
		if (apiClient.isConnected()) {
			startLocationUpdates();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final HomeHeaderFragment headerFragment = (HomeHeaderFragment) getFragmentManager()
						.findFragmentByTag("FRAGMENT_TAG_TOP");
				List<BleDevice> deviceList = deviceStore.getConnectedDevices();
				if(deviceList != null) {
					for (BleDevice device : deviceList) {
						if (device.getConnectState() == 0
								&& !device.isUserDisconnected()) {
							headerFragment.connectDevice(device, true);
						}
					}
				}
			}
		}, 1000);
	}

	/**
	 * Connecting here leads to onConnected, which starts the first round of location updates.
	 */
	@Override
	protected void onStart() {
		apiClient.connect();
		super.onStart();
	}

	/**
	 * Disconnecting the client also ends the location updates tied to it.
	 */
	@Override
	protected void onStop() {
		apiClient.disconnect();
		super.onStop();
	}

}
