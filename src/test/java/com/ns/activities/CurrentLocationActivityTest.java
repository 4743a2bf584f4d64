/*
 * Robolectric tests for CurrentLocationActivity. Each test stores tags in BleDeviceDao and
 * TrackPoints in LocationDao, timed relative to a shared now. It then opens the activity and reads
 * the header time, the header address and the list rows. Rows are TrackPoints found by device MAC
 * and turned into text with DeviceListActivityTest's helpers. The tests cover which tags are
 * listed, the relative-time wording, taps that open MainActivity for a tag (also after a resume),
 * and a tag row when no phone point exists.
 */
package com.ns.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quavevan.ihere.MainActivity;
import com.quavevan.ihere.R;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.LocationDao;
import com.talreza.model.BleDevice;
import com.talreza.model.TrackPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Current locations: the phone's LOC_MARKER row and each active tag's last position. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationActivityTest {
    /**
     * One minute in milliseconds. All ages below are built from it.
     */
    static final long MIN = 60000L;
    ActivityController<CurrentLocationActivity> controller;
    ListView list;
    String mac;
    /**
     * Taken once per test so every age shares one reference point. The activity measures against
     * its own clock a little later, so the test ages stay clear of unit boundaries.
     */
    long now;

    @Before
    public void init() {
        // Drains main-looper work queued during application start before any DAO is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // Random low bytes keep this test's rows apart from rows that earlier tests left in the
        // shared DAOs. The D0 prefix also differs from the C0 and E0 prefixes used by the other
        // test classes.
        mac = String.format("D0:00:00:00:%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256));
        now = System.currentTimeMillis();
    }

    /**
     * Saves a tag with the given alias and state, plus one TrackPoint taken ago ms before now with
     * the given address text. The two numeric TrackPoint arguments are the same for every point.
     */
    BleDevice tag(String address, String alias, int state, long ago, String where) {
        BleDevice d = new BleDevice();
        d.setMacAddress(address);
        d.setAlias(alias);
        d.setState(state);
        BleDeviceDao.getInstance().saveDevice(d);
        LocationDao.getInstance().save(new TrackPoint(address, 1, 2, now - ago, where));
        return d;
    }

    /**
     * The phone's own position is stored as a TrackPoint under the key "LOC_MARKER". The tests
     * read its time and address from the header views.
     */
    void phoneAt(long ago) {
        LocationDao.getInstance().save(new TrackPoint("LOC_MARKER", 1, 2, now - ago, "Phone street 1"));
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so the ListView
     * lays out row views. Idling afterwards lets queued loading finish before the tests read
     * anything.
     */
    CurrentLocationActivity open() {
        controller = Robolectric.buildActivity(CurrentLocationActivity.class).setup().visible();
        list = controller.get().findViewById(R.id.device_list_swipe);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns the adapter index of the TrackPoint for this MAC, or -1 when it is not listed. The
     * list can also hold rows left by other tests.
     */
    int position(String address) {
        for (int i = 0; i < list.getCount(); i++)
            if (address.equals(((TrackPoint) list.getItemAtPosition(i)).getDeviceMac())) return i;
        return -1;
    }

    String header(CurrentLocationActivity a) {
        return ((TextView) a.findViewById(R.id.activity_current_location_tv_time)).getText().toString();
    }

    @Test
    public void showsPhoneAndActiveTagsAndTapOpensTheTagOnTheMap() {
        // 125 minutes is shown as "2 hours ago", because hours are counted whole and the extra 5
        // minutes are dropped.
        phoneAt(125 * MIN);
        tag(mac, "Keys", 1, 3 * 24 * 60 * MIN + MIN, "Tag road 9");
        String unbound = mac.replace("D0:", "D1:");
        // A tag in state 0 with a one-minute-old point must still be left out of the list.
        tag(unbound, "Old", 0, MIN, "Nowhere");
        CurrentLocationActivity a = open();
        assertEquals("2 hours ago", header(a));
        assertEquals("Phone street 1", ((TextView) a.findViewById(R.id.activity_current_location_tv_address)).getText().toString());
        assertEquals(-1, position(unbound));
        int p = position(mac);
        String row = DeviceListActivityTest.text(DeviceListActivityTest.row(list, p));
        // text() ends every TextView with "|". Matching on "Keys|" therefore checks the whole
        // field, not just a prefix.
        assertTrue(row, row.contains("Keys|") && row.contains("Tag road 9|") && row.contains("3 days ago|"));
        // The tap must start MainActivity with the tag's MAC under ARG_INTENT_DEVICE_MAC and
        // finish this screen.
        list.performItemClick(DeviceListActivityTest.row(list, p), p, p);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mac, next.getStringExtra("ARG_INTENT_DEVICE_MAC"));
        assertTrue(a.isFinishing());
    }

    /**
     * The second tag becomes state 1 while the screen is open, so after a resume it joins the
     * list. Tapping its row must still deliver its own MAC, which shows the click mapping follows
     * the reloaded rows.
     */
    @Test
    public void afterAnotherResumeRowsAndTapsStillPair() {
        phoneAt(MIN);
        tag(mac, "A", 1, MIN, "a");
        String second = mac.replace("D0:", "D2:");
        BleDevice b = tag(second, "B", 0, MIN, "b");
        CurrentLocationActivity a = open();
        b.setState(1);
        BleDeviceDao.getInstance().saveDevice(b); // bound elsewhere meanwhile
        // Pausing and then resuming makes the activity read the DAOs again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        int p = position(second);
        list.performItemClick(DeviceListActivityTest.row(list, p), p, p);
        assertEquals(second, shadowOf(a).getNextStartedActivity().getStringExtra("ARG_INTENT_DEVICE_MAC"));
    }

    @Test
    public void agoIsWholeMinutesHoursOrDays() {
        tag(mac, "T", 1, 10 * 1000L, "t");
        // The phone point (30 s old) and the tag point (10 s old) show different minute counts.
        // The header drops partial minutes, while the tag row reports the one-minute floor.
        phoneAt(30 * 1000L);
        CurrentLocationActivity a = open();
        assertEquals("0 minutes ago", header(a));
        int p = position(mac);
        // a tag row shows at least one minute
        assertTrue(DeviceListActivityTest.text(DeviceListActivityTest.row(list, p)).contains("1 minutes ago|"));
        // Expected results: 59 min 30 s gives 59 minutes, 60 min 30 s gives 1 hours, 23 h 59 min
        // gives 23 hours, and 24 h 1 min gives 1 days. The extra half or whole minute keeps each
        // result stable while the test runs.
        long[] ago = {59 * MIN + 30000, 60 * MIN + 30000, 24 * 60 * MIN - MIN, 24 * 60 * MIN + MIN};
        String[] shown = {"59 minutes ago", "1 hours ago", "23 hours ago", "1 days ago"};
        for (int i = 0; i < ago.length; i++) {
            phoneAt(ago[i]);
            // Each saved phone point is older than the one before. The header must still follow
            // the latest save.
            controller.pause().resume();
            assertEquals(shown[i], header(a));
        }
    }

    @Test
    public void connectedTagWithoutPhoneEntryShowsItsOwnPoint() {
        // Reads LocationDao's private "database" field to remove the phone's row from the
        // CurrentLocation table. After that, no phone point exists for this test.
        SQLiteDatabase db = ReflectionHelpers.getField(LocationDao.getInstance(), "database");
        db.delete("CurrentLocation", "DEVICE_MAC_ADDRESS = ?", new String[] {"LOC_MARKER"});
        tag(mac, "Near", 1, 5 * MIN, "Tag lane 4");
        // The cached device object gets connect state 3 directly. Its row must still show the
        // tag's own stored point and age.
        BleDeviceDao.getInstance().getFromCache(mac).setConnectState(3);
        open();
        String row = DeviceListActivityTest.text(DeviceListActivityTest.row(list, position(mac)));
        assertTrue(row, row.contains("Tag lane 4|") && row.contains("5 minutes ago|"));
    }
}
