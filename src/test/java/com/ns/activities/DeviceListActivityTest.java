/*
 * Robolectric tests for DeviceListActivity's tag list. Each test starts with Bluetooth enabled and
 * its own random MAC. Scans are started by tapping the footer item or pulling to refresh, and
 * advertisements are fed straight into the LE scan callbacks that the shadow adapter has recorded.
 * Connections go through ShadowBluetoothDevice's GATT simulation and are polled with await,
 * because parts of the flow finish asynchronously. The static text and row helpers are also used
 * by the other activity test classes. After each test, this MAC's auto-reconnect is switched off
 * and its link is closed.
 */
package com.ns.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ns.ble.GattAttributesHelper;
import com.quavevan.ihere.DeviceInfoActivity;
import com.quavevan.ihere.R;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.UserDao;
import com.talreza.model.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Tag list: scan, connect, swipe menu, GATT broadcasts (tags through Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    DeviceListActivity activity;
    ListView list;
    String mac;

    @Before
    public void openScreen() {
        shadowOf(Looper.getMainLooper()).idle(); // MyApplication binds the BLE service
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a fresh MAC per test: the DAO singletons outlive a test
        mac = String.format("C0:00:00:00:%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256));
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().visible().get();
        list = activity.findViewById(R.id.device_list_swipe);
    }

    @After
    public void stop() {
        // Leaves the BLE service with no link or reconnect setting for this test's MAC, since the
        // service outlives the test.
        GattAttributesHelper.getInstance().setAutoReconnect(mac, false);
        GattAttributesHelper.getService().close(mac);
    }

    /**
     * Flattens a view tree into text in child order, with each TextView's text followed by "|". A
     * group is walked only when it is visible, but a TextView counts even when it is hidden
     * itself.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the footer: a scan starts */
    void scan() {
        // The footer is the list's last item. It is clicked by position alone, with no row view.
        list.performItemClick(null, list.getCount() - 1, 0);
    }

    /** a tag advertises to the running scan */
    void advertise(String address, String name) {
        // Names the shadowed remote device for this address and hands it to every registered LE
        // scan callback, with RSSI -61 and an empty scan record. If no scan is running there are
        // no callbacks, so nothing is reported.
        BluetoothDevice tag = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(tag).setName(name);
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
            cb.onLeScan(tag, -61, new byte[0]);
        idle();
    }

    void await(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s). Each round drains the main looper so
        // work posted from other threads is delivered, and the final check fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    int position(String address) {
        // Stops before the last index because the footer is not a BleDevice. Returns -1 when the
        // MAC is absent.
        for (int i = 0; i < list.getCount() - 1; i++)
            if (address.equals(((BleDevice) list.getItemAtPosition(i)).getMacAddress())) return i;
        return -1;
    }

    View row(String address) {
        return row(list, position(address));
    }

    /** scrolls the row into view (rows of other tests' tags may come first) */
    static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // ListView keeps only visible rows as children, so the child index is the position minus
        // the first visible position. For example, position 7 with first visible 5 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void pullToRefreshListsTagWithMacRssiAndState() {
        View pull = activity.findViewById(R.id.device_list_swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag down the refresh layout, from y 10 to y 500 in 30 px steps, followed by
        // a release. The assertion below shows that this gesture starts a scan.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y < 500; y += 30)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 500, 0));
        advertise(mac, "iHere-imhere");
        // Exactly one recorded callback shows that the pull started a single scan.
        assertEquals("ble service scans", 1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        String row = text(row(mac));
        assertTrue(row, row.contains("MAC: " + mac) && row.contains("RSSI: -61 dBm") && row.contains("Disconnected"));
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        // With the adapter off, the footer tap must request ACTION_REQUEST_ENABLE for a result
        // instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void tapConnectsAndGattBroadcastsMoveTheRow() throws Exception {
        scan();
        advertise(mac, "reckey");
        // Tapping a new tag stores it with state 1, and a "reckey" name is saved as "imHere+". The
        // row then shows Connecting.
        list.performItemClick(row(mac), position(mac), 0);
        idle();
        BleDevice saved = BleDeviceDao.getInstance().queryByUserAndMac(UserDao.getInstance().requireCurrentUser().id, mac);
        assertEquals("imHere+", saved.getBroadcastName());
        assertEquals(1, saved.getState());
        assertTrue(text(row(mac)).contains("Connecting"));
        // the tag answers: link up, services found
        final ShadowBluetoothDevice tag = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        // The service opens the GATT link asynchronously, so the test waits until the shadow
        // device has one before reporting the link up.
        await(() -> !tag.getBluetoothGatts().isEmpty());
        tag.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGatt gatt = tag.getBluetoothGatts().get(0);
        // A random primary service is enough for discovery to succeed. discoverServices then
        // reports it, and the row must change to Connected.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        gatt.discoverServices();
        // contains() is case-sensitive, so a "Disconnected|" row does not satisfy "Connected|".
        await(() -> text(row(mac)).contains("Connected|"));
        // a connected tag offers Edit or Disconnect
        list.performItemClick(row(mac), position(mac), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is Edit. It must open DeviceInfoActivity with the MAC under
        // INTENT_EXTRA_MAC_ADDRESS.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mac, edit.getStringExtra("INTENT_EXTRA_MAC_ADDRESS"));
        list.performItemClick(row(mac), position(mac), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button (Disconnect) is pressed, the shadow reports the link down and
        // the row must return to Disconnected.
        tag.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        await(() -> text(row(mac)).contains("Disconnected"));
    }

    /**
     * Drags right to left across the row's vertical centre, from 90% to 10% of the list width in
     * 10% steps, which opens the row's swipe menu.
     */
    void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (float x = w * 0.8f; x > w * 0.1f; x -= w * 0.1f)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    }

    void tapMenuItem(View row, int index) {
        // The menu item is found with its index used as a view id.
        View menu = row.findViewById(R.id.swipe_menu_layout_menu_view_id), item = menu.findViewById(index);
        long t = SystemClock.uptimeMillis();
        // The open menu is taken to sit flush with the list's right edge. For example, list width
        // 480, menu width 200, item left 100 and item width 100 give x = 480 - 200 + 100 + 50 =
        // 430.
        float x = list.getWidth() - menu.getWidth() + item.getLeft() + item.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void swipeOpensEditAndDeleteMenu() {
        scan();
        advertise(mac, "imhere");
        list.performItemClick(row(mac), position(mac), 0); // saved, state 1
        idle();
        swipe(row(mac));
        // No recorded scan callbacks means the scan stopped.
        assertFalse("scan stopped while swiping", shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().hasNext());
        tapMenuItem(row(mac), 0);
        // Advances the main looper clock by 300 ms so delayed work from the menu tap runs before
        // the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(DeviceInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        swipe(row(mac));
        tapMenuItem(row(mac), 1);
        // Delete removes the row but keeps the stored record, setting its state back to 0.
        assertEquals(-1, position(mac));
        assertEquals(0, BleDeviceDao.getInstance().queryByUserAndMac(UserDao.getInstance().requireCurrentUser().id, mac).getState());
    }

    @Test
    public void tagFoundAtServicesDiscoveredIsListedOnce() {
        BleDevice known = new BleDevice();
        known.setMacAddress(mac);
        known.setBroadcastName("imhere");
        // This tag is stored before any scan, so it is known to the DAO but not listed.
        BleDeviceDao.getInstance().saveDevice(known); // a stored tag, state 0: not listed
        scan();
        // A services-discovered broadcast for the tag comes before its advertisement. The count
        // below must find one row, not one per path.
        activity.sendBroadcast(new Intent("com.ns.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED").putExtra("extra_address", mac));
        idle();
        advertise(mac, "imhere");
        int rows = 0;
        for (int i = 0; i < list.getCount() - 1; i++)
            if (mac.equals(((BleDevice) list.getItemAtPosition(i)).getMacAddress())) rows++;
        assertEquals(1, rows);
    }

    @Test
    public void onlyNamesWithImhereOrReckeyAreListed() {
        // Other MACs are made by swapping the first byte. The cases cover a mixed-case "imhere"
        // name, an unrelated name, no name, and a mixed-case "reckey" name.
        String other = mac.replace("C0:", "C1:"), nameless = mac.replace("C0:", "C2:"), reckey = mac.replace("C0:", "C3:");
        scan();
        advertise(mac, "My IMHERE");
        advertise(other, "Keys");
        advertise(nameless, null);
        advertise(reckey, "RecKey");
        // Matching ignores case. An imhere name is stored lowercased, and a reckey name is stored
        // as "imHere+".
        assertEquals("my imhere", ((BleDevice) list.getItemAtPosition(position(mac))).getBroadcastName());
        assertEquals("imHere+", ((BleDevice) list.getItemAtPosition(position(reckey))).getBroadcastName());
        assertEquals(-1, position(other));
        assertEquals(-1, position(nameless));
    }
}
