package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.Toast;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import java.util.UUID;

/**
 * The suppression covers the deprecated platform calls used below: the Notification constructor,
 * setLatestEventInfo, KeyguardLock and SCREEN_DIM_WAKE_LOCK.
 */
@SuppressWarnings({ "deprecation", "deprecation", "deprecation", "deprecation" })
public class MapActivity extends Activity {
	
	// Four devices are handled in parallel sets of fields. Suffix none, 1, 2 and 3 go with the
	// methods for a, b, c and d and with getGattCharacteristic, getGattCharacteristic1, 2 and 3.
	BaiduMap mBaiduMap;
	// Each device keeps at most one marker on the map, because the old overlay is removed before a
	// new one is stored here.
	Overlay pointOverlay0;
	Overlay pointOverlay1;
	Overlay pointOverlay2;
	Overlay pointOverlay3;

	Context context;

	LocationClient mLocClient;
	// Each field holds the last position marked for that device. It is set only when a "point"
	// event arrives while the device is enabled.
	private LatLng lat0;
	private LatLng lat1;
	private LatLng lat2;
	private LatLng lat3;
	private MarkerOptions mMarkerOptions;
	
	private BluetoothLeService mBluetoothLeService;
	private ReverseGeoCodeOption mReverseGeoCodeOption;
	
	// Only the most recent stream id returned by sp.play is kept. If a second "find" alarm starts
	// before the first dialog is dismissed, the id is overwritten, and either dialog then stops
	// only the latest stream.
	int mPresentPlayIds;
	// 声明SoundPool对象
	private SoundPool sp;// 声音池
	// The "point" handlers play music and the "find" handlers play music0.
	private int music;
	private int music0;
	MyChronometer mChronometer;
	MyChronometer mChronometer1;
	MyChronometer mChronometer2;
	MyChronometer mChronometer3;
	public MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mGeoCoder = null;

	// When true, a "point" event restarts that device's chronometer from the current elapsed time.
	// When false, the chronometer is left as it is.
	boolean isAlarm = false;
	boolean isAlarm1 = false;
	boolean isAlarm2 = false;
	boolean isAlarm3 = false;
	// When false, every event for that device only shows a toast and writes the five-byte value to
	// its characteristic. No marker, sound or notification follows.
	boolean enable = true;
	boolean enable1 = true;
	boolean enable2 = true;
	boolean enable3 = true;

