/*
 * Exercises the quiet-area screens end to end: the list screen with its mode switch, the map
 * editor for new and stored areas, and the screen that shows one stored area. Rows are inserted
 * through HibernationAreaDao, the activities are built with Robolectric, and private fields such
 * as the overlay's circle and handle are read by reflection to check the map. Address lookups go
 * through FetchAddressIntentService with the shared AddressBook shadow answering every Geocoder,
 * and runAddressLookups runs those started services by hand. Because the database lasts the whole
 * run, each test uses its own device id.
 */
package com.ns.hibernation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ns.services.FetchAddressIntentService;
import com.ns.services.FetchAddressIntentServiceTest.AddressBook;
import com.quavevan.ihere.MyApplication;
import com.quavevan.ihere.R;
import com.talreza.dao.HibernationAreaDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.dao.UserDao;
import com.talreza.model.AlarmSetting;
import com.talreza.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Quiet areas: the mode and list screen, adding on the map, showing and editing a stored area.
 * The DAOs keep one database for the whole run, so each test works on its own device id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressBook.class)
public class HibernationAreaTest {
	/**
	 * Rows are stored and read back under the current user, so inserts and queries match.
	 */
	private final int uid = UserDao.getInstance().getCurrentUser().id;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the address lookups the screen asked for, as the system runs the started service. */
	private static void runAddressLookups() {
		Intent i;
		// Drains every started service, running only the address lookups; handleIntent runs the
		// lookup on this thread, and the following idle delivers the result to the screen.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (FetchAddressIntentService.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildIntentService(FetchAddressIntentService.class, i).create().handleIntent();
			}
		}
		idle();
	}

	private static Object overlay(AddHibernationAreaActivity a) {
		// First area overlay kept in the activity's private areas list; the tests draw a single
		// area, so index 0 is it.
		return ((List<?>) ReflectionHelpers.getField(a, "areas")).get(0);
	}

	private int storeArea(int deviceId, int radius) {
		// The constructor takes longitude before latitude, so the stored centre is 48.8584,
		// 2.2945, as the shown-area test confirms; the last two strings are the location info and
		// the name.
		return (int) HibernationAreaDao.getInstance().insert(
				new DeviceInfo(0, uid, deviceId, "2.2945", "48.8584", radius, "Champ de Mars", "Tower"));
	}

	private static void assertAt(LatLng p, double lat, double lng) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void modeSavedOnLeavingAndListOpensScreens() {
		int id = storeArea(33, 50);
		// The list screen reads its device from the "device id" extra with a space, while the
		// editors read "device_id".
		HibernationAreaActivity a = Robolectric.buildActivity(HibernationAreaActivity.class,
				new Intent().putExtra("device id", 33)).setup().get();
		View area = a.findViewById(R.id.activity_hibernation_area_layout_area);
		assertEquals(View.GONE, area.getVisibility());

		a.findViewById(R.id.activity_hibernation_area_layout_switch).performClick();
		// Picking the third mode shows the area part of the screen with its outside-areas caption.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(View.VISIBLE, area.getVisibility());
		assertEquals("Remind only outside quiet areas", text(a, R.id.activity_hibernation_area_tv_toggle));

		ListView list = (ListView) a.findViewById(R.id.activity_hibernation_area_list);
		shadowOf(list).populateItems();
		assertEquals("Tower", text(list.getChildAt(0), R.id.listitem_hibernation_area_name));
		assertEquals("Champ de Mars", text(list.getChildAt(0), R.id.listitem_hibernation_area_location_info));
		shadowOf(list).performItemClick(0);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowHibernationAreaActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(id, show.getIntExtra("id", 0));
		a.findViewById(R.id.activity_hibernation_area_layout_add).performClick();
		// The add row opens the editor with id -1, which it treats as a new area.
		assertEquals(-1, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));

		// Leaving the screen is what saves the mode: mode 2, areas enabled, and the app-wide
		// reminder mode follows.
		a.clickBack(null);
		AlarmSetting s = HibernationSettingDao.getInstance().queryByUserAndDevice(uid, 33);
		assertEquals(2, s.getAreaMode());
		assertEquals(1, s.getAreaEnabled());
		assertEquals(2, MyApplication.reminderMode);
	}

	/** The phone's last known position: the Eiffel Tower. */
	private static void knownFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		// Fresh timestamp on the fix that becomes the last known GPS location.
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void newAreaStartsAtFixTakesRadiusAndPlaceAndSaves() {
		knownFix();
		AddressBook.addresses.clear();
		AddressBook.addresses.add(AddressBook.address(48.8584, 2.2945, "Champ de Mars", "Paris"));

		AddHibernationAreaActivity a = Robolectric.buildActivity(AddHibernationAreaActivity.class,
				new Intent().putExtra("id", -1).putExtra("device_id", 32)).setup().get();
		idle();
		Circle circle = ReflectionHelpers.getField(overlay(a), "circle");
		assertAt(circle.getCenter(), 48.8584, 2.2945);
		// A new area starts at the phone's fix with the 30 m minimum radius.
		assertEquals(30, circle.getRadius(), 0);
		runAddressLookups();
		DeviceInfo info = ReflectionHelpers.getField(a, "areaInfo");
		// The reverse lookup joins the address lines with "\n" into the location info.
		assertEquals("Champ de Mars\nParis", info.getLocationInfo());

		((SeekBar) a.findViewById(R.id.activity_add_hibernation_area_seek_bar)).setProgress(70);
		// Radius is progress plus 30 m: progress 70 gives 100 m, and the label follows.
		assertEquals(100, circle.getRadius(), 0);
		assertEquals("Radius: 100 m", text(a, R.id.activity_add_hibernation_area_tv_radius));

		AddressBook.addresses.set(0, AddressBook.address(48.8606, 2.3376, "Louvre"));
		// The autocomplete fragment's view is the search box; a search action geocodes the text
		// and moves the circle to the first result.
		EditText search = (EditText) a.getFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
		search.setText("Louvre");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertAt(circle.getCenter(), 48.8606, 2.3376);

		a.clickNext(null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The name dialog opens with the place found by the search as its title, and the chosen
		// name is what gets saved.
		assertEquals("Louvre", text(d.getWindow().getDecorView(), R.id.dlg_edit_title));
		((EditText) d.findViewById(R.id.dlg_edit_name)).setText("Museum");
		d.findViewById(R.id.dlg_edit_complete).performClick();
		List<DeviceInfo> rows = HibernationAreaDao.getInstance().queryByUserAndDevice(uid, 32);
		assertEquals(1, rows.size());
		assertEquals("Museum", rows.get(0).getName());
		assertEquals("Louvre", rows.get(0).getLocationInfo());
		assertEquals(100, rows.get(0).getRadius());
		// Coordinates are stored as strings, latitude and longitude separately.
		assertEquals("48.8606", rows.get(0).getCenterLatitude());
		assertEquals("2.3376", rows.get(0).getCenterLongitude());
	}

	@Test
	public void shownAreaOpensEditorThatUpdatesSameRow() {
		int id = storeArea(34, 120);
		ShowHibernationAreaActivity show = Robolectric.buildActivity(ShowHibernationAreaActivity.class,
				new Intent().putExtra("id", id).putExtra("device_id", 34)).setup().get();
		idle();
		assertEquals("Tower", text(show, R.id.activity_add_hibernation_area_tv_title));
		Circle shown = ReflectionHelpers.getField(show, "circle");
		assertEquals(120, shown.getRadius(), 0);
		assertAt(shown.getCenter(), 48.8584, 2.2945);
		assertAt(((Marker) ReflectionHelpers.getField(show, "marker")).getPosition(), 48.8584, 2.2945);

		show.clickNext(null);
		Intent edit = shadowOf(show).getNextStartedActivity();
		AddHibernationAreaActivity a = Robolectric.buildActivity(AddHibernationAreaActivity.class, edit).setup().get();
		idle();
		SeekBar bar = (SeekBar) a.findViewById(R.id.activity_add_hibernation_area_seek_bar);
		// Stored radius 120 m opens as progress 90, by the same plus-30 rule; progress 270 gives
		// 300 m.
		assertEquals(90, bar.getProgress());
		bar.setProgress(270);
		assertEquals("Radius: 300 m", text(a, R.id.activity_add_hibernation_area_tv_radius));

		a.clickNext(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_edit_complete).performClick();
		List<DeviceInfo> rows = HibernationAreaDao.getInstance().queryByUserAndDevice(uid, 34);
		assertEquals(1, rows.size());
		// Saving an edit keeps the row id and the name, so it updates instead of inserting.
		assertEquals(id, rows.get(0).getId());
		assertEquals("Tower", rows.get(0).getName());
		assertEquals(300, rows.get(0).getRadius());
	}

	@Test
	public void radiusHandleDraggedPastLimitsSnapsTo300And30() {
		int id = storeArea(35, 100);
		AddHibernationAreaActivity a = Robolectric.buildActivity(AddHibernationAreaActivity.class,
				new Intent().putExtra("id", id).putExtra("device_id", 35)).setup().get();
		idle();
		Object overlay = overlay(a);
		Circle circle = ReflectionHelpers.getField(overlay, "circle");
		Marker handle = ReflectionHelpers.getField(overlay, "radiusMarker");
		SeekBar bar = (SeekBar) a.findViewById(R.id.activity_add_hibernation_area_seek_bar);

		a.onMarkerDragStart(handle);
		// 0.01 degrees of longitude at about 48.86 degrees latitude is roughly 111 km × 0.01 × cos
		// 48.86° ≈ 730 m, past the 300 m maximum, so the radius snaps to 300 and the bar to 270.
		handle.setPosition(new LatLng(48.8584, 2.2945 + 0.01)); // about 730 m east
		a.onMarkerDrag(handle);
		a.onMarkerDragEnd(handle);
		assertEquals(300, circle.getRadius(), 0);
		assertEquals(270, bar.getProgress());

		a.onMarkerDragStart(handle);
		// About 7 m is under the 30 m minimum, so the radius snaps to 30 and the bar to 0; no drag
		// event is sent here, only the end.
		handle.setPosition(new LatLng(48.8584, 2.2945 + 0.0001)); // about 7 m east
		a.onMarkerDragEnd(handle);
		assertEquals(30, circle.getRadius(), 0);
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void listEmptiesWhenAreasAreGoneOnReturn() {
		storeArea(37, 50);
		ActivityController<HibernationAreaActivity> c = Robolectric.buildActivity(HibernationAreaActivity.class,
				new Intent().putExtra("device id", 37)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.activity_hibernation_area_list);
		assertEquals(1, list.getCount());
		// Rows are removed straight through the DAO's private database so the screen is not told;
		// resuming must reload and empty the list.
		SQLiteDatabase db = ReflectionHelpers.getField(HibernationAreaDao.getInstance(), "database");
		db.delete("HIBERNATION_AREA", "DEVICE_ID = 37", null);
		c.pause().resume();
		assertEquals(0, list.getCount());
	}

	@Test
	public void newAreaStartsAtFixWhenTheClientConnectsBeforeTheMap() {
		knownFix();
		AddHibernationAreaActivity a = Robolectric.buildActivity(AddHibernationAreaActivity.class,
				new Intent().putExtra("id", -1).putExtra("device_id", 38)).create().get();
		a.onConnected(null); // the map is not ready yet
		idle();
		Circle circle = ReflectionHelpers.getField(overlay(a), "circle");
		assertAt(circle.getCenter(), 48.8584, 2.2945);
	}
}
