/*
 * Robolectric tests for LocationListActivity. Setup inserts three MapMarkers for a fresh MAC, one
 * second apart, with addresses numbered by insertion and only the first in state 1. It then opens
 * the activity for that MAC. The tests press the tracker, delete and select-all controls by id,
 * tap rows, and compare both the row icons and the stored marker states read back through
 * MarkerDao.
 */
package com.ns.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavevan.ihere.R;
import com.talreza.dao.MarkerDao;
import com.talreza.dao.UserDao;
import com.talreza.model.MapMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;
import java.util.List;

/** History of a tag's marked positions: tracker mode, delete mode, select-all. */
@RunWith(RobolectricTestRunner.class)
public class LocationListActivityTest {
    LocationListActivity activity;
    ListView list;
    String mac;

    @Before
    public void openHistory() {
        shadowOf(Looper.getMainLooper()).idle();
        mac = String.format("E0:00:00:00:%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256));
        for (int i = 0; i < 3; i++) {
            MapMarker m = new MapMarker();
            m.setDeviceMacAddress(mac);
            // GregorianCalendar months start at 0. The seconds field i gives the three markers
            // distinct times in insertion order, which the row indexes and the stored().get(i)
            // indexes rely on.
            m.setDateTime(new GregorianCalendar(2024, 0, 5, 14, 30, i).getTimeInMillis());
            m.setAddress("Street " + i);
            m.setState(i == 0 ? 1 : 0);
            MarkerDao.getInstance().insert(m);
        }
        activity = Robolectric.buildActivity(LocationListActivity.class,
                new Intent().putExtra("INTENT_EXTRA_MAC_ADDRESS", mac)).setup().visible().get();
        list = activity.findViewById(R.id.activity_location_list);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void tapRow(int i) {
        list.performItemClick(list.getChildAt(i), i, i);
        idle();
    }

    /**
     * Returns the resource id the icon was created from, or 0 when the view is not visible, has no
     * drawable, or holds a bitmap drawable without a bitmap. Every form of "no icon" therefore
     * compares as 0.
     */
    int icon(int row, int id) {
        ImageView v = list.getChildAt(row).findViewById(id);
        Drawable d = v.getDrawable();
        boolean none = d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null;
        return v.getVisibility() != View.VISIBLE || none ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * After every marker is deleted this returns null rather than an empty list, as the deletion
     * test shows.
     */
    List<MapMarker> stored() {
        return MarkerDao.getInstance().listByUserAndAddress(UserDao.getInstance().requireCurrentUser().id, mac);
    }

    /**
     * In delete mode, a second press of the delete control asks for confirmation. The positive
     * button carries out the delete.
     */
    void confirmDelete() {
        click(R.id.activity_location_list_tv_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void trackerPicksRoutePointsAndSavesThem() {
        // A row's text is its time, then its address, each followed by "|".
        assertEquals("2024-01-05 14:30:00|Street 0|", DeviceListActivityTest.text(list.getChildAt(0)));
        // Only the state-1 marker shows the tracking icon.
        assertEquals(R.drawable.ic_tracking, icon(0, R.id.listitem_checked_img_state));
        assertEquals(0, icon(1, R.id.listitem_checked_img_state));
        click(R.id.activity_location_list_tv_tracker);
        assertEquals(R.drawable.ic_checked, icon(0, R.id.listitem_checked_img_checked)); // tracked points start picked
        tapRow(1);
        // The second tracker press writes the picked set. Tapping row 1 adds it, so its stored
        // state becomes 1 while row 2 stays 0.
        click(R.id.activity_location_list_tv_tracker); // Confirm
        assertEquals(1, stored().get(1).getState());
        assertEquals(0, stored().get(2).getState());
        click(R.id.activity_location_list_tv_tracker);
        // Select-all in tracker mode, confirmed, sets every marker to state 1.
        click(R.id.activity_location_list_layout_select_all);
        click(R.id.activity_location_list_tv_tracker);
        assertEquals(1, stored().get(2).getState());
    }

    @Test
    public void deleteModeDeletesPickedPointsAfterConfirming() {
        click(R.id.activity_location_list_tv_delete);
        tapRow(0);
        tapRow(2);
        // Rows 0 and 2 are picked, so only the middle marker survives in both the list and the
        // store.
        confirmDelete();
        assertEquals(1, list.getCount());
        assertEquals("Street 1", stored().get(0).getAddress());
        assertEquals(1, stored().size());
        click(R.id.activity_location_list_tv_delete);
        click(R.id.activity_location_list_layout_select_all);
        confirmDelete();
        // Select-all followed by a confirmed delete removes every marker.
        assertNull(stored());
    }

    @Test
    public void selectionStartsOverAfterADelete() {
        click(R.id.activity_location_list_tv_delete);
        tapRow(0);
        confirmDelete();
        click(R.id.activity_location_list_tv_delete);
        tapRow(0);
        tapRow(1);
        ImageView all = activity.findViewById(R.id.activity_location_list_img_state);
        // With both remaining rows picked, the select-all icon shows checked only if the earlier
        // pick was cleared along with its deleted row.
        assertEquals(R.drawable.ic_checked, shadowOf(all.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trackedPointsAreNotPickedForDeleting() {
        click(R.id.activity_location_list_tv_tracker);
        click(R.id.activity_location_list_tv_tracker); // Confirm, Street 0 stays tracked
        click(R.id.activity_location_list_tv_delete);
        // A tracked marker starts unpicked in delete mode, so confirming with nothing picked
        // leaves all three stored.
        assertEquals(R.drawable.ic_unchecked, icon(0, R.id.listitem_checked_img_checked));
        confirmDelete();
        assertEquals(3, stored().size());
    }
}
