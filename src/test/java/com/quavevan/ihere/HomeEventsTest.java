/*
 * Exercises the home screen's map and its reactions to tag events by supplying what the system and
 * the BLE service would deliver. Location fixes go through the LocationManager shadow, and
 * broadcasts carry address, service, characteristic and data extras. Setup and screen helpers come
 * from MainActivityTest, so both classes share its static controller, cleared device cache and
 * paused frames. Several checks read private fields by reflection and poll for work done on other
 * threads, such as stored fixes, marks and log files. Static flags in MyApplication and
 * SoundPlayer outlive a test, so setUp and tearDown reset them.
 */
package com.quavevan.ihere;

import static com.quavevan.ihere.MainActivityTest.MAC;
import static com.quavevan.ihere.MainActivityTest.idle;
import static com.quavevan.ihere.MainActivityTest.latestDialog;
import static com.quavevan.ihere.MainActivityTest.launch;
import static com.quavevan.ihere.MainActivityTest.message;
import static com.quavevan.ihere.MainActivityTest.tag;
import static com.quavevan.ihere.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.nineoldandroids.animation.ValueAnimator;
import com.ns.bottom.HomeHeaderFragment;
import com.talreza.bell.SoundPlayer;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.HibernationDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.dao.LocationDao;
import com.talreza.dao.MarkerDao;
import com.talreza.dao.UserDao;
import com.talreza.generalutil.CommonUtil;
import com.talreza.generalutil.StorageUtil;
import com.talreza.model.AlarmSetting;
import com.talreza.model.BleDevice;
import com.talreza.model.HibernationSchedule;
import com.talreza.model.MapMarker;
import com.talreza.model.TrackPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Home screen: map (job 5), tag events from gattReceiver (job 6) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeEventsTest {
	/**
	 * READ is the full action of a characteristic read; LE is the prefix that the other service
	 * actions are built on.
	 */
	static final String READ = "com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ", LE = "com.ns.bluetooth.le.";

	@Before
	public void setUp() throws Exception {
		// The playing flag is static, so a sound left running by an earlier test would otherwise
		// carry over.
		MainActivityTest.prepare();
		SoundPlayer.playing = false;
	}

	@After
	public void tearDown() {
		// Tests switch the disconnect reminder on through this static field; resetting it to 0
		// keeps later tests free of disconnect warnings.
		MyApplication.reminderMode = 0;
		SoundPlayer.playing = false;
	}

	static int uid() {
		return UserDao.getInstance().getCurrentUser().id;
	}

	/** A network fix, relayed by the fused-location stand-in. */
	static void fix(double lat, double lon) {
		// Stamped with the current time so it reads as a fresh fix; idle(50) then lets the
		// listeners on the main looper take it.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		idle(50);
	}

	/** A broadcast as BluetoothLeService sends it. */
	static void send(String action, String mac, String service, String chr, byte... data) {
		// Broadcasts reach receivers through the main looper, so idle(50) runs the handlers before
		// the caller checks anything. Connection events pass null service and characteristic
		// extras as they are.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("extra_address", mac)
				.putExtra("extra_uuid_service", service).putExtra("extra_uuid_characteristic", chr).putExtra("extra_data", data));
		idle(50);
	}

	/** The tag's key frame from 0xffac: decodeFrame gives command. */
	static void frame(int command) {
		// The command goes into the third byte, doubled: frame(2) sends 0, 0, 4, 0, 0.
		send(READ, MAC, "0000ffa0-0000-1000-8000-00805f9b34fb", "0000ffac-0000-1000-8000-00805f9b34fb",
				(byte) 0, (byte) 0, (byte) (command * 2), (byte) 0, (byte) 0);
	}

	/**
	 * Up to 200 rounds of a 25 ms real sleep for other threads plus 25 ms of looper time for
	 * posted work. That is about 5 s in all before the final assertion fails.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle(25);
		}
		assertTrue(done.getAsBoolean());
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the object's own runtime class, so name must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	static Map<String, MainActivity.MarkerInfo> markers(MainActivity a) throws Exception {
		return (Map<String, MainActivity.MarkerInfo>) field(a, "markers");
	}

	/** The stored TrackPoint of mac is at lat: the recording thread has finished. */
	static boolean trackAt(String mac, double lat) {
		// Only the first stored point is compared, and a null list counts as not yet recorded.
		List<TrackPoint> l = LocationDao.getInstance().queryByUserAndMac(uid(), mac);
		return l != null && l.get(0).getLatitude() == lat;
	}

	static String notificationText(MainActivity a, int id) {
		// Reads the body text of the notification posted under id from the NotificationManager
		// shadow.
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void markButtonAndTagKeyMarkPositionsAndMarkerClickShowsTheClickedMarker() throws Exception {
		// Connection state 3 is connected, and the fix at 22.6 must move the camera there.
		tag(MAC, "Keys", null, 3);
		MainActivity a = launch();
		fix(22.6, 114.2);
		GoogleMap map = (GoogleMap) field(a, "googleMap");
		assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
		// The location button marks the phone's own position and posts notification 100.
		a.findViewById(R.id.activity_main_tv_location).performClick();
		assertEquals("Your position was marked", notificationText(a, 100));
		SoundPlayer.playing = false;
		frame(1); // the tag's key marks the position for the tag
		// Waits for the phone's mark stored under LOC_MARKER, the tag's track point and the tag's
		// marker list, all written off the main thread.
		waitFor(() -> trackAt("LOC_MARKER", 22.6) && trackAt(MAC, 22.6)
				&& MarkerDao.getInstance().listByUserAndAddress(uid(), MAC) != null); // fixes and marks are stored
		boolean stored = false;
		for (MapMarker m : MarkerDao.getInstance().listByUserAndAddress(uid(), MAC)) {
			stored |= m.getLatitude() == 22.6;
		}
		assertTrue(stored);
		// There is one marker for the phone and one for the tag, both at the fix's longitude.
		assertEquals(2, markers(a).size());
		MainActivity.MarkerInfo last = null;
		for (MainActivity.MarkerInfo info : markers(a).values()) {
			assertEquals(114.2, info.marker.getPosition().longitude, 1e-9);
			// Each entry gets its own text so the dialog shows which marker was taken. The last
			// entry is the one clicked, which shows the listener finds the clicked marker rather
			// than the first.
			info.locationText = "at " + info.address;
			last = info; // not the first entry
		}
		// The map's click listener is fetched from a private field and called directly; true means
		// the click was handled.
		assertTrue(((GoogleMap.OnMarkerClickListener) field(map, "markerClickListener")).onMarkerClick(last.marker));
		assertEquals("at " + last.address, message(latestDialog()));
		// Clear hides only the clicked marker, and every other marker stays visible.
		MainActivityTest.answer(AlertDialog.BUTTON_POSITIVE); // Clear
		for (MainActivity.MarkerInfo info : markers(a).values()) {
			assertEquals(info != last, info.marker.isVisible());
		}
	}

	@Test
	public void shareSendsTheMapSnapshotWithTheAddress() throws Exception {
		MainActivity a = launch();
		fix(22.7, 114.3);
		// Sharing finishes off the main thread, so the test waits for the started activity, which
		// wraps the SEND intent in EXTRA_INTENT.
		a.findViewById(R.id.activity_main_tv_share).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The attached snapshot file must exist and hold data.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT)); // Robolectric's geocoder finds no address
	}

	@Test
	public void mapButtonsTrackingRouteAndStartMoveTheMap() throws Exception {
		tag(MAC, "Keys", null, 3);
		MainActivity a = launch();
		fix(22.8, 114.4);
		GoogleMap map = (GoogleMap) field(a, "googleMap");
		// The map-type button toggles between 2 and 1, the GoogleMap satellite and normal types,
		// and the compass button tilts the camera to 30 degrees.
		a.findViewById(R.id.activity_main_tv_mapType).performClick();
		assertEquals(2, map.getMapType());
		a.findViewById(R.id.activity_main_tv_mapType).performClick();
		assertEquals(1, map.getMapType());
		a.findViewById(R.id.activity_main_tv_compass).performClick();
		assertEquals(30f, map.getCameraPosition().tilt, 0);
		MapMarker mark = new MapMarker(); // an active mark of the tag's route
		mark.setDeviceMacAddress(MAC);
		mark.setLatitude(22.0);
		mark.setState(1);
		// An active mark (state 1) is stored, so switching tracking on and going to the map draws
		// a polyline for the tag.
		MarkerDao.getInstance().insert(mark);
		a.findViewById(R.id.content_main_bottom_layout_tracking).performClick();
		a.findViewById(R.id.content_main_top_img_drawerToggle).performClick(); // to the map
		assertTrue(((Map<?, ?>) field(a, "polylines")).containsKey(MAC));
		// A stored track point for the tag: opening the home screen again with the tag's MAC must
		// move the camera to it.
		LocationDao.getInstance().save(new TrackPoint(MAC, 10.5, 20.5, System.currentTimeMillis(), "x"));
		MainActivity.start(a, MAC);
		// newIntent delivers the start request to the running activity through the shared
		// controller instead of building a new one.
		MainActivityTest.controller.newIntent(shadowOf(a).getNextStartedActivity());
		assertEquals(10.5, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(20.5, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(22.8, ((Location) field(a, "lastLocation")).getLatitude(), 1e-9); // still the phone's fix
	}

	@Test
	public void tagLookingForPhoneAlertsAndBatteryAndFirmwareReadsAreStored() throws Exception {
		// keys is the object the cache handed out, so battery reads can be seen on it directly.
		BleDevice keys = tag(MAC, "Keys", null, 3);
		MainActivity a = launch();
		// Command 2 raises a dialog and notification 200, both naming the tag by its alias.
		frame(2); // the tag is looking for the phone
		assertEquals("Keys", message(latestDialog()));
		assertEquals("Keys", notificationText(a, 200));
		// The Battery Level characteristic of the standard Battery Service is one byte: 8 percent
		// shows in the panel, in red at this level.
		send(READ, MAC, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", (byte) 8);
		assertEquals(8, keys.getBattery());
		assertEquals("Battery: 8%", text(a.findViewById(R.id.content_main_bottom_tv_battery)));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.content_main_bottom_tv_battery)).getCurrentTextColor());
		// Firmware arrives as the text bytes of a Device Information read and is stored in the
		// tag's row.
		send(READ, MAC, "0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb", "V4.6.1".getBytes());
		assertEquals("V4.6.1", BleDeviceDao.getInstance().queryByUserAndMac(uid(), MAC).getFirmwareVersion());
		assertTrue(keys.isBellMuted());
	}

	static boolean disconnectWarns(MainActivity a, String repeat) throws Exception {
		// Removes every schedule of device 0, then, unless repeat is null, adds one spanning the
		// whole day on the days marked 1 in repeat.
		HibernationDao schedules = HibernationDao.getInstance();
		List<HibernationSchedule> old = schedules.getByUserAndDevice(uid(), 0);
		for (int i = 0; old != null && i < old.size(); i++) {
			schedules.deleteById(old.get(i).getId());
		}
		if (repeat != null) {
			schedules.insert(new HibernationSchedule(0, "day", "00:00", "23:59", repeat));
		}
		// The drop follows a services-discovered event for the same tag. The result is whether the
		// stored disconnect dialog exists and is showing afterwards.
		send(LE + "ACTION_GATT_SERVICES_DISCOVERED", MAC, null, null);
		send(LE + "ACTION_GATT_DISCONNECTED", MAC, null, null);
		AlertDialog d = (AlertDialog) field(a, "disconnectDialog");
		return d != null && d.isShowing();
	}

	@Test
	public void unaskedDisconnectWarnsOnlyOutsideQuietHours() throws Exception {
		MyApplication.reminderMode = 1; // disconnect reminder on
		tag(MAC, "Keys", null, 3);
		MainActivity a = launch();
		HibernationSettingDao settings = HibernationSettingDao.getInstance();
		// Device 0's quiet-hours setting is created when missing, and its old switch is kept so
		// the finally block can restore it, since the database lasts the whole run.
		if (settings.queryByUserAndDevice(uid(), 0) == null) {
			settings.insert(new AlarmSetting(0, 0, 0));
		}
		AlarmSetting setting = settings.queryByUserAndDevice(uid(), 0);
		int wasOpen = setting.getTimeEnabled();
		char[] today = "0000000".toCharArray(), otherDays = "1111111".toCharArray();
		// Marks only today, or every day but today, in the seven-day mask: if getDayOfWeek() gives
		// 3, today is 0010000 and otherDays is 1101111.
		today[CommonUtil.getDayOfWeek() - 1] = '1';
		otherDays[CommonUtil.getDayOfWeek() - 1] = '0';
		try {
			setting.setTimeEnabled(1); // quiet hours on
			settings.update(setting);
			// Quiet hours covering today silence the warning; quiet hours covering only other days
			// let it show with the tag's alias.
			assertFalse(disconnectWarns(a, new String(today)));
			assertTrue(disconnectWarns(a, new String(otherDays)));
			assertEquals("Keys has lost its connection to the phone", message((AlertDialog) field(a, "disconnectDialog")));
		} finally {
			// A null repeat only deletes the schedules, before the setting is put back.
			disconnectWarns(a, null);
			setting.setTimeEnabled(wasOpen);
			settings.update(setting);
		}
	}

	@Test
	public void eventsOfTheOtherTagLeaveThePanelAloneAndTheWarningNamesTheTagThatDropped() throws Exception {
		MyApplication.reminderMode = 1; // disconnect reminder on
		tag(MAC, "Keys", null, 3);
		tag("C0:FF:EE:00:00:02", "Wallet", null, 3);
		MainActivity a = launch();
		// The tag the header shows is the selected one; other is whichever of the two is not.
		String selected = ((com.ns.bottom.HomeHeaderFragment) a.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_TOP"))
				.getSelectedDevice().getMacAddress();
		String other = MAC.equals(selected) ? "C0:FF:EE:00:00:02" : MAC;
		// A battery read from the unselected tag must not reach the panel.
		send(READ, other, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", (byte) 8);
		assertFalse(text(a.findViewById(R.id.content_main_bottom_tv_battery)).contains("8%"));
		// Each tag drops in turn, and the single dialog field must name that tag each time.
		for (String mac : new String[] { MAC, "C0:FF:EE:00:00:02" }) {
			send(LE + "ACTION_GATT_SERVICES_DISCOVERED", mac, null, null);
			send(LE + "ACTION_GATT_DISCONNECTED", mac, null, null);
			String name = MAC.equals(mac) ? "Keys" : "Wallet";
			assertEquals(name + " has lost its connection to the phone", message((AlertDialog) field(a, "disconnectDialog")));
		}
	}

	static void rssi(String mac, int value, int times) {
		for (int i = 0; i < times; i++) {
			// The value travels as one signed byte, so -60 and -95 arrive unchanged.
			send(LE + "ACTION_GATT_RSSI_READ", mac, null, null, (byte) value);
		}
	}

	@Test
	public void distanceAlarmNeedsFiveDropsIsSilentWhenFarAndItsLogListsOnlyRecordedSamples() throws Exception {
		// Bag has mode Far and Keys has mode Near; both start with five strong samples.
		tag("C0:FF:EE:00:00:0F", "Bag", "Far", 3);
		BleDevice near = tag(MAC, "Keys", "Near", 3);
		launch();
		rssi("C0:FF:EE:00:00:0F", -60, 5);
		// Six weak samples for the Far tag give no toast, and four for Keys are still one short of
		// the alarm.
		rssi("C0:FF:EE:00:00:0F", -95, 6);
		rssi(MAC, -60, 5);
		rssi(MAC, -95, 4);
		assertNull(ShadowToast.getLatestToast());
		near.rssiLog[0] = "-60"; // samples the service recorded for the log
		near.rssiLog[1] = "-95";
		near.rssiLogCount = 2;
		// The fifth weak sample in a row for the Near tag raises the far-away toast.
		rssi(MAC, -95, 1);
		assertEquals("Your tag is getting far away", ShadowToast.getTextOfLatestToast());
		// A third recorded sample comes after the alarm, and idle(6000) gives the log writer time
		// to finish.
		near.rssiLog[2] = "-96";
		near.rssiLogCount = 3;
		idle(6000);
		// Log files are picked by the expected name prefix, and the last one listed is read. It
		// must list only the recorded samples, with the marker after the first two and the closing
		// line after -96, and no null entries.
		File[] logs = StorageUtil.getLogDir().listFiles((dir, name) -> name.startsWith("自动记录-"));
		String log = new String(Files.readAllBytes(logs[logs.length - 1].toPath()), "UTF-8");
		assertTrue(log, log.contains("-60\r\n-95\r\n>>") && log.contains("-96\r\n记录3次"));
		assertFalse(log, log.contains("null"));
	}

	@Test
	public void soundPlayedOverAnotherRunsItsOwnTimeAndTheUsersVolumeComesBack() throws Exception {
		Thread.sleep(600); // watchers of earlier tests' sounds see playing false and end
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The user's system volume is set to 2 so that its return can be checked.
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
		SoundPlayer player = SoundPlayer.getInstance();
		// A 1000 ms sound, then a looping 3000 ms sound started over it.
		player.playSound(player.markerSoundId, 100, 0, 1000);
		player.playSound(player.foundSoundId, 100, -1, 3000);
		Thread.sleep(2000); // past the first sound's time
		// After 2 s the first sound's time is over, but the second still plays with the stream at
		// its maximum volume.
		assertTrue(SoundPlayer.playing);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		// Once the second sound ends, playing drops to false and the volume goes back to 2.
		waitFor(() -> !SoundPlayer.playing && audio.getStreamVolume(AudioManager.STREAM_SYSTEM) == 2);
	}

	@Test
	public void firstTagIsSelectedAtStartAndARebuiltPageStopsItsOldRing() throws Exception {
		tag(MAC, "Keys", null, 1); // connecting: its page spins a ring
		tag("C0:FF:EE:00:00:02", "Wallet", null, 3);
		MainActivity a = launch();
		// The first stored tag's page is selected at start.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.content_main_top_viewPager)).getCurrentItem());
		// Rebuilding the pages must leave the count of running animations unchanged, so the old
		// page's ring stops when its replacement starts.
		int running = ValueAnimator.getCurrentAnimationsCount();
		((HomeHeaderFragment) a.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_TOP")).refreshPages();
		idle(100);
		assertEquals(running, ValueAnimator.getCurrentAnimationsCount());
	}
}
