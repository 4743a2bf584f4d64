/*
 * Launches the home screen under Robolectric with tags stored beforehand and checks what it shows
 * and starts: pager, bottom panel, connect and find, time reminder, float menu and drawers. Its
 * static helpers also serve HomeEventsTest. prepare clears process-wide state, and tag stores a
 * bound tag and sets its state in the BLE service. launch builds and resumes the activity and
 * keeps its controller, and idle advances the main looper in 25 ms steps. prepare runs before each
 * test, so tags from earlier tests are not in the cache.
 */
package com.quavevan.ihere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ns.ble.GattAttributesHelper;
import com.quavevan.floatmenu.FloatMenu;
import com.quavevan.floatmenu.MenuItem;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.UserDao;
import com.talreza.model.BleDevice;
import com.welnolin.customview.VerticalDrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Home screen: start, device pager, connect and find, bottom panel (issue 3, jobs 1-4). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The default tag MAC, shared with HomeEventsTest.
	 */
	static final String MAC = "C0:FF:EE:00:00:01";
	/**
	 * The controller of the last launched activity; it is static so that HomeEventsTest can
	 * deliver new intents through it.
	 */
	static ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	static void prepare() throws Exception {
		// frames only when the clock moves: the endless add-device/ring animations would keep idle() busy
		ShadowChoreographer.setPaused(true);
		// The package manager reports BLE support to the app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// process-wide: the device cache (start with only this test's tags) and the animator lists
		Field cache = BleDeviceDao.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(BleDeviceDao.getInstance())).clear();
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	static MainActivity launch() {
		// setup() takes the activity to resumed, and idle(100) then runs posted work and a few
		// frames.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(100);
		return controller.get();
	}

	/** Lets ms (at least one frame) pass in 25 ms steps: a pending layout holds back plain messages. */
	static void idle(long ms) {
		// The steps never add up to less than 50 ms: idle(0) still runs two 25 ms steps, and
		// idle(100) runs four.
		for (long t = 0; t < Math.max(ms, 50); t += 25) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/** A bound tag (state 1) with alias and distance mode, in the given service connection state. */
	static BleDevice tag(String mac, String alias, String mode, int connState) {
		// The connection states used here are 0 disconnected, 1 connecting and 3 connected.
		BleDevice d = new BleDevice();
		d.setMacAddress(mac);
		d.setBroadcastName("iHere");
		d.setAlias(alias);
		d.setState(1);
		d.setAlarmDistanceMode(mode);
		BleDeviceDao.getInstance().saveDevice(d);
		idle(0); // let the start-up bind to the BLE service arrive
		// The service's state is set by MAC, so the tag reads as connected or not before any
		// screen opens.
		GattAttributesHelper.getService().setConnectionState(mac, connState);
		return d;
	}

	static String started(MainActivity a) {
		// Takes the next started activity from the shadow, so each call checks one launch, in
		// order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void answer(int button) {
		// The button is clicked and the looper idled, so the dialog's handler has run before the
		// caller looks.
		latestDialog().getButton(button).performClick();
		idle(0);
	}

	static String message(AlertDialog d) {
		return text(d.findViewById(android.R.id.message));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static int resId(View image) {
		// The resource id that the image's drawable was created from.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherReachesResumedWithHeaderAndBottomFragments() {
		MainActivity a = launch();
		// isReady and both fragment views show that start-up completed.
		assertTrue(a.isReady());
		assertNotNull(a.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_TOP").getView());
		assertNotNull(a.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_BOTTOM").getView());
		// start-up: demo/1234 is the current user, the BLE service is started and bound
		assertEquals("demo", UserDao.getInstance().getCurrentUser().userName);
		assertTrue(a.hasUser());
		assertNotNull(GattAttributesHelper.getService());
		assertEquals("com.ns.ble.BluetoothLeService",
				shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		a.findViewById(R.id.content_main_top_layout_add_device).performClick(); // no tags yet
		assertEquals("com.ns.activities.DeviceListActivity", started(a));
	}

	@Test
	public void tagsShowAsPagesWithDotsAndSelectingFillsTitleBarAndPanel() {
		// RSSI -60 on the connected tag shows as 40 on the signal bar; the other tag has an empty
		// alias and state 0.
		tag(MAC, "Keys", null, 3).setRssi(-60);
		tag("C0:FF:EE:00:00:02", "", null, 0);
		MainActivity a = launch();
		ViewPager pager = a.findViewById(R.id.content_main_top_viewPager);
		ViewGroup dots = a.findViewById(R.id.content_main_top_layout_Indicator);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// Page order is not assumed: the title tells which tag is selected. A tag with an empty
		// alias is titled by its broadcast name, and the selected dot is green only for the
		// connected tag.
		for (int i = 0; i < 2; i++) {
			pager.setCurrentItem(i, false);
			boolean keys = text(a.findViewById(R.id.content_main_top_tv_title_t)).equals("Keys");
			assertEquals(keys ? "Keys" : "iHere", text(a.findViewById(R.id.content_main_top_tv_title_t)));
			assertEquals(keys ? R.drawable.point_green : R.drawable.point_unchecked,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
			assertEquals(keys ? 40 : 0, ((ProgressBar) a.findViewById(R.id.content_main_top_seekbar)).getProgress());
			assertEquals(keys ? "Connected" : "Disconnected", text(a.findViewById(R.id.content_main_bottom_tv_connState)));
		}
		a.findViewById(R.id.content_main_top_img_user).performClick();
		assertEquals("com.ns.activities.CurrentLocationActivity", started(a));
		a.findViewById(R.id.content_main_top_img_AFQ).performClick();
		assertEquals("com.talreza.help.HelpActivity", started(a));
		a.findViewById(R.id.content_main_top_img_drawerToggle).performClick(); // home -> map
		assertEquals(View.VISIBLE, a.findViewById(R.id.content_main_top_tv_title_b).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.content_main_top_layout_viewPager).getVisibility());
	}

	@Test
	public void connectedPageSpinsAndFindsDisconnectedAsksAndConnectsConnectingShowsNotice() {
		BleDevice keys = tag(MAC, "Keys", null, 3);
		// The tag is marked and saved as disconnected by the user, so agreeing to reconnect below
		// must clear that in the stored row.
		keys.setUserDisconnected(true); // the user had disconnected it
		BleDeviceDao.getInstance().saveDevice(keys);
		MainActivity a = launch();
		ImageView image = ((ViewGroup) a.findViewById(R.id.content_main_top_viewPager)).getChildAt(0)
				.findViewById(R.id.content_main_to_viewpager_img);
		// On a connected tag the image tap starts the find spin, so after 1000 ms the image has
		// rotated.
		image.performClick();
		idle(1000);
		assertTrue(image.getRotation() > 0);
		// keys is the cached object the page reads, so its state can be changed directly.
		keys.setConnectState(0);
		image.performClick();
		assertEquals("The tag has disconnected", message(latestDialog()));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(GattAttributesHelper.getInstance().isAutoReconnect(MAC));
		int uid = UserDao.getInstance().getCurrentUser().id;
		assertFalse(BleDeviceDao.getInstance().queryByUserAndMac(uid, MAC).isUserDisconnected()); // saved: connects after a restart
		keys.setConnectState(1);
		image.performClick();
		assertEquals("The tag is connecting, please wait", message(latestDialog()));
	}

	@Test
	public void timeReminderSchedulesAlarmReceiverAndCancelCancelsIt() {
		tag(MAC, "Keys", null, 3);
		MainActivity a = launch();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		a.findViewById(R.id.content_main_bottom_layout_time_reminder).performClick();
		((EditText) latestDialog().findViewById(R.id.ex_hour)).setText("1");
		((EditText) latestDialog().findViewById(R.id.ex_minute)).setText("30");
		// now is taken just before confirming, so the alarm must fall 90 minutes later, within 5
		// s.
		long now = System.currentTimeMillis();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("01:30", text(a.findViewById(R.id.content_main_bottom_tv_alarm)));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(now + 90 * 60000L, alarm.getTriggerAtMs(), 5000);
		// The alarm's PendingIntent targets AlarmReceiver with the tag's MAC.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.talreza.receiver.AlarmReceiver", fired.getComponent().getClassName());
		assertEquals(MAC, fired.getStringExtra("INTENT_EXTRA_MAC_ADDRESS"));
		a.findViewById(R.id.content_main_bottom_layout_time_reminder).performClick();
		// Reopening the dialog and choosing the negative button cancels the alarm and resets the
		// shown time to 00:00.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		assertEquals("00:00", text(a.findViewById(R.id.content_main_bottom_tv_alarm)));
	}

	@Test
	public void panelRowsToggleDisconnectAndOpenTheirScreens() {
		BleDevice keys = tag(MAC, "Keys", null, 3);
		MainActivity a = launch();
		// The tracking row toggles the tag's track-line flag and the switch icon.
		a.findViewById(R.id.content_main_bottom_layout_tracking).performClick();
		assertTrue(keys.isOpenTrackLine());
		assertEquals(R.drawable.ic_btn_on, resId(a.findViewById(R.id.content_main_bottom_img_tracking)));
		int[] rows = { R.id.content_main_bottom_layout_history, R.id.content_main_bottom_layout_camera,
				R.id.content_main_bottom_layout_record, R.id.content_main_bottom_layout_hibernation_area,
				R.id.content_main_bottom_layout_hibernation_time, R.id.content_main_bottom_img_setting };
		String[] screens = { "com.ns.activities.LocationListActivity", "com.ns.activities.MyCameraActivity",
				"com.quavevan.ihere.RecordActivity", "com.ns.hibernation.HibernationAreaActivity",
				"com.ns.hibernation.HibernationTimeActivity", "com.quavevan.ihere.DeviceInfoActivity" };
		// Rows and screens are paired by index, and each tap must start its own screen.
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(a));
		}
		a.findViewById(R.id.content_main_bottom_layout_connect_state).performClick();
		assertEquals("Disconnect this tag?", message(latestDialog()));
		// Confirming the disconnect turns auto reconnect off and shows the off icon.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(GattAttributesHelper.getInstance().isAutoReconnect(MAC));
		assertEquals(R.drawable.ic_btn_off, resId(a.findViewById(R.id.content_main_bottom_img_conn_toggle)));
	}

	@Test
	public void floatMenuTakesMoreItemsKeepsItsStateAndReportsClicksWhileItStaysOpen() {
		MainActivity a = launch();
		FloatMenu menu = a.findViewById(R.id.activity_main_floatMenu);
		// While closed, the menu is only its 32 dp button.
		assertEquals(32 * a.getResources().getDisplayMetrics().density, menu.getHeight(), 1); // the button shows
		menu.addItems(Arrays.asList(new MenuItem(R.drawable.pop_up, R.drawable.pop_up, 32, 32)));
		assertEquals(5, menu.getChildCount()); // the button and two views for each of the two items
		// closeItemsOnClick is saved as false, set to true, then restored through a Parcel round
		// trip. The restored false is what keeps the menu open after the click below.
		menu.setCloseItemsOnClick(false);
		SparseArray<Parcelable> state = new SparseArray<>();
		menu.saveHierarchyState(state);
		Parcel parcel = Parcel.obtain(); // as after process death
		parcel.writeSparseArray((SparseArray) state);
		parcel.setDataPosition(0);
		menu.setCloseItemsOnClick(true);
		menu.restoreHierarchyState(parcel.readSparseArray(FloatMenu.class.getClassLoader()));
		parcel.recycle();
		List<Integer> clicked = new ArrayList<>();
		menu.setOnItemClickedListener(clicked::add);
		menu.close(); // already closed
		menu.open();
		assertNotNull(menu.getChildAt(3).getAnimation()); // the new item's icon flies out
		menu.getChildAt(4).performClick(); // its label
		idle(100);
		// The listener receives the clicked item's id, here its drawable resource.
		assertEquals(Arrays.asList(R.drawable.pop_up), clicked);
	}

	@Test
	public void drawersTakeTheirShareOfTheScreenAndTheTopOneReportsClosed() {
		tag(MAC, "Keys", null, 3); // the panel's rows fill its share
		MainActivity a = launch();
		VerticalDrawerLayout drawer = a.findViewById(R.id.activity_main_drawer);
		View top = a.findViewById(R.id.activity_main_container_top);
		float density = a.getResources().getDisplayMetrics().density;
		// For example, a 1000 px drawer at density 2 gives a top of 812 px and a bottom of 300 px.
		assertEquals(0.7f * drawer.getHeight() + 56 * density, top.getHeight(), 1); // 70% and the 56dp margin
		assertEquals(0.3f * drawer.getHeight(), a.findViewById(R.id.activity_main_container_bottom).getHeight(), 1);
		List<View> closed = new ArrayList<>();
		// least holds the smallest slide offset that the top drawer reports.
		float[] least = { 1 };
		drawer.setTopMenuClosedPeekHeightPercent(0.15f); // 15% of the top drawer is fractional pixels
		drawer.setDrawerListener(new VerticalDrawerLayout.DrawerListener() {
			public void onDrawerSlide(View v, float offset) { if (v == top) least[0] = Math.min(least[0], offset); }
			public void onDrawerOpened(View v) {}
			public void onDrawerClosed(View v) { closed.add(v); }
			public void onDrawerStateChanged(int state) {}
		});
		a.findViewById(R.id.content_main_top_img_drawerToggle).performClick(); // home -> map
		// Each idle(25) runs for 50 ms, so 40 rounds give the drawers about 2 s of looper time to
		// settle.
		for (int i = 0; i < 40; i++) { // the frames that settle the drawers
			drawer.computeScroll();
			idle(25);
		}
		assertEquals(0, least[0], 0); // closed is 0, not a little below it
		assertTrue(closed.contains(top));
	}
}
