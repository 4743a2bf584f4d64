/*
 * Bottom control panel of the home screen, acting on whichever BLE device the header fragment
 * tagged "FRAGMENT_TAG_TOP" reports as selected. Taps arrive through the single onClick
 * dispatcher, which either opens other screens, calls into the GATT helper to connect or
 * disconnect, or edits the device and its stored settings. The host activity must implement
 * Listener; onAttach enforces this, and the fragment then reports share, record, refresh and
 * scroll-touch events to it. The header is looked up in onCreate and again lazily in onClick and
 * onResume, because it may not be attached yet. onResume picks between the add-device prompt and
 * the controls, then fills the connection and hibernation labels from a background thread.
 */
package com.ns.bottom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bumptech.glide.Glide;
import com.welnolin.util.PrefsHelper;
import com.welnolin.config.ReminderConfig;
import com.quavevan.ihere.DeviceInfoActivity;
import com.quavevan.ihere.R;
import com.quavevan.ihere.RecordActivity;
import com.ns.activities.DeviceListActivity;
import com.ns.activities.LocationListActivity;
import com.ns.activities.MyCameraActivity;
import com.ns.ble.GattAttributesHelper;
import com.ns.hibernation.HibernationAreaActivity;
import com.ns.hibernation.HibernationTimeActivity;
import com.talreza.call.PhoneCallListener;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.dao.UserDao;
import com.talreza.model.AlarmSetting;
import com.talreza.model.BleDevice;
import com.talreza.receiver.AlarmReceiver;
import com.talreza.receiver.SharedIntStore;

import java.util.List;

/**
 * Holds no device list of its own; every device action reads topFragment.getSelectedDevice() at
 * the moment of the tap.
 */
