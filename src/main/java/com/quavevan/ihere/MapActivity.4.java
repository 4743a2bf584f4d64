package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.quavevan.ihere.MyChronometer.OnChronometerTickListener;

public class MapActivity extends Activity {
	Context context;
	TextView text1,text4,connectSum;
	BaiduMap mBaiduMap;
	ImageButton setting,poplist,globe,follow,compass;
	View buttons,buttons2,buttonsp,buttonss;

	/**
	 * 当前定位模式	
	 */	
	private LocationMode mCurrentMode;

	MyChronometer mChronometer2,mChronometer3;

	private Vibrator vibrator;
	boolean isAlarm2 = false,isAlarm3=false,enable=true,enable1=true,enable2=true,enable3=true;
	private PopupWindow popupWindowR;
	private int music0,music1;
	int mPresentPlayId0,mPresentPlayId1,mPresentPlayIds;
	private SoundPool sp;
	private boolean mydisconnect = true,mydisconnect1=true,mydisconnect2=true,mydisconnect3 = true;

	/**
	 * 方向传感器的监听器（自定义）
	 */
	private MyOrientationListener myOrientationListener;

	/**
	 * 代表当前选择的圖标
	 */
	BitmapDescriptor mCurrentMarker;

	int mapState=0,mapState2=0;

	private BluetoothLeService mBluetoothLeService;

	boolean isTick2 = false, isTick3=false;
	String settime2="30:00",settime3="30:00";
	int lasttimer2 = 1800,lasttimer3 =1800,timer2 = 1800,timer3 =1800;

	private boolean mConnected = false,mConnected1 = false,mConnected2 = false,mConnected3 = false;

	/**
	 * Shows how many of the four links (mConnected to mConnected3) are up, as "0" to "4". Every
	 * branch sets exactly one value, so the label always matches the number of true flags; for
	 * example, flags true, false, true, false give "2".
	 */
	private void refreshConnectSum(){
		if (mConnected) {
			if (mConnected1) {
				if (mConnected2) {
					if (mConnected3) {
						connectSum.setText("4");
					}else {
						connectSum.setText("3");
					}
				}else if(mConnected3){
					connectSum.setText("3");
				}else {
					connectSum.setText("2");
				}
			}else if (mConnected2) {
				if (mConnected3) {
					connectSum.setText("3");
				}else {
					connectSum.setText("2");
				}

			}else if (mConnected3) {
				connectSum.setText("2");
			}else {
				connectSum.setText("1");
			}
		}
		else if (mConnected1) {
			if (mConnected2) {
				if (mConnected3) {
					connectSum.setText("3");
				}else{
					connectSum.setText("2");
				}
			}else if (mConnected3) {
				connectSum.setText("2");
			}else {
				connectSum.setText("1");
			}
		}
		else if (mConnected2) {
			if (mConnected3) {
				connectSum.setText("2");
			}else {
				connectSum.setText("1");
			}
		}
		else if (mConnected3) {
			connectSum.setText("1");
		}
		else {
			connectSum.setText("0");
		}
	}