	/** 自定义点击事件处理点 d **/
	private void blepoint3(String string,
			BluetoothGattCharacteristic mNotifyCharacteristicd) {
		// 如果点连接状态，直接断开链接
		if (!enable3) {
			// Toast duration 1 is Toast.LENGTH_LONG. The same toast and write appear in every
			// handler's disabled branch.
			Toast.makeText(MapActivity.this, R.string.map_disenable_d, 1)
					.show();
			// The characteristic is taken from the service rather than from the parameter. The
			// write therefore goes to the device-d characteristic the service currently holds.
			BluetoothGattCharacteristic mSendCharadisenable = mBluetoothLeService
					.getGattCharacteristic3();
			byte[] tttt = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			mSendCharadisenable.setValue(tttt);
			mBluetoothLeService
					.wirteCharacteristic3(mSendCharadisenable);
		} else {
			// Any string other than "point" makes the enabled branch do nothing. A null string
			// would throw here.
			if (string.equals("point")) {
				// 获取当前坐标
				lat3 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				// Both coordinates come from separate getLastKnownLocation calls above, so a
				// location update between the two calls could mix the values.
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat3);
				// A new GeoCoder replaces the field on every event. The result arrives later
				// through the listener for device d, after the marker below has already been
				// placed.
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener3);
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(music, 1, 1, 0, 0, 1);
				// Removing the previous overlay first keeps one marker per device. On the first
				// event the field is still null and nothing is removed.
				if (pointOverlay3 != null)
					pointOverlay3.remove();
				// This registration runs on every "point" event for any device.
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat3)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_markd))
						.title("3").perspective(true);// //在地图上标出该卡的位置
				OverlayOptions ooDot = mMarkerOptions;
				// The returned Overlay must be kept, because it is the only handle the next event
				// can use to remove this marker.
				pointOverlay3 = mBaiduMap.addOverlay(ooDot);
				if (isAlarm3) {
					// The base is elapsedRealtime, so the displayed time counts from this mark and
					// is unaffected by wall-clock changes.
					mChronometer3
							.setBase(SystemClock.elapsedRealtime());
					mChronometer3.start();
				}
				// 断开连接
				BluetoothGattCharacteristic mSendCharad = mBluetoothLeService
						.getGattCharacteristic3();
				byte[] tad = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				mSendCharad.setValue(tad);
				mBluetoothLeService.wirteCharacteristic3(mSendCharad);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. Without it,
				// the dim wake lock would only keep a screen that is already lit from turning off.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				// The wake lock is acquired with no timeout. It is held only until the release
				// call at the end of this block.
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				// The keyguard is dismissed before the notification is posted and restored right
				// after. The device stays unlocked only for the span of this method.
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				// FLAG_AUTO_CANCEL removes the notification once the user taps it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// With ACTION_MAIN, CATEGORY_LAUNCHER and this explicit component, a tap is meant
				// to bring back this activity's task rather than open a fresh copy.
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The class name is built from the package name plus getLocalClassName. This
				// resolves correctly only while the activity is declared inside the application
				// package.
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_d);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				// Every handler posts with notification id 1. A newer alert from any device,
				// whether "point" or "find", replaces the one on screen.
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 c **/
	private void blepoint2(String string,
			BluetoothGattCharacteristic mNotifyCharacteristicc) {
		// 如果点连接状态，直接断开链接
		if (!enable2) {
			// Same flow as device d, using getGattCharacteristic2, wirteCharacteristic2,
			// icon_markc and the c strings.
			Toast.makeText(MapActivity.this, R.string.map_disenable_c, 1)
					.show();
			BluetoothGattCharacteristic mSendCharacdisenable = mBluetoothLeService
					.getGattCharacteristic2();
			byte[] tttt = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			mSendCharacdisenable.setValue(tttt);
			mBluetoothLeService
					.wirteCharacteristic2(mSendCharacdisenable);
		} else {
			if (string.equals("point")) {
				// 获取当前坐标
				lat2 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat2);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener2);
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(music, 1, 1, 0, 0, 1);
				if (pointOverlay2 != null)
					pointOverlay2.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat2)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_markc))
						.title("2").perspective(true);// //在地图上标出该卡的位置
				OverlayOptions ooDot = mMarkerOptions;
				pointOverlay2 = mBaiduMap.addOverlay(ooDot);
				if (isAlarm2) {
					mChronometer2
							.setBase(SystemClock.elapsedRealtime());
					mChronometer2.start();
				}
				// 断开连接
				BluetoothGattCharacteristic mSendCharac = mBluetoothLeService
						.getGattCharacteristic2();
				byte[] ta = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				mSendCharac.setValue(ta);
				mBluetoothLeService
						.wirteCharacteristic2(mSendCharac);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_c);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 b **/
	private void blepoint1(String string,
			BluetoothGattCharacteristic mNotifyCharacteristicb) {
		// 如果点连接状态，直接断开链接
		if (!enable1) {
			// Same flow as device d, using getGattCharacteristic1, wirteCharacteristic1,
			// icon_markb and the b strings.
			Toast.makeText(MapActivity.this, R.string.map_disenable_b, 1)
					.show();
			BluetoothGattCharacteristic mSendCharacb = mBluetoothLeService
					.getGattCharacteristic1();
			byte[] tb = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			mSendCharacb.setValue(tb);
			mBluetoothLeService
					.wirteCharacteristic1(mSendCharacb);
		} else {
			if (string.equals("point")) {
				// 获取当前坐标
				lat1 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat1);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener1);
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(music, 1, 1, 0, 0, 1);
				if (pointOverlay1 != null)
					pointOverlay1.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat1)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_markb))
						.title("1").perspective(true);// //在地图上标出该卡的位置
				OverlayOptions ooDot = mMarkerOptions;
				pointOverlay1 = mBaiduMap.addOverlay(ooDot);
				if (isAlarm1) {
					mChronometer1
							.setBase(SystemClock.elapsedRealtime());
					mChronometer1.start();
				}
				// 断开连接
				BluetoothGattCharacteristic mSendCharacterisi = mBluetoothLeService
						.getGattCharacteristic1();
				byte[] t = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				mSendCharacterisi.setValue(t);
				mBluetoothLeService
						.wirteCharacteristic1(mSendCharacterisi);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_b);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 a **/
	private void blepoint(String string,
			BluetoothGattCharacteristic mNotifyCharacteristica) {
		// 如果点连接状态，直接断开链接
		if (!enable) {
			// Same flow as device d, using getGattCharacteristic, wirteCharacteristic, icon_marka
			// and the a strings.
			Toast.makeText(MapActivity.this, R.string.map_disenable_a, 1)
					.show();
			BluetoothGattCharacteristic mSendCharacdisenable = mBluetoothLeService
					.getGattCharacteristic();
			byte[] tttt = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			mSendCharacdisenable.setValue(tttt);
			mBluetoothLeService
					.wirteCharacteristic(mSendCharacdisenable);
		} else {
			if (string.equals("point")) {
				// 获取当前坐标
				lat0 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat0);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener0);
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(music, 1, 1, 0, 0, 1);
				if (pointOverlay0 != null)
					pointOverlay0.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat0)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_marka))
						.title("0").perspective(true);// //在地图上标出该卡的位置
				OverlayOptions ooDot = mMarkerOptions;
				pointOverlay0 = mBaiduMap.addOverlay(ooDot);
				if (isAlarm) {
					mChronometer
							.setBase(SystemClock.elapsedRealtime());
					mChronometer.start();
				}
				// 断开连接
				BluetoothGattCharacteristic mSendCharactiter = mBluetoothLeService
						.getGattCharacteristic();
				byte[] tttt = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				mSendCharactiter.setValue(tttt);
				mBluetoothLeService
						.wirteCharacteristic(mSendCharactiter);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_a);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}
	
	/** 自定义点击事件处理点 c **/
	private void blefind2(String string,
			BluetoothGattCharacteristic mNotifyCharacteristicc) {
		// 如果点连接状态，直接断开链接
		if (!enable2) {
			// Unlike the "point" handlers, the "find" handlers write to the characteristic passed
			// in, so the caller must supply the device-c characteristic. It must not be null.
			Toast.makeText(MapActivity.this, R.string.map_disenable_c, 1)
					.show();
			byte[] tttt = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			mNotifyCharacteristicc.setValue(tttt);
			mBluetoothLeService
					.wirteCharacteristic2(mNotifyCharacteristicc);
		} else {
			// Only "find" triggers the alarm. Any other value leaves the enabled branch without
			// effect.
			if (string.equals("find")) {
				// 向设备写入指令
				byte[] titert = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				mNotifyCharacteristicc.setValue(titert);
				mBluetoothLeService
						.wirteCharacteristic2(mNotifyCharacteristicc);
				// 播放报警铃声
				mPresentPlayIds = sp.play(music0, 1, 1, 0, 0, 1);
				DialogInterface.OnClickListener myOnClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This runs only on the positive button. Dismissing the dialog any other
						// way leaves the sound playing until it ends.
						sp.stop(mPresentPlayIds);
					}
				};
				// 弹出警告框
				new AlertDialog.Builder(MapActivity.this)
						.setMessage(R.string.map_imhere_c)
						.setPositiveButton(R.string.known, myOnClickListener)
						.show();

				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();

				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();

				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.map_imhere_c);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				// The notification uses the same id 1 as all other alerts, so it replaces any
				// earlier "point" or "find" notification.
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();
			}
		}
	}

	/** 自定义点击事件处理点 d **/
	private void blefind3(String string,
			BluetoothGattCharacteristic mNotifyCharacteristicd) {
		// 如果点连接状态，直接断开链接
		if (!enable3) {
			// Same flow as blefind2, for device d, using wirteCharacteristic3 and map_imhere_d.
			Toast.makeText(MapActivity.this, R.string.map_disenable_d, 1)
					.show();
			byte[] tttt = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			mNotifyCharacteristicd.setValue(tttt);
			mBluetoothLeService
					.wirteCharacteristic3(mNotifyCharacteristicd);
		} else {
			if (string.equals("find")) {
				// 向设备写入指令
				byte[] titerd = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				mNotifyCharacteristicd.setValue(titerd);
				mBluetoothLeService
						.wirteCharacteristic3(mNotifyCharacteristicd);
				// 播放报警铃声
				mPresentPlayIds = sp.play(music0, 1, 1, 0, 0, 1);
				DialogInterface.OnClickListener myOnClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sp.stop(mPresentPlayIds);
					}
				};
				// 弹出警告框
				new AlertDialog.Builder(MapActivity.this)
						.setMessage(R.string.map_imhere_d)
						.setPositiveButton(R.string.known, myOnClickListener)
						.show();

				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();

				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();

				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.map_imhere_d);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();
			}
		}
	}
	
	/** 开启搜索监听 a**/
	private void listenersearch(){
		// Nothing happens until the service is bound. Calling this earlier leaves notifications
		// off for device a.
		if (mBluetoothLeService != null) {
			final BluetoothGattCharacteristic characteristica = mBluetoothLeService
					.getGattCharacteristic();
			// Enabling notification locally and writing the client configuration descriptor are
			// both needed for device a to push values. The local call alone delivers nothing.
			mBluetoothLeService.setCharacteristicNotification(
					characteristica, true);
			// This step assumes the characteristic has the CLIENT_CHARACTERISTIC_CONFIG
			// descriptor. If getDescriptor returns null, the next line throws.
			BluetoothGattDescriptor descriptora = characteristica.getDescriptor(UUID
					.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			descriptora.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothLeService.writeDescriptor(descriptora);
			System.out.println("开启A搜索监听");
		}
	}
	
	/** 开启搜索监听 b**/
	private void listenersearch1(){
		// Same as listenersearch, for device b, using the service methods with suffix 1.
		if (mBluetoothLeService != null) {
			final BluetoothGattCharacteristic characteristicb = mBluetoothLeService
					.getGattCharacteristic1();
			mBluetoothLeService.setCharacteristicNotification1(
					characteristicb, true);
			BluetoothGattDescriptor descriptorb = characteristicb.getDescriptor(UUID
					.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			descriptorb.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothLeService.writeDescriptor1(descriptorb);
			System.out.println("开启B搜索监听");
		}
	}
	
	
}