public class BottomFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so the calls-notification on/off state is shared by every instance and survives this
	 * fragment being recreated; onClick flips it and passes the new value to phoneStateListener.
	 */
	public static boolean callsNotificationsEnabled = false;

	/**
	 * Set in onAttach and cleared in onDetach, so callbacks only reach the host while the fragment
	 * is attached.
	 */
	private Listener listener;

	private View addDeviceLayout;
	private ImageView addDeviceImage;

	private View containerLayout;
	private ScrollView scrollView;
	private TextView batteryText;
	private TextView batteryLabel;
	private TextView connStateText;
	private TextView alarmText;
	private TextView hibernationAreaText;
	private TextView hibernationTimeText;
	private ImageView callsNotificationsImage;

	private ImageView connToggleImage;
	private ImageView trackingImage;
	private ImageView settingImage;

	private GattAttributesHelper bleManager = GattAttributesHelper.getInstance();

	/**
	 * Can still be null when onCreate runs if the header fragment is not yet added; onClick and
	 * the onResume thread look it up again by the same tag.
	 */
	private HomeHeaderFragment topFragment = null;
	private PhoneCallListener phoneStateListener= null;

	/**
	 * Created when the fragment is constructed on the main thread, so runnables posted to it from
	 * the onResume worker thread run on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();

	/**
	 * Created once on the first resume with no connected device, then only cancelled or restarted,
	 * so the same update listener is never added twice.
	 */
	private ValueAnimator animator = null;

	public static BottomFragment newInstance() {
		return new BottomFragment();
	}

	/**
	 * Left-pads one-character results with a zero, e.g. 5 gives "05", while 12 stays "12" and 100
	 * stays "100"; -5 already has two characters and is returned unchanged.
	 */
	private String formatTwoDigits(int value) {
		String text = "" + value;
		if (text.length() == 1)
			text = "0" + text;
		return text;
	}

	/**
	 * Reflects only the in-memory isOpenTrackLine flag; nothing here stores it.
	 */
	private void updateTrackingIcon(final BleDevice device) {
		if (device.isOpenTrackLine())
			trackingImage.setImageResource(R.drawable.ic_btn_on);
		else
			trackingImage.setImageResource(R.drawable.ic_btn_off);
	}
	

	/**
	 * Shows an hour/minute editor preset from SharedIntStore for this device's MAC. OK stores the
	 * values, shows them as HH:MM and, if the total is above zero, schedules a one-shot alarm
	 * broadcast. Cancel resets the stored time to 00:00 and cancels the alarm.
	 */
	@SuppressLint("InflateParams")
	private void showTimerDialog(BleDevice device) {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View contentView = inflater.inflate(R.layout.set_timer, null);
		final EditText hourEdit = (EditText) contentView.findViewById(R.id.ex_hour);
		final EditText minuteEdit = (EditText) contentView.findViewById(R.id.ex_minute);

		// Captured as final so both button callbacks store and clear the values under the same
		// key.
		final String mac = device.getMacAddress();
		hourEdit.setText(formatTwoDigits(SharedIntStore.getHour(mac)));
		minuteEdit.setText(formatTwoDigits(SharedIntStore.getMinute(mac)));
		
		new AlertDialog.Builder(getActivity()).setView(contentView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String hourText = hourEdit.getText().toString();
						String minuteText = minuteEdit.getText().toString();
						// Both default to 0, so an empty field counts as zero.
						int h = 0;
						int m = 0;
						// One try covers both parses: if the hour text fails to parse, the minute
						// is never parsed and both stay 0; if only the minute fails, the parsed
						// hour is kept.
						try {
							if (hourText != null && hourText.length() > 0) {
								h = Integer.valueOf(hourText);
							}
							if (minuteText != null && minuteText.length() > 0) {
								m = Integer.valueOf(minuteText);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						SharedIntStore.putHour(mac, h);
						SharedIntStore.putMinute(mac, m);

						// Decides whether the explanatory note follows the timer; its "don't
						// remind me" button turns this preference off for later runs.
						Boolean showAlarmNote =(Boolean) PrefsHelper.get(getActivity(), ReminderConfig.KEY_ALARM_NOTE, false);
						String message = formatTwoDigits(h)
								+ ":" + formatTwoDigits(m);
						alarmText.setText(message);
						// 开启提醒：h 小时 m 分钟后由 AlarmReceiver 提醒（请求码、Intent 与取消时相同）
						if (h * 60 + m > 0) {
							Intent i = new Intent(getActivity(), AlarmReceiver.class).putExtra("INTENT_EXTRA_MAC_ADDRESS", mac);
							PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 11259375, i, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
							// Delay is (h*60 + m) minutes in milliseconds, e.g. h=1, m=30 gives 90
							// * 60 * 1000 = 5,400,000 ms. The 1000L literal makes the product
							// long, which matters for large hour values. RTC_WAKEUP fires against
							// wall-clock time even while the device sleeps.
							am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (h * 60 + m) * 60 * 1000L, pi);
						}

						// Shown after the alarm is scheduled, so dismissing this note has no
						// effect on the timer.
						if (showAlarmNote) {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
							alertbox.setMessage(R.string.remind_start_time).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								
									
								}
							}).setNegativeButton("不在提醒我", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stores false under the same key read above, so the note is
									// not shown after later timer changes.
									PrefsHelper.put(getActivity(), ReminderConfig.KEY_ALARM_NOTE, false);
								
								}
							}).show();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the display and the stored values before cancelling, so reopening
						// the dialog shows 00:00.
						String message = formatTwoDigits(0) + ":" + formatTwoDigits(0);
						alarmText.setText(message);
						SharedIntStore.putHour(mac, 0);
						SharedIntStore.putMinute(mac, 0);
						// 关闭提醒
						Intent i = new Intent(getActivity(), AlarmReceiver.class);
						// Cancelling only matches the alarm if the request code and intent (same
						// receiver class; extras are not compared) equal those of the PendingIntent the alarm
						// was set with; change one side and cancel silently does nothing.
						PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 11259375, i, 0);
						AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
						am.cancel(pi);
					}
				}).create().show();
	}

	/**
	 * Calls from any thread but the main one are dropped without effect, since views may only
	 * change on the UI thread. Levels of 10 or less turn both texts red, e.g. 10 is red and 11 is
	 * grey.
	 */
	public void setBatteryLevel(int level) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (level <= 10) {
				batteryText.setTextColor(Color.RED);
				batteryLabel.setTextColor(Color.RED);
			} else {
				batteryText.setTextColor(getResources().getColor(R.color.text_light_grey));
				batteryLabel.setTextColor(getResources().getColor(R.color.text_light_grey));
			}
			batteryText.setText(getString(R.string.ble_battery, level));
		}
	}

	/**
	 * Ignores updates for any device other than the selected one, compared by MAC, so background
	 * devices cannot change these labels. States missing from the switch, such as 2, leave the
	 * label and icon unchanged.
	 */
	public void updateConnectionState(BleDevice device) {
		BleDevice selectedDevice = topFragment.getSelectedDevice();
		if (device == null || selectedDevice == null)
			return;
		if (!device.getMacAddress().equals(selectedDevice.getMacAddress()))
			return;
		// 0 = disconnected, 1 = connecting, 3 = connected
		switch (device.getConnectState()) {
		case 0:
			connStateText.setText(R.string.ble_state_disconnected);
			connToggleImage.setImageResource(R.drawable.ic_btn_off);
			break;
		case 1:
			connStateText.setText(R.string.ble_state_connecting);
			// The connecting state loads the loading GIF into the toggle icon through Glide
			// instead of a static drawable; dontAnimate disables Glide's transition effect.
			Glide.with(getActivity()).load(Integer.valueOf(R.drawable.gif_loading)).asGif().dontAnimate().into(connToggleImage);
			break;
		case 3:
			connStateText.setText(R.string.ble_state_connected);
			connToggleImage.setImageResource(R.drawable.ic_btn_on);
			break;
		}
	}

	/**
	 * Runs the connection, tracking and battery refreshes in that order. updateConnectionState
	 * returns quietly for null, but the next two calls dereference device directly.
	 */
	public void refreshDevice(BleDevice device) {
		updateConnectionState(device);
		updateTrackingIcon(device);
		setBatteryLevel(device.getBattery());
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (!(context instanceof Listener)) {
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
		listener = (Listener) context;
	}

	@Override
	public void onClick(View view) {
		// Lazy lookup for the case where onCreate ran before the header fragment existed.
		if (topFragment == null)
			topFragment = (HomeHeaderFragment) getActivity().getFragmentManager().findFragmentByTag("FRAGMENT_TAG_TOP");

		switch (view.getId()) {
		// Handled before the selected-device check, so adding a device works even when nothing is
		// selected; execution then continues into the second switch, which has no case for this
		// id.
		case R.id.content_main_bottom_layout_addDevice:
			Intent intent = new Intent(getActivity(), DeviceListActivity.class);
			startActivity(intent);
			break;
		}

		// Every action below needs a selected device; with none, the tap does nothing.
		final BleDevice thisDevice = topFragment.getSelectedDevice();
		if (thisDevice == null)
			return;

		switch (view.getId()) {
		case R.id.content_main_bottom_layout_find:
			topFragment.connectDevice(thisDevice, false);
			break;
		case R.id.content_main_bottom_layout_share:
			topFragment.updateHeaderIcon();
			listener.onShare();
			break;

		case R.id.content_main_bottom_layout_camera:
			startActivity(new Intent(getActivity(), MyCameraActivity.class));
			break;
		case R.id.content_main_bottom_layout_record:
			listener.onRecord();
			startActivity(new Intent(getActivity(), RecordActivity.class));
			break;
		case R.id.content_main_bottom_layout_time_reminder:

			showTimerDialog(thisDevice);
			break;
		case R.id.content_main_bottom_layout_history:
			LocationListActivity.start(getActivity(), thisDevice.getMacAddress());
			break;
		case R.id.content_main_bottom_layout_tracking:
			// Only flips the in-memory flag and icon; the change is not saved through BleDeviceDao
			// here.
			thisDevice.setOpenTrackLine(!thisDevice.isOpenTrackLine());
			updateTrackingIcon(thisDevice);
			break;
		case R.id.content_main_bottom_layout_calls_notifications:
			// The icon is picked from the value before the flip: currently on shows off, and off
			// shows on.
			if (callsNotificationsEnabled)
				callsNotificationsImage.setImageResource(R.drawable.ic_btn_off);
			else
				callsNotificationsImage.setImageResource(R.drawable.ic_btn_on);
			callsNotificationsEnabled = !callsNotificationsEnabled;
			// Sends the new value to the call listener registered in onCreate.
			phoneStateListener.setRingingEnabled(callsNotificationsEnabled);
			
			break;
		case R.id.content_main_bottom_layout_connect_state:
			// Set on every tap of this row, whether it ends up connecting or disconnecting.
			thisDevice.setAlarmOn(true);
			int connState = thisDevice.getConnectState();
			// Any state above 0 asks for confirmation before disconnecting; state 0 connects at
			// once without a dialog.
			if (connState > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				switch (connState) {
				// States 1 and 2 share the "connecting" prompt; both branches' disconnect actions
				// are the same.
				case 1:
				case 2:
					builder.setMessage(getString(R.string.ble_remind_connecting));
					builder.setNegativeButton(R.string.gnr_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton(R.string.ble_option_disconnect, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Disconnecting stores userDisconnected true while turning auto-reconnect
							// off in the manager, the reverse of the connect branch below; order
							// matters because the device is saved before the link is closed.
							thisDevice.setUserDisconnected(true);
							BleDeviceDao.getInstance().saveDevice(thisDevice);
							String mac = thisDevice.getMacAddress();
							bleManager.setAutoReconnect(mac, false);
							bleManager.closeConnection(mac);
							connToggleImage.setImageResource(R.drawable.ic_btn_off);
							dialog.cancel();
						}
					});
					break;
				case 3:
					builder.setMessage(getString(R.string.ble_remind_disconnect_ornot));
					builder.setNegativeButton(R.string.gnr_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton(R.string.ble_option_disconnect, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							thisDevice.setUserDisconnected(true);
							BleDeviceDao.getInstance().saveDevice(thisDevice);
							String mac = thisDevice.getMacAddress();
							bleManager.setAutoReconnect(mac, false);
							bleManager.closeConnection(mac);
							connToggleImage.setImageResource(R.drawable.ic_btn_off);
							dialog.cancel();
						}
					});
					break;
				}
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else {
				// Manual connect clears userDisconnected and saves it before starting a connection
				// attempt with a 16000 ms timeout.
				thisDevice.setUserDisconnected(false);
				BleDeviceDao.getInstance().saveDevice(thisDevice);
				bleManager.connect(thisDevice.getMacAddress(), 16000L, null);
			}
			break;
		case R.id.content_main_bottom_layout_hibernation_area:
			// Both hibernation screens are started with argument 0, the same device value the
			// onResume query uses.
			HibernationAreaActivity.start(getActivity(), 0);
			break;
			
		case R.id.content_main_bottom_layout_hibernation_time:
			HibernationTimeActivity.start(getActivity(), 0);
			break;
			
		case R.id.content_main_bottom_layout_battery:
			// Requests a read from the device; the new level is expected back through
			// setBatteryLevel or refreshDevice.
			bleManager.readAlternate(thisDevice.getMacAddress());
			break;
		
		case R.id.content_main_bottom_img_setting:
			DeviceInfoActivity.start(getActivity(),thisDevice.getMacAddress());
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May return null at this point; later code looks the header up again by the same tag.
		topFragment = (HomeHeaderFragment) getActivity().getFragmentManager().findFragmentByTag("FRAGMENT_TAG_TOP");
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new PhoneCallListener();
		// Registers for call-state changes for the life of the process; the toggle in onClick only
		// switches ringing handling on this same listener object.
		telephonyManager.listen(phoneStateListener, PhoneCallListener.LISTEN_CALL_STATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view field is bound here, so onResume and onClick assume onCreateView has already
		// run.
		final View view = inflater.inflate(R.layout.content_mian_bottom_layout, container, false);

		addDeviceLayout = view.findViewById(R.id.content_main_bottom_layout_addDevice);
		addDeviceImage = (ImageView) view.findViewById(R.id.content_main_bottom_img_addDevice);
		addDeviceLayout.setOnClickListener(this);

		containerLayout = view.findViewById(R.id.content_main_bottom_container);

		batteryText = (TextView) view.findViewById(R.id.content_main_bottom_tv_battery);
		batteryLabel = (TextView) view.findViewById(R.id.content_main_bottom_tv_battery_text);

		alarmText = (TextView) view.findViewById(R.id.content_main_bottom_tv_alarm);
		hibernationAreaText = (TextView) view.findViewById(R.id.content_main_bottom_tv_hbn_area_toggle);
		hibernationTimeText = (TextView) view.findViewById(R.id.content_main_bottom_tv_hbn_time_toggle);
		connStateText = (TextView) view.findViewById(R.id.content_main_bottom_tv_connState);
		callsNotificationsImage = (ImageView) view.findViewById(R.id.content_main_bottom_img_calls_ntf);

		connToggleImage = (ImageView) view.findViewById(R.id.content_main_bottom_img_conn_toggle);
		trackingImage = (ImageView) view.findViewById(R.id.content_main_bottom_img_tracking);

		view.findViewById(R.id.content_main_bottom_layout_find).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_share).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_camera).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_record).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_time_reminder).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_history).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_battery).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_calls_notifications).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_tracking).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_connect_state).setOnClickListener(this);

		view.findViewById(R.id.content_main_bottom_layout_hibernation_area).setOnClickListener(this);
		view.findViewById(R.id.content_main_bottom_layout_hibernation_time).setOnClickListener(this);
		
		settingImage = (ImageView) view.findViewById(R.id.content_main_bottom_img_setting);
		settingImage.setOnClickListener(this);
		
		// bottom scroll event
		scrollView = (ScrollView) view.findViewById(R.id.content_main_bottom_sv);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Hands each raw touch on the scroll area to the host, and its return value
				// decides whether the event counts as consumed.
				return listener.onBottomTouch(event);
			}
		});

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached host is not kept; the scroll touch handler and onResume would
		// fail if called after this.
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the host refresh before the connected-device list is read.
		listener.onRefresh();
		// With at least one connected device the controls and settings icon show and the
		// add-device animation stops; otherwise only the add-device prompt shows.
		List<BleDevice> devices = BleDeviceDao.getInstance().getConnectedDevices();
		if (devices != null && devices.size() > 0) {
			addDeviceLayout.setVisibility(View.GONE);
			containerLayout.setVisibility(View.VISIBLE);
			
			settingImage.setVisibility(View.VISIBLE);
			
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
		}
		else {
			
			addDeviceLayout.setVisibility(View.VISIBLE);
			containerLayout.setVisibility(View.GONE);
			settingImage.setVisibility(View.GONE);
			// Slides the add-device image 0 to 150 pixels along X every 1111 ms, repeating forever
			// (repeat count -1), with a linear rate.
			if (animator == null) {
				animator = ValueAnimator.ofFloat(new float[]{0.0F, 150.0F});
				animator.setRepeatCount(-1);
				animator.setDuration(1111L).start();
				animator.setInterpolator(new LinearInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) animation.getAnimatedValue();
						ViewHelper.setTranslationX(addDeviceImage, value);
					}
				});
			}
			else if (!animator.isRunning()) {
				animator.start();
			}
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// If the header was not found yet, waits 500 ms on this worker thread and retries
				// once; a second miss ends the refresh with nothing shown.
				if(topFragment==null){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					topFragment = (HomeHeaderFragment) getActivity().getFragmentManager().findFragmentByTag("FRAGMENT_TAG_TOP");
					if(topFragment==null){
						return ;
					}
				}
				final BleDevice device = topFragment.getSelectedDevice();
				if (device != null) {
					// Reads the current user's hibernation settings for device value 0 off the UI
					// thread; the result is then used inside the posted runnable.
					final AlarmSetting settings = HibernationSettingDao.getInstance().queryByUserAndDevice(UserDao.getInstance().getCurrentUser().id, 0);
					// Returns to the main thread through handler, because the label updates below
					// must run on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateConnectionState(device);
							if (settings != null) {
								// The timeEnabled field is read as an on/off flag for hibernation
								// time: 1 means open, any other value closed.
								int hbnTimeEnabled = settings.getTimeEnabled();
								// The areaMode field holds the hibernation area mode: 0 no, 1 yes, 2
								// by area; other values leave the text unchanged.
								int hbnAreaEnabled = settings.getAreaMode();
								if (hbnTimeEnabled == 1) {
									hibernationTimeText.setText(R.string.gnr_open);
								} else {
									hibernationTimeText.setText(R.string.gnr_close);
								}
								switch (hbnAreaEnabled) {
								case 0:
									hibernationAreaText.setText(R.string.remind_mode_no);
									break;
								case 1:
									hibernationAreaText.setText(R.string.remind_mode_yes);
									break;
								case 2:
									hibernationAreaText.setText(R.string.remind_mode_area);
									break;
								}
							}

						}
					});
				}
			}

		}).start();

	}

	/**
	 * Callbacks the host activity must provide: onShare and onRecord come from taps, onRefresh
	 * from each resume, and onBottomTouch receives the scroll area's touch events.
	 */
	public static interface Listener {
		void onShare();

		void onRefresh();

		void onRecord();

		boolean onBottomTouch(MotionEvent event);
	}
}
