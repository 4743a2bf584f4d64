/*
 * Runs MapActivity under Robolectric and checks its user-facing jobs through shadows, the app's
 * SQLite tables and reflection on activity fields. Places stands in for Geocoder, so each reverse
 * lookup returns "lat,lng street" or an empty list. Sounds records which looping streams are still
 * playing. start() builds the activity and drains the main looper. fix() moves the looper clock a
 * second and then pushes a GPS location. connectA() needs a tb_device row for slot 0 inserted
 * before start(), and it sets the command characteristic that frame() writes into, so frame() only
 * works after connectA().
 */
package com.quavevan.ihere;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

/** MapActivity's jobs: LocationManager/Geocoder shadows give fixes and addresses, Bluetooth shadows are the tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MapActivityTest.Places.class, MapActivityTest.Sounds.class })
public class MapActivityTest {
	// Address of the one tag the tests bind; tb_device rows seed it for slot 0, and tag() looks it
	// up on the default adapter.
	static final String MAC = "C0:11:22:33:44:55";

	/** Every Geocoder answers with a street named after the point (or nothing when street is null). */
	@Implements(Geocoder.class)
	public static class Places {
		static String street = "Harbour Road";

		/**
		 * Ignores max and returns at most one Address; with the default street, (31.2, 121.5)
		 * gives "31.2,121.5 Harbour Road" from Java's double-to-string.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> found = new ArrayList<Address>();
			if (street != null) {
				Address a = new Address(Locale.US);
				a.setAddressLine(0, lat + "," + lng + " " + street);
				found.add(a);
			}
			return found;
		}
	}

	/** Each played stream gets its own id; a looping one (loop -1) plays until stopped by its id. */
	@Implements(SoundPool.class)
	public static class Sounds extends ShadowSoundPool {
		/**
		 * Ids of streams played with loop -1 and not yet stopped; tests check for 4 entries after
		 * four alarms and for none once they are acknowledged.
		 */
		final List<Integer> looping = new ArrayList<Integer>();
		/**
		 * Last stream id handed out; it is incremented before being returned, so ids start at 1
		 * and are never reused within one pool.
		 */
		int streams;

		@Override
		@Implementation(minSdk = 24)
		protected int _play(int sound, float left, float right, int priority, int loop, float rate) {
			// Calling the base shadow keeps its record of played resources, which played() reads
			// through wasResourcePlayed.
			super._play(sound, left, right, priority, loop, rate);
			streams++;
			if (loop == -1) looping.add(streams);
			return streams;
		}

		@Implementation
		protected void stop(int stream) {
			// The cast selects List.remove(Object); without it the id would be read as a list
			// index and could remove the wrong entry or throw.
			looping.remove((Integer) stream);
		}

		@Implementation
		protected void release() {
			// Releasing the pool counts every looping stream as stopped, so a destroyed activity
			// leaves the list empty.
			looping.clear();
		}
	}

	Application app;
	ActivityController<MapActivity> controller;
	MapActivity a;
	// Set by connectA and reused by frame, which delivers tag frames through this characteristic.
	BluetoothGattCharacteristic command;

	@Before
	public void phoneWithBluetoothLe() {
		// Restores the default street so a test that cleared it does not change the next one.
		Places.street = "Harbour Road";
		app = RuntimeEnvironment.getApplication();
		// Declares the BLE system feature, so any PackageManager check for it in the app sees it
		// present.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	void start() {
		// setup() runs create, start and resume; the idle() that follows runs whatever those
		// posted to the main looper.
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		a = controller.get();
		idle();
	}

	static void idle() {
		// Runs every task that is already due on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Polls for up to 10 s of real time, sleeping 20 ms and draining the looper each round, for
	// results that only appear after real time passes, such as rows written away from the main
	// thread.
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** A fix a second after the last one (the location client asks for one a second). */
	void fix(double lat, double lng) {
		// Moving the looper clock by one second first runs anything due in that second and spaces
		// the locations like the one-per-second requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(12);
		// Stamps the location with the wall and elapsed clocks, both of which idleFor has just
		// moved on.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivers the location to the listeners registered with the LocationManager shadow; the
		// idle() after it runs what they post.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	Cursor query(String sql) {
		// Each call opens the database through a new DBHelper; callers must close the returned
		// cursor.
		return new DBHelper(app).getReadableDatabase().rawQuery(sql, null);
	}

	int count(String where) {
		// The where text is pasted into the SQL as is, so callers quote string values themselves,
		// as in "address = '...'".
		Cursor c = query("select * from tb_marker where " + where);
		int n = c.getCount();
		c.close();
		return n;
	}

	void exec(String sql, Object... args) {
		// Uses bind arguments; tests call it before start() so the activity reads the seeded rows
		// when it is created.
		new DBHelper(app).getWritableDatabase().execSQL(sql, args);
	}

	boolean played(int raw) {
		// Reads the private SoundPool field sp by reflection; the result is true if that resource
		// was played at any earlier point in the test.
		SoundPool sp = ReflectionHelpers.getField(a, "sp");
		return shadowOf(sp).wasResourcePlayed(raw);
	}

	static AlertDialog dialog() {
		// Returns the most recently shown alert; tests call it again after each action because a
		// new dialog replaces it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	ShadowBluetoothDevice tag() {
		// getBluetoothGatts() on this shadow lists every GATT the app opened to the tag, which
		// shows whether a connect was attempted.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
	}

	/** The user taps a marker on the map: the map hands it to the click listener MapActivity gave it. */
	void tap(Marker marker) {
		// Reads the listener from the map's markerClickListener field and calls it directly, the
		// same way a real tap on the marker reaches the activity.
		BaiduMap.OnMarkerClickListener listener = ReflectionHelpers.getField(a.mBaiduMap, "markerClickListener");
		listener.onMarkerClick(marker);
		idle();
	}

	PopupWindow popup(int button) {
		// The button toggles its popup, so a second call closes the window; the latest popup is
		// still returned, and job4 uses this to check isShowing.
		a.findViewById(button).performClick();
		idle();
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Tag A bound in slot 0: the user connects it from the right-hand popup and the tag answers. */
	BluetoothGatt connectA(int battery) {
		// Connecting needs slot 0 already bound; the toast confirms the request, and the first
		// GATT on the tag is the one just opened.
		popup(R.id.state2).getContentView().findViewById(R.id.right_device_a).performClick();
		assertEquals(app.getString(R.string.connect_to_device_a), ShadowToast.getTextOfLatestToast());
		BluetoothGatt gatt = tag().getBluetoothGatts().get(0);
		// The tag service has command, point and connect characteristics; the battery service
		// holds one level byte, so battery=60 yields {60}, and values above 127 would wrap to
		// negative bytes.
		BluetoothGattService tagService = new BluetoothGattService(BluetoothLeService.UUID_TAG_SERVICE, 0);
		int rwn = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		command = new BluetoothGattCharacteristic(BluetoothLeService.UUID_COMMAND, rwn, 0);
		// Command carries the client characteristic configuration descriptor, so enabling
		// notifications on it finds that descriptor.
		command.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 0));
		tagService.addCharacteristic(command);
		tagService.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_POINT, rwn, 0));
		tagService.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_CONNECT, rwn, 0));
		BluetoothGattService batteryService = new BluetoothGattService(BluetoothLeService.UUID_BATTERY_SERVICE, 0);
		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BluetoothLeService.UUID_BATTERY_LEVEL, rwn, 0);
		level.setValue(new byte[] { (byte) battery });
		batteryService.addCharacteristic(level);
		// Services added here are returned when the app calls discoverServices on this GATT.
		shadowOf(gatt).addDiscoverableService(tagService);
		shadowOf(gatt).addDiscoverableService(batteryService);
		tag().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		long t0 = System.currentTimeMillis();
		// Runs the connected callback and service discovery.
		idle(); // connected, services found
		// The real-time check fails if the app waits out its 5 s on the main thread instead of
		// scheduling it on the looper.
		assertTrue("the 5 s wait held the main thread", System.currentTimeMillis() - t0 < 5000);
		// Advancing the looper 5 s releases the delayed step; job4 then expects {0xd6, 0x55} as
		// the last write and the battery_2_3 icon for level 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // 5 s later: battery read, connect command sent
		return gatt;
	}

	/** The tag's button frame on ffac (decodeFrame: {0,0,2,0,0} = 1 "point", {0,0,5,0,0x80} = 2 "find"). */
	void frame(BluetoothGatt gatt, byte... frame) {
		// Sets the bytes and calls the GATT callback directly, as if the tag had sent a
		// notification on this characteristic.
		command.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, command);
		idle();
	}

	ListView tagRows(PopupWindow popup) {
		// Opens the tag's row list; tests use row 0 to silence, 1 for track, 2 for the timer and 3
		// for history.
		popup.getContentView().findViewById(R.id.pop_device1).performClick();
		return (ListView) popup.getContentView().findViewById(R.id.exdevice);
	}

	@Test
	public void job1MapShowsMyLocationSetsFollowAndCompassModesAndSwitchesType() {
		start();
		BaiduMap map = a.mBaiduMap;
		// The first location both moves the location dot and centres the map on it.
		fix(31.2, 121.5);
		assertEquals(31.2, map.getLocationData().latitude, 1e-9);
		assertEquals(31.2, map.getMapStatus().target.latitude, 1e-9); // first fix centres the map
		fix(31.3, 121.6);
		assertEquals(31.3, map.getLocationData().latitude, 1e-9);
		// The target stays at 31.2 while the dot moves to 31.3, because in normal mode later
		// locations do not re-centre the map.
		assertEquals(31.2, map.getMapStatus().target.latitude, 1e-9); // normal mode: only the dot moves

		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors must exist before the compass button is pressed, or there is nothing to
		// register a listener on.
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(gravity);
		shadowOf(sm).addSensor(field);
		a.findViewById(R.id.compass).performClick();
		assertEquals(LocationMode.FOLLOWING, map.getLocationConfigeration().locationMode);
		// Gravity straight along z means the phone lies flat, so only the horizontal field sets
		// the heading.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] { 0, 0, 9.8f }).build());
		// The field has horizontal strength 30 turned by deg, with -40 vertical. Turning to 4 is
		// under 5 degrees and is ignored, 8 moves the arrow to 8, and 12 is only 4 past 8, so the
		// test expects 8.
		for (int deg = 4; deg <= 12; deg += 4) { // a slow turn: the arrow follows each 5 degrees
			double r = Math.toRadians(deg);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(field,
					new float[] { (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40 }).build());
		}
		assertEquals(8, a.mXDirection, 1);
		assertEquals(a.getString(R.string.follow), a.text1.getText().toString());
		fix(31.4, 121.7);
		assertEquals(31.4, map.getLocationData().latitude, 1e-9);
		// The follow button moves from FOLLOWING to COMPASS, and text1 then shows the compass
		// label.
		a.findViewById(R.id.follow).performClick();
		assertEquals(LocationMode.COMPASS, map.getLocationConfigeration().locationMode);
		assertEquals(a.getString(R.string.compass), a.text1.getText().toString());

		// button4 switches to satellite and relabels text4 with the map label; buttons2 returns to
		// the normal map.
		a.findViewById(R.id.button4).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals(a.getString(R.string.map), a.text4.getText().toString());
		a.findViewById(R.id.buttons2).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void job2MarkMySpotAddsMarkerSoundAndAddressRow() throws Exception {
		start();
		fix(31.2, 121.5);
		a.findViewById(R.id.button2).performClick();
		// The phone's own spot uses title "5" and device 5 in tb_marker, apart from the tag slots
		// 0 to 3.
		Marker m = (Marker) a.pointOverlay;
		assertEquals("5", m.getTitle());
		assertEquals(121.5, m.getPosition().longitude, 1e-9);
		assertTrue(played(R.raw.marker));
		// The row is written after the address lookup, so the test waits for it instead of calling
		// idle once.
		await(() -> count("device = 5 and state = 1") == 1);
		Cursor c = query("select * from tb_marker where device = 5");
		c.moveToFirst();
		// Column 1 holds latitude, 3 the geocoded address and 4 a yyyy-MM-dd HH:mm:ss time.
		assertEquals("31.2", c.getString(1));
		assertEquals("31.2,121.5 Harbour Road", c.getString(3));
		assertTrue(c.getString(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		c.close();
	}

	@Test
	public void job3TapMarkerShowsAddressThenSharesAndClears() throws Exception {
		start();
		fix(31.2, 121.5);
		a.findViewById(R.id.button2).performClick();
		await(() -> count("device = 5 and state = 1") == 1);
		tap((Marker) a.pointOverlay);
		assertEquals("31.2,121.5 Harbour Road", message(dialog()));
		// The negative button shares. The chooser wraps a SEND intent whose text ends with the
		// address and a Baidu marker link, with the title URL-encoded (comma as %2C, spaces as
		// %20).
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("31.2,121.5 Harbour Road -- "
				+ "http://api.map.baidu.com/marker?location=31.2,121.5&title=31.2%2C121.5%20Harbour%20Road"
				+ "&content=iHere&output=html"));

		tap((Marker) a.pointOverlay);
		// The positive button clears: no row keeps state 1 and the marker is hidden.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count("state = 1"));
		assertFalse(a.pointOverlay.isVisible());
	}

	@Test
	public void job4ConnectTagFromRightPopupShowsCountBatteryAndWarnsOnDisconnect() {
		// The row names slot 0 "Keys", which the right-hand popup shows as the tag A label.
		exec("insert into tb_device (device, address, name, state) values (0, ?, 'Keys', 1)", MAC);
		start();
		assertEquals("Keys", ((TextView) popup(R.id.state2).getContentView().findViewById(R.id.right_device_a)).getText().toString());
		assertFalse(popup(R.id.state2).isShowing()); // the second tap closes it
		BluetoothGatt gatt = connectA(60);
		// connectSum counts connected tags, here 1, and the state view becomes visible.
		assertEquals("1", a.connectSum.getText().toString());
		assertEquals(View.VISIBLE, a.state.getVisibility());
		assertEquals(app.getString(R.string.connect_a_success), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[] { (byte) 0xd6, 0x55 }, shadowOf(gatt).getLatestWrittenBytes());
		ImageView battery = (ImageView) popup(R.id.poplist).getContentView().findViewById(R.id.pic_battery);
		assertEquals(R.drawable.battery_2_3, shadowOf(battery.getDrawable()).getCreatedFromResId());

		// Takes the activity through stop and restart, as when History is opened and left, before
		// the tag drops.
		controller.pause().stop().restart().start().resume(); // to History and back
		int dialogs = ShadowDialog.getShownDialogs().size();
		tag().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		// Exactly one more dialog means the disconnect is handled once even after the restart.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // handled once
		assertEquals("0", a.connectSum.getText().toString());
		assertEquals(View.VISIBLE, a.state2.getVisibility());
		assertEquals(app.getString(R.string.map_disconnected_a), message(dialog()));
		assertTrue(played(R.raw.remind));
	}

	@Test
	public void job5TagButtonMarksThePhonesSpotOrRingsThePhone() throws Exception {
		exec("insert into tb_device (device, address, name, state) values (0, ?, 'Keys', 1)", MAC);
		start();
		fix(31.2, 121.5);
		BluetoothGatt gatt = connectA(90);

		// A point frame marks the phone's current spot as tag 0's mark, writes {0,0x80,0,0,0} to
		// the tag, posts one notification and stores the geocoded row.
		frame(gatt, (byte) 0, (byte) 0, (byte) 2, (byte) 0, (byte) 0);
		Marker m = (Marker) a.pointOverlay0;
		assertEquals("0", m.getTitle());
		assertEquals(31.2, m.getPosition().latitude, 1e-9);
		assertTrue(played(R.raw.marker));
		assertArrayEquals(new byte[] { 0, (byte) 0x80, 0, 0, 0 }, shadowOf(gatt).getLatestWrittenBytes());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		await(() -> count("device = 0 and state = 1 and address = '31.2,121.5 Harbour Road'") == 1);

		frame(gatt, (byte) 0, (byte) 0, (byte) 5, (byte) 0, (byte) 0x80);
		assertEquals(app.getString(R.string.map_imhere_a), message(dialog()));
		assertTrue(played(R.raw.remind));
	}

	@Test
	public void job6FindSendsTheCommandToConnectedTagsButNotWhenSilenced() {
		exec("insert into tb_device (device, address, name, state) values (0, ?, 'Keys', 1)", MAC);
		start();
		BluetoothGatt gatt = connectA(90);
		a.findViewById(R.id.button3).performClick();
		// Item 0 of the find dialog is tag A, and finding it writes {0,4}; item 1 is tag B, which
		// is not connected, so only a toast appears.
		shadowOf(dialog()).clickOnItem(0); // Tag A
		assertArrayEquals(new byte[] { 0, 4 }, shadowOf(gatt).getLatestWrittenBytes());
		a.findViewById(R.id.button3).performClick();
		shadowOf(dialog()).clickOnItem(1); // Tag B, not connected
		assertEquals(app.getString(R.string.no_device_b_connected), ShadowToast.getTextOfLatestToast());

		// Row 0 of the tag list toggles silence; once enable is false, find is refused with a
		// toast.
		tagRows(popup(R.id.poplist)).performItemClick(null, 0, 0); // silence Tag A
		assertFalse(a.enable);
		a.findViewById(R.id.button3).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(app.getString(R.string.map_disenable_a), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job7SilenceTrackAndHistoryFromTheTagPopup() {
		// Device 0 has two stored marks (one cleared, one current) and device 1 has one; only
		// device 0's appear in its track and history.
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.1, 121.4, 'Pier 1', '2016-05-01 10:00:00', 0, 0)");
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.15, 121.45, 'Pier 2', '2016-05-02 10:00:00', 1, 0)");
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (30.0, 120.0, 'Elsewhere', '2016-05-02 11:00:00', 1, 1)");
		start();
		fix(31.2, 121.5);
		PopupWindow popup = popup(R.id.poplist);
		ListView rows = tagRows(popup);
		rows.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.pic_enable).getVisibility());
		// The track joins device 0's two stored marks and then the current location: 31.1, 31.15,
		// 31.2.
		rows.performItemClick(null, 1, 0);
		List<com.baidu.mapapi.model.LatLng> route = ((Polyline) a.myOverlay).getPoints();
		assertEquals(3, route.size());
		assertEquals(31.15, route.get(1).latitude, 1e-9);
		assertEquals(31.2, route.get(2).latitude, 1e-9);

		// Row 3 starts HistoryActivity with the slot in extra "device"; its list shows the two
		// device-0 rows with Pier 2 first.
		rows.performItemClick(null, 3, 0);
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals(0, history.getIntExtra("device", -1));
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
		ListView list = h.findViewById(R.id.history_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Pier 2", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("address"));
	}

	@Test
	public void trackWithoutMarksStaysOffAndSixtyMinutesAreRefused() {
		start();
		fix(31.2, 121.5);
		PopupWindow popup = popup(R.id.poplist);
		ListView rows = tagRows(popup);
		// With no marks there is nothing to draw, so pressing Track twice leaves it off both times
		// rather than toggling it on and off.
		for (int i = 0; i < 2; i++) { // no marks: nothing to draw, so Track stays off
			rows.performItemClick(null, 1, 0);
			assertNull(a.myOverlay);
			assertNull(((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("check"));
			assertEquals(View.INVISIBLE, popup.getContentView().findViewById(R.id.pic_tracker).getVisibility());
		}
		rows.performItemClick(null, 2, 0);
		// Item 5 opens the custom time entry; the test expects 60 minutes and 0 seconds to be
		// rejected as a format error, leaving no timer set.
		shadowOf(dialog()).clickOnItem(5); // user defined
		((EditText) dialog().findViewById(R.id.ex_minute)).setText("60");
		((EditText) dialog().findViewById(R.id.ex_second)).setText("0");
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(app.getString(R.string.erro_format), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isAlarm);
	}

	@Test
	public void job7TimerRingsWhenTheTagsChronometerReachesIt() {
		exec("insert into tb_device (device, address, name, state) values (0, ?, 'Keys', 1)", MAC);
		start();
		fix(31.2, 121.5);
		BluetoothGatt gatt = connectA(90);
		tagRows(popup(R.id.poplist)).performItemClick(null, 2, 0);
		// Item 3 sets one hour.
		shadowOf(dialog()).clickOnItem(3); // "1:00:00"
		assertTrue(a.isAlarm);
		frame(gatt, (byte) 0, (byte) 0, (byte) 2, (byte) 0, (byte) 0); // the tag marks: the timer starts
		// Deep sleep moves elapsed time 3597 s without running the looper; idleFor 2 s brings it
		// to 3599 s, shown as 59:59, still short of the hour. One more second reaches 3600 s and
		// the time-out dialog with the alarm sound.
		ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(3597)); // the phone sleeps in a pocket
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("59:59", a.mChronometer.getText().toString());
		assertNotEquals(app.getString(R.string.time_out_a), message(dialog()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.time_out_a), message(dialog()));
		assertTrue(played(R.raw.alarm));
	}

	@Test
	public void job7BindingAndAboutFromThePopup() {
		start();
		// Opening and closing both menus first checks that binding still works after the popups
		// have been shown once.
		popup(R.id.state2).dismiss(); // both menus were open once before the binding
		popup(R.id.poplist).dismiss();
		popup(R.id.poplist).getContentView().findViewById(R.id.pop_binding).performClick();
		Intent binding = shadowOf(a).getNextStartedActivity();
		ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, binding).setup();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter.getRemoteDevice("C0:11:22:33:44:66")).setName("Wallet");
		// Delivers a scan result for the second device to the setting screen's single LE scan
		// callback; the row is then bound as tag B through dialog item 1.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("C0:11:22:33:44:66"), -60, null);
		idle();
		ListView found = sc.get().findViewById(R.id.setting_list);
		found.performItemClick(null, 0, 0);
		shadowOf(dialog()).clickOnItem(1); // Tag B
		sc.pause().stop().destroy();

		// Pausing and resuming lets the map screen reread the bindings, so slot B shows "Wallet"
		// and clicking it opens one GATT to that device.
		controller.pause().resume();
		TextView b = (TextView) popup(R.id.state2).getContentView().findViewById(R.id.right_device_b);
		assertEquals("Wallet", b.getText().toString());
		b.performClick();
		assertEquals(1, shadowOf(adapter.getRemoteDevice("C0:11:22:33:44:66")).getBluetoothGatts().size());

		PopupWindow menu = popup(R.id.poplist);
		assertEquals("Wallet", ((TextView) menu.getContentView().findViewById(R.id.pop_name1)).getText().toString());
		menu.getContentView().findViewById(R.id.pop_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("iHere", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void job8BackAsksToUseHomeAndLeavingSavesTheZoom() {
		start();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.Try_to_check_Home_when_you_want_exit), message(dialog()));
		// After two leaves, tb_zoom holds exactly one row, and the test expects zoom 18 in it.
		a.mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.7f));
		controller.pause().stop().destroy();
		start();
		controller.pause().stop().destroy();
		Cursor c = query("select _id, zoom from tb_zoom");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(18, c.getInt(1));
		c.close();
	}

	@Test
	public void allFindChecksTagAIsConnectedInsteadOfConnectingIt() {
		exec("insert into tb_device (device, address, name, state) values (0, ?, 'Keys', 1)", MAC);
		start();
		a.findViewById(R.id.button3).performClick();
		// Item 4 is All. No GATT is opened to tag A; instead a not-connected toast appears for
		// each slot, A and D included.
		shadowOf(dialog()).clickOnItem(4); // All
		assertTrue(tag().getBluetoothGatts().isEmpty());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.no_device_a_connected)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.no_device_d_connected)));
	}

	@Test
	public void markedSpotsComeBackAtStartAndClearingOneKeepsTheOthers() {
		// Current marks of two tags come back as pointOverlay0 and pointOverlay1 at start;
		// clearing tag 0's mark leaves tag 1's row and marker as they were.
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.2, 121.5, 'Pier 1', '2016-05-01 10:00:00', 1, 0)");
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.21, 121.51, 'Pier 2', '2016-05-01 10:00:00', 1, 1)");
		start();
		assertEquals("1", ((Marker) a.pointOverlay1).getTitle());
		tap((Marker) a.pointOverlay0);
		assertEquals("Pier 1", message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count("device = 0 and state = 1"));
		assertEquals(1, count("device = 1 and state = 1"));
		assertFalse(a.pointOverlay0.isVisible());
		assertTrue(a.pointOverlay1.isVisible());
	}

	@Test
	public void spotWithoutAddressIsMarkedButNotRecorded() throws Exception {
		// With no address from the lookup, the marker still appears. The 300 ms real sleep gives
		// the lookup time to end, and no device-5 row is written.
		Places.street = null;
		start();
		fix(31.2, 121.5);
		a.findViewById(R.id.button2).performClick();
		Thread.sleep(300);
		idle();
		assertNotNull(a.pointOverlay);
		assertEquals(0, count("device = 5"));
	}

	@Test
	public void aNewSpotKeepsTheOtherTagsCurrentMarks() throws Exception {
		// The new spot adds a second device-5 row, and only the new address has state 1 with it;
		// tag 0's current mark keeps state 1.
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.1, 121.4, 'Pier 1', '2016-05-01 10:00:00', 1, 0)");
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.15, 121.45, 'Old spot', '2016-05-01 11:00:00', 1, 5)");
		start();
		fix(31.2, 121.5);
		a.findViewById(R.id.button2).performClick();
		await(() -> count("device = 5") == 2);
		assertEquals(1, count("device = 5 and state = 1 and address = '31.2,121.5 Harbour Road'"));
		assertEquals(1, count("device = 0 and state = 1"));
	}

	@Test
	public void beforeAnyFixMarksAreRefusedAndTrackDrawsTheStoredOnes() {
		exec("insert into tb_device (device, address, name, state) values (0, ?, 'Keys', 1)", MAC);
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.1, 121.4, 'Pier 1', '2016-05-01 10:00:00', 0, 0)");
		exec("insert into tb_marker (latitude,longitude,address,time,state,device) values (31.15, 121.45, 'Pier 2', '2016-05-02 10:00:00', 0, 0)");
		start();
		// With no location yet, neither the mark button nor the tag's point frame places a marker.
		// Track then draws just the two stored points, with no current location appended.
		a.findViewById(R.id.button2).performClick();
		assertNull(a.pointOverlay);
		BluetoothGatt gatt = connectA(90);
		frame(gatt, (byte) 0, (byte) 0, (byte) 2, (byte) 0, (byte) 0);
		assertNull(a.pointOverlay0);
		tagRows(popup(R.id.poplist)).performItemClick(null, 1, 0);
		assertEquals(2, ((Polyline) a.myOverlay).getPoints().size());
	}

	/** Timer i (0-3 = tag A-D) reaches the time set for it. */
	void ring(int i) {
		// Slot 0's fields have no suffix and slots 1 to 3 end in their digit; ring(2) uses
		// mChronometer2, isAlarm2, settime2 and listchronometer2.
		String n = i == 0 ? "" : String.valueOf(i);
		MyChronometer clock = ReflectionHelpers.getField(a, "mChronometer" + n);
		ReflectionHelpers.setField(a, "isAlarm" + n, true);
		// Setting the alarm time to the clock's current text makes the next tick match it, so one
		// direct call to the tick listener rings.
		ReflectionHelpers.setField(a, "settime" + n, clock.getText().toString());
		ReflectionHelpers.<MyChronometer.OnChronometerTickListener>getField(a, "listchronometer" + n).onChronometerTick(clock);
	}

	@Test
	public void eachTimerAlarmStopsItsOwnSoundAndGivesBackScreenAndKeyguard() {
		start();
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		Sounds sounds = Shadow.extract(ReflectionHelpers.getField(a, "sp"));
		List<PowerManager.WakeLock> locks = new ArrayList<PowerManager.WakeLock>();
		// The wake lock is taken right after each ring, so the list holds one lock per timer.
		for (int i = 0; i < 4; i++) { // all four ring before any dialog is acknowledged
			ring(i);
			locks.add(ShadowPowerManager.getLatestWakeLock());
		}
		assertEquals(4, sounds.looping.size());
		// Pressing the negative button on every shown dialog must stop all four loops, release
		// every lock and re-enable the keyguard.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		idle();
		assertTrue(sounds.looping.isEmpty());
		for (PowerManager.WakeLock lock : locks) {
			assertFalse(lock.isHeld());
		}
		assertTrue(shadowOf(km.newKeyguardLock("test")).isEnabled());

		// A fresh alarm disables the keyguard; destroying the activity before it is acknowledged
		// must release the lock, re-enable the keyguard and end the loop.
		ring(0); // rings again, and the screen is closed before it is acknowledged
		assertFalse(shadowOf(km.newKeyguardLock("test")).isEnabled());
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(km.newKeyguardLock("test")).isEnabled());
		assertTrue(sounds.looping.isEmpty());
	}

	@Test
	public void headingTurnsTheDotFromTheStartAndLeavingEndsHeadingAndFixes() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The sensors are added before start so the listener registered at start receives events
		// straight away.
		shadowOf(sm).addSensor(gravity);
		shadowOf(sm).addSensor(field);
		start();
		double r = Math.toRadians(30);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] { 0, 0, 9.8f }).build());
		// Same field shape as job1, turned by 30 degrees, so the expected heading is about 30.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(field,
				new float[] { (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40 }).build());
		assertEquals(30, a.mXDirection, 1);
		SensorEventListener first = ReflectionHelpers.getField(a, "myOrientationListener");
		a.findViewById(R.id.compass).performClick();
		// The compass button swaps in a new listener and unregisters the first, and destroy
		// removes the second and all location listeners.
		assertFalse(shadowOf(sm).hasListener(first)); // the compass mode's own listener replaces it
		SensorEventListener second = ReflectionHelpers.getField(a, "myOrientationListener");
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sm).hasListener(second));
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}
}