	/**
	 * Runs once per chronometer tick for the second timer. It counts timer2 down, stops and resets
	 * the chronometer when the alarm is off, and raises the alarm when the shown text matches
	 * settime2.
	 */
	private MyChronometer.OnChronometerTickListener listchronometer2 = new OnChronometerTickListener(){

		public void onChronometerTick(MyChronometer chronometer){
			String timet;
			// Below one hour the chronometer is compared in mm:ss form, otherwise in hh:mm:ss.
			// Both patterns are character classes, not groupings, so each one keeps only digits,
			// ':' and the bracket characters and drops the rest. For example, "Timer 29:59"
			// becomes "29:59". The two branches therefore strip the same way; only the comparison
			// target changes.
			if (timer2<3600&&timer2>=0) {
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2})]", "");
			}else{
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2}:\\d{2})]", "");
			}
			// timer2 is the remaining time in seconds. The default of 1800 is 30 minutes and
			// matches the default settime2 "30:00".
			timer2 = timer2 - 1;
			isTick2 = true;
			// When the alarm is disabled, the tick stops the chronometer at once and puts timer2
			// back to lasttimer2. This leaves the timer ready for the next start.
			if (!isAlarm2) {
				mChronometer2.stop();
				isTick2 = false;
				timer2 = lasttimer2;
			}
			// The alarm fires only when the text matches exactly and enable2 is set. If the
			// display format changes, for example by adding an hour field below 3600 seconds, the
			// match will never hit.
			if (settime2.equals(timet)&&enable2) {
				vibrator.vibrate(new long[] { 500, 400, 500, 400 }, -1); // 震动
				// A loop value of -1 makes the sound repeat until sp.stop is called with
				// mPresentPlayId1. Only the dialog button below stops it.
				mPresentPlayId1 = sp.play(music1, 1.0F, 1.0F, 0, -1, 1.0F);
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The screen is woken and the keyguard disabled so the alert dialog can be seen on
				// a locked device.
				android.os.PowerManager.WakeLock wl = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright"); // 唤醒屏幕
				wl.acquire();
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard(); // 解锁屏
				AlertDialog.Builder buildertimem = new AlertDialog.Builder(
						MapActivity.this);
				buildertimem
				.setTitle(R.string.message)
				.setMessage(R.string.time_out_c)
				.setNegativeButton(R.string.known,
						new DialogInterface.OnClickListener() {
							// Acknowledging the alert silences vibration and sound, then rearms
							// timer2 from lasttimer2.
							public void onClick(DialogInterface dialog,
									int which) {
								vibrator.cancel(); // 关闭震动
								sp.stop(mPresentPlayId1); // 关闭声音
								mChronometer2.stop();
								isTick2 = false;
								timer2 = lasttimer2;
							} // end onClick
						}).show();
			}
		}//end public
	};//end listchronometer2 

	/**
	 * This mirrors listchronometer3 for the third timer, using timer3, settime3, isAlarm3 and
	 * enable3. It shares mPresentPlayId1 with the second timer, so if both alarms ring, the later
	 * play id replaces the earlier one.
	 */
	private MyChronometer.OnChronometerTickListener listchronometer3 = new OnChronometerTickListener() {

		public void onChronometerTick(MyChronometer chronometer) {
			String timet;
			if (timer3<3600&&timer3>=0) {
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2})]", "");
			}else{
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2}:\\d{2})]", "");
			}
			timer3 = timer3 - 1;
			isTick3 = true;
			if (!isAlarm3) {
				mChronometer3.stop();
				isTick3 = false;
				timer3 =lasttimer3;
			}
			if (settime3.equals(timet)&&enable3) {
				vibrator.vibrate(new long[] { 500, 400, 500, 400 }, -1); // 震动
				mPresentPlayId1 = sp.play(music1, 1.0F, 1.0F, 0, -1, 1.0F);
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				android.os.PowerManager.WakeLock wl = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright"); // 唤醒屏幕
				wl.acquire();
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard(); // 解锁屏
				AlertDialog.Builder buildertimem = new AlertDialog.Builder(
						MapActivity.this);
				buildertimem
				.setTitle(R.string.message)
				.setMessage(R.string.time_out_d)
				.setNegativeButton(R.string.known,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								vibrator.cancel(); // 关闭震动
								sp.stop(mPresentPlayId1); // 关闭声音
								mChronometer3.stop();
								isTick3 = false;
								timer3=lasttimer3;
							} // end onClick
						}).show();
			}

		}
	};

	/**
	 * The touch listeners darken their view on press and restore the colour on release. They
	 * return false so the click listener still receives the event.
	 */
	private OnTouchListener touchbuttons = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttons.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttons.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};
	private OnTouchListener touchbuttons2 = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttons2.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttons2.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	private OnTouchListener touchpoint = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttonsp.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttonsp.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	private OnTouchListener touchsearch = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttonss.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttonss.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};
	private OnTouchListener touchpoplist = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				poplist.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				poplist.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	/**
	 * Each click calls getPopupWindowR before showing, so popupWindowR is set before
	 * showAsDropDown uses it.
	 */
	private OnClickListener clickstate = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getPopupWindowR();
			popupWindowR.showAsDropDown(v);
		}
	};

	private OnClickListener clickstate2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getPopupWindowR();// 初始化PopupWindow
			popupWindowR.showAsDropDown(v);
		}
	};

	/**
	 * Each click zooms to level 18, then alternates between FOLLOWING and COMPASS location modes.
	 * mapState holds the mode to apply on the next click: 0 applies FOLLOWING, 1 applies COMPASS.
	 */
	private OnClickListener clickButtons = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(msu);
			switch (mapState) {
			case 0:
				mCurrentMode = LocationMode.FOLLOWING;
				// The orientation listener is set up and started in both modes so the marker
				// direction keeps updating.
				initOritationListener();
				myOrientationListener.start();
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
						mCurrentMode, true, mCurrentMarker));
				compass.setVisibility(View.INVISIBLE);
				follow.setVisibility(View.VISIBLE);
				text1.setText(R.string.follow);
				mapState = 1;
				break;
			case 1:
				mCurrentMode = LocationMode.COMPASS;
				initOritationListener();
				myOrientationListener.start();
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
						mCurrentMode, true, mCurrentMarker));
				compass.setVisibility(View.VISIBLE);
				follow.setVisibility(View.INVISIBLE);
				text1.setText(R.string.compass);
				mapState = 0;
				break;
			}
		}
	};

	/**
	 * Alternates between the normal and satellite map types. mapState2 is the type to apply next,
	 * and the label shows the other type the user can switch to.
	 */
	private OnClickListener clickButtons2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (mapState2) {
			case 0:
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				setting.setVisibility(View.VISIBLE);
				globe.setVisibility(View.INVISIBLE);
				text4.setText(R.string.globe);
				mapState2 = 1;
				break;
			case 1:
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				setting.setVisibility(View.INVISIBLE);
				globe.setVisibility(View.VISIBLE);
				text4.setText(R.string.map);
				mapState2 = 0;
				break;
			}
		}
	};

	/**
	 * Plays the disconnect sound once (loop 0) and shows a dialog, but only if mydisconnect is
	 * set. The play id is kept in mPresentPlayId0, which the other reminddisconnected methods also
	 * use, so the button stops only the most recent sound.
	 */
	public void reminddisconnected() {
		if (mydisconnect) {
			mPresentPlayId0 = sp.play(music0, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(mPresentPlayId0); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_a)
			.setPositiveButton(R.string.known, find)// 监听disconnect
			.show();
		}
	}

	public void reminddisconnected1() {
		if (mydisconnect1) {
			mPresentPlayId0 = sp.play(music0, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(mPresentPlayId0); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_b)
			.setPositiveButton(R.string.known, find)// 监听disconnect 
			.show();
		}
	}

	public void reminddisconnected2() {
		if (mydisconnect2) {
			mPresentPlayId0 = sp.play(music0, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(mPresentPlayId0); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_c)
			.setPositiveButton(R.string.known, find)// 监听disconnect 
			.show();
		}
	}

	public void reminddisconnected3() {
		if (mydisconnect3) {
			mPresentPlayId0 = sp.play(music0, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(mPresentPlayId0); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_d)
			.setPositiveButton(R.string.known, find)// 监听disconnect
			.show();
		}
	}

	/**
	 * Handles an event from the first device. When the device is disabled, a five-byte value with
	 * byte 1 set to Byte.MIN_VALUE is written back whatever the string is. When it is enabled, the
	 * value is written and the user alerted only for "find"; any other string does nothing.
	 */
	private void blefind(String string,BluetoothGattCharacteristic characteristic) {
		if (!enable) {
			Toast.makeText(this, R.string.map_disenable_a,
					Toast.LENGTH_LONG).show();
			// The byte array starts as zeros, so only index 1 differs from 0.
			final byte[] tx = new byte[5];
			tx[1] = Byte.MIN_VALUE;
			characteristic
			.setValue(tx);
			mBluetoothLeService.wirteCharacteristic(characteristic);
		}else {
			if (string.equals("find")) {
				final byte[] tx = new byte[5];
				tx[1] = Byte.MIN_VALUE;
				characteristic.setValue(tx);
				mBluetoothLeService.wirteCharacteristic(characteristic);
				// 声音提示
				mPresentPlayIds = sp.play(music0, 1.0F,
						1.0F, 0, 0, 1.0F);
				DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						sp.stop(mPresentPlayIds); // 关闭声音
					}
				};
				AlertDialog.Builder builderfind = new AlertDialog.Builder(
						MapActivity.this);
				builderfind.setMessage(R.string.map_imhere_a)
				.setPositiveButton(R.string.known, find)
				.show();
				// 第一步：创建电源管理器实例
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// 第二步：创建电源锁
				android.os.PowerManager.WakeLock wl = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
								"bright");
				// 第三步：点亮屏幕
				wl.acquire();
				// 第四步：取得键盘锁管理器
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// 第五步：创建KeyguardLock键盘锁实例
				KeyguardLock kl = km.newKeyguardLock("unlock");
				// 第六步：删除或禁用关键锁
				kl.disableKeyguard(); // 解锁屏
				// The notification opens this activity through a launcher-style intent.
				// RESET_TASK_IF_NEEDED together with NEW_TASK brings the app's existing task
				// forward instead of stacking a new copy. The component name is built from the
				// package name and getLocalClassName.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = this.getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(
						icon, tickerText, when);
				// With FLAG_AUTO_CANCEL the notification disappears when tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(
						Intent.ACTION_MAIN);
				notificationIntent
				.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(
						this.getPackageName(), this.getPackageName()
						+ "."
						+ this.getLocalClassName());
				notificationIntent.setComponent(cn);
				notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				Context context = getApplicationContext();
				CharSequence contentTitle = this
						.getString(R.string.app_name);
				CharSequence contentText = this
						.getString(R.string.map_imhere_a);
				PendingIntent contentIntent = PendingIntent
						.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context,
						contentTitle, contentText, contentIntent);
				// Id 1 is shared with blefind1, so a later find replaces the earlier notification
				// rather than adding a second one.
				mNotificationManager.notify(1, notification);
				// The keyguard is re-enabled and the wake lock released right after posting. This
				// keeps the screen on and unlocked only while the alert is raised.
				kl.reenableKeyguard();
				wl.release(); // 解除更新屏幕
			}
		}
	}

	/**
	 * Same flow as blefind for the second device, using enable1, wirteCharacteristic1 and the _b
	 * strings.
	 */
	private void blefind1(String string,BluetoothGattCharacteristic characteristic) {
		if (!enable1) {
			Toast.makeText(this, R.string.map_disenable_b,
					Toast.LENGTH_LONG).show();
			final byte[] tx = new byte[5];
			tx[1] = Byte.MIN_VALUE;
			characteristic
			.setValue(tx);
			mBluetoothLeService.wirteCharacteristic1(characteristic);
		}else {
			if (string.equals("find")) {
				final byte[] tx = new byte[5];
				tx[1] = Byte.MIN_VALUE;
				characteristic
				.setValue(tx);
				mBluetoothLeService.wirteCharacteristic1(characteristic);
				// 声音提示
				mPresentPlayIds = sp.play(music0, 1.0F,
						1.0F, 0, 0, 1.0F);
				DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						sp.stop(mPresentPlayIds); // 关闭声音
					}
				};
				AlertDialog.Builder builderfind = new AlertDialog.Builder(
						MapActivity.this);
				builderfind.setMessage(R.string.map_imhere_b)
				.setPositiveButton(R.string.known, find)
				.show();
				// 第一步：创建电源管理器实例
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// 第二步：创建电源锁
				android.os.PowerManager.WakeLock wl = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
								"bright");
				// 第三步：点亮屏幕
				wl.acquire();
				// 第四步：取得键盘锁管理器
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// 第五步：创建KeyguardLock键盘锁实例
				KeyguardLock kl = km.newKeyguardLock("unlock");
				// 第六步：删除或禁用关键锁
				kl.disableKeyguard(); // 解锁屏
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = this.getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(
						icon, tickerText, when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(
						Intent.ACTION_MAIN);
				notificationIntent
				.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(
						this.getPackageName(), this.getPackageName()
						+ "."
						+ this.getLocalClassName());
				notificationIntent.setComponent(cn);
				notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				Context context = getApplicationContext();
				CharSequence contentTitle = this
						.getString(R.string.app_name);
				CharSequence contentText = this
						.getString(R.string.map_imhere_b);
				PendingIntent contentIntent = PendingIntent
						.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context,
						contentTitle, contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				kl.reenableKeyguard();
				wl.release(); // 解除更新屏幕
			}
		}
	}

}
