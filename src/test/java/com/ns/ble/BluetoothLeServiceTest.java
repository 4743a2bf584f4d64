/*
 * Drives BluetoothLeService through its binder and GattAttributesHelper, with Robolectric's
 * Bluetooth adapter, device and GATT shadows playing the tag, and checks the results mostly
 * through the broadcasts the service sends. Setup lets the app start and bind the service, then
 * registers a receiver on the service's GATT filter that records every intent in seen. count and
 * last read that list after idling the main looper, and await polls a condition until it holds or
 * a real-time deadline passes. connectTag carries a connect through link-up and service discovery
 * and is shared by most connection tests. Teardown turns auto-reconnect off before closing and
 * clearing, so a test's link does not reconnect into the next test.
 */
package com.ns.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quavevan.ihere.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The BLE jobs, with Robolectric's Bluetooth shadows standing in for the tag. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * Address of the simulated tag; count only counts broadcasts whose address extra equals it.
     */
    static final String MAC = "C0:11:22:33:44:55";
    /**
     * Standard Bluetooth SIG UUIDs in 128-bit form: Battery Service, Battery Level characteristic
     * and the Client Characteristic Configuration descriptor that switches notifications on and
     * off.
     */
    static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    Application app;
    BluetoothLeService.LocalBinder binder;
    /**
     * Singleton shared with the app, so the connections it holds persist across tests and teardown
     * has to clear this address.
     */
    GattAttributesHelper helper = GattAttributesHelper.getInstance();
    /**
     * Filled on the main looper by the receiver registered in setup; nothing clears it, but each
     * test starts with a fresh list because JUnit makes a new instance per test.
     */
    final List<Intent> seen = new ArrayList<Intent>();

    @Before
    public void appStartBindsTheService() {
        app = RuntimeEnvironment.getApplication();
        // Running the queued main-looper work lets the app's startup start and bind the service
        // before the binder is read.
        shadowOf(Looper.getMainLooper()).idle(); // MyApplication's GattAttributesHelper.init
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        binder = GattAttributesHelper.getService();
        assertNotNull(binder);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, BluetoothLeService.createGattFilter());
    }

    @After
    public void userDisconnects() {
        // Auto-reconnect goes off first; otherwise closing would count as a drop and start a new
        // connect, which the reconnect test checks does not happen.
        helper.setAutoReconnect(MAC, false);
        helper.closeConnection(MAC);
        helper.clearConnection(MAC);
    }

    /**
     * Polls in real time because the service's timers are not all driven by the paused main
     * looper; each round idles the looper so queued broadcasts reach the receiver. The deadline is
     * checked before idling, so a condition already true never fails.
     */
    static void await(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    int count(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        // Iterates over a snapshot of the recorded intents after the idle has delivered pending
        // broadcasts.
        for (Intent i : new ArrayList<Intent>(seen)) {
            if (action.equals(i.getAction()) && MAC.equals(i.getStringExtra(BluetoothLeService.EXTRA_ADDRESS))) n++;
        }
        return n;
    }

    Intent last(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null;
        // Unlike count, this ignores the address extra and returns the latest matching intent, or
        // null when none was seen.
        for (Intent i : new ArrayList<Intent>(seen)) if (action.equals(i.getAction())) found = i;
        return found;
    }

    ShadowBluetoothDevice tag() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
    }

    /** helper.connect, then the tag answers: link up, services found. */
    BluetoothGatt connectTag() throws Exception {
        helper.connect(MAC, 16000L, null);
        // A BluetoothGatt exists only once the service has called connectGatt, so this waits for
        // both the CONNECTING broadcast and that object before simulating the link.
        await(() -> count(BluetoothLeService.ACTION_GATT_CONNECTING) == 1 && !tag().getBluetoothGatts().isEmpty(), 3000);
        BluetoothGatt gatt = tag().getBluetoothGatts().get(0);
        tag().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(LEVEL, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        level.addDescriptor(new BluetoothGattDescriptor(CCC, 0));
        battery.addCharacteristic(level);
        // The shadow reports only services registered as discoverable, and only when
        // discoverServices runs; the characteristic gets a CCC descriptor so the service can
        // enable notifications on it.
        shadowOf(gatt).addDiscoverableService(battery);
        gatt.discoverServices(); // the stack finishes the discovery the service asked for
        await(() -> count(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED) == 1 && !binder.isConnecting(MAC), 3000);
        assertEquals(1, count(BluetoothLeService.ACTION_GATT_CONNECTED));
        // State value the service reports once discovery has completed.
        assertEquals(3, binder.getConnectionState(MAC));
        return gatt;
    }

    @Test
    public void scanDeliversFoundTagsToTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the adapter off, the check returns false and asks the activity to start the system
        // enable request for a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(binder.checkBluetoothEnabled(activity, 0));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(binder.checkBluetoothEnabled(activity, 0));

        final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
        BluetoothLeService.ScanCallback callback = (device, rssi, record) -> found.add(device);
        binder.startScan(callback);
        BluetoothDevice advertiser = ShadowBluetoothDevice.newInstance(MAC);
        // Feeds one advertisement to every LE scan callback the service registered, as the adapter
        // would on a scan hit.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            cb.onLeScan(advertiser, -58, new byte[] {2, 1, 6});
        }
        assertEquals(Arrays.asList(advertiser), found);
        binder.stopScan(callback);
        // Stopping with the same callback leaves no LE scan callback registered on the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void foregroundNotificationOpensMainActivity() throws Exception {
        // Robolectric's startForeground also posts the notification under its id
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Notification id 1 is the one the service passed to startForeground; the test expects the
        // ongoing foreground flags, fixed title and text, and a tap that opens MainActivity.
        assertTrue((n.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        assertEquals("iHere", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("iHere is running", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 9 and later let only an app that asks for it run a foreground service
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.FOREGROUND_SERVICE));
    }

    @Test
    public void connectsAndReconnectsUntilTheUserDisconnects() throws Exception {
        BluetoothGatt gatt = connectTag();
        // the tag goes out of range: auto-reconnect is on, so the app connects again
        tag().simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // A drop with a non-success status is reported once; with auto-reconnect on, the service
        // then connects again without a new call.
        assertEquals(1, count(BluetoothLeService.ACTION_GATT_DISCONNECTED));
        await(() -> count(BluetoothLeService.ACTION_GATT_CONNECTED) == 2 && count(BluetoothLeService.ACTION_GATT_CONNECTING) == 2, 3000);
        // The reconnect goes through the existing GATT rather than a new connectGatt, so the
        // device still holds only one.
        assertEquals(1, tag().getBluetoothGatts().size()); // the cached GATT was reused

        userDisconnects();
        // Both looper time and real time pass so that any pending reconnect would have fired;
        // CONNECTING staying at 2 shows none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        assertEquals(2, count(BluetoothLeService.ACTION_GATT_CONNECTING));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void timeoutIsReportedAndRetried() throws Exception {
        final int[] timeouts = {0};
        // A 1000 ms timeout with no link-up simulated, so the only way forward is the timeout
        // path, which calls the listener and broadcasts CONN_TIMEOUT.
        helper.connect(MAC, 1000L, new GattEventListener() {
            @Override
            public void onConnectTimeout(int connectionState) {
                timeouts[0]++;
            }
        });
        await(() -> count(BluetoothLeService.ACTION_GATT_CONN_TIMEOUT) == 1, 8000);
        assertEquals(1, timeouts[0]);
        // After a timeout the recorded state is 0 and the connecting flag is cleared.
        assertEquals(0, binder.getConnectionState(MAC));
        assertFalse(binder.isConnecting(MAC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The retry after a timeout makes a second GATT, unlike the drop-and-reconnect path that
        // reuses one.
        await(() -> tag().getBluetoothGatts().size() == 2 && count(BluetoothLeService.ACTION_GATT_CONNECTING) == 2, 3000);
    }

    @Test
    public void closeCancelsTheWaitingConnect() throws Exception {
        helper.connect(MAC, 16000L, null);
        await(() -> count(BluetoothLeService.ACTION_GATT_CONNECTING) == 1 && !tag().getBluetoothGatts().isEmpty(), 3000);
        helper.setAutoReconnect(MAC, false);
        // Closing during the wait for link-up ends it with a DISCONNECTED broadcast instead of
        // leaving the connect pending.
        binder.close(MAC);
        await(() -> count(BluetoothLeService.ACTION_GATT_DISCONNECTED) == 1, 3000);
        assertFalse(binder.isConnecting(MAC));
    }

    @Test
    public void notificationsTurnOffAndRediscoveryKeepsOneWatchdog() throws Exception {
        BluetoothGatt gatt = connectTag();
        // A second discovery must not start a second silence watchdog; 5 s of quiet with no
        // NO_DATA_INTERACTION broadcast is the check.
        gatt.discoverServices(); // found again, as after the tag drops and reconnects by itself
        Thread.sleep(5000);
        assertEquals(0, count(BluetoothLeService.ACTION_GATT_NO_DATA_INTERACTION));

        // Turning notifications off writes the disable value into the characteristic's CCC
        // descriptor.
        binder.setNotification(MAC, BATTERY.toString(), LEVEL.toString(), false);
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE,
                gatt.getService(BATTERY).getCharacteristic(LEVEL).getDescriptor(CCC).getValue());
    }

    @Test
    public void destroyClosesTheGatt() throws Exception {
        BluetoothGatt gatt = connectTag();
        // Unbinding alone does not stop a started service, so it is also stopped; its teardown
        // closes the GATT it held.
        GattAttributesHelper.unbindService(app);
        app.stopService(new Intent(app, BluetoothLeService.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void tagDataRssiAndSilenceArriveAsBroadcasts() throws Exception {
        BluetoothGatt gatt = connectTag();
        BluetoothGattCharacteristic level = gatt.getService(BATTERY).getCharacteristic(LEVEL);
        level.setValue(new byte[] {85});
        // A notification from the tag comes back as a CHARACTERISTIC_READ broadcast carrying
        // address, service UUID, characteristic UUID and the raw bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, level);
        Intent data = last(BluetoothLeService.ACTION_GATT_CHARACTERISTIC_READ);
        assertEquals(MAC, data.getStringExtra(BluetoothLeService.EXTRA_ADDRESS));
        assertEquals(BATTERY.toString(), data.getStringExtra(BluetoothLeService.EXTRA_UUID_SERVICE));
        assertEquals(LEVEL.toString(), data.getStringExtra(BluetoothLeService.EXTRA_UUID_CHARACTERISTIC));
        assertArrayEquals(new byte[] {85}, data.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));

        shadowOf(gatt).setRssi(-67);
        helper.refreshRssi(MAC); // the app's RSSI poll
        assertEquals(1, count(BluetoothLeService.ACTION_GATT_RSSI_READ));
        // The RSSI is sent as a one-byte array, so -67 arrives as the single byte -67.
        assertArrayEquals(new byte[] {-67}, last(BluetoothLeService.ACTION_GATT_RSSI_READ).getByteArrayExtra(BluetoothLeService.EXTRA_DATA));

        // The silence broadcast must not come within 5 s of the last data, yet must come within
        // the next 8 s.
        Thread.sleep(5000);
        assertEquals(0, count(BluetoothLeService.ACTION_GATT_NO_DATA_INTERACTION));
        await(() -> count(BluetoothLeService.ACTION_GATT_NO_DATA_INTERACTION) == 1, 8000);
    }

    @Test
    public void connectStartsEvenWhenAStaleStateIsRecorded() throws Exception {
        // A recorded state claiming the link is already up must not stop connect from starting.
        binder.setConnectionState(MAC, BluetoothProfile.STATE_CONNECTED);
        helper.connect(MAC, 16000L, null);
        await(() -> count(BluetoothLeService.ACTION_GATT_CONNECTING) == 1, 3000);
    }

    @Test
    public void decodeFrameHandlesSignBitsAndShortFrames() {
        // A byte of 0x80 is negative as a Java byte, yet the decoded value is still 2; frames
        // shorter than five bytes and null give -1, as does readFirstByte on an empty array.
        assertEquals(2, helper.decodeFrame(new byte[] {0, 0, 0x05, 0, (byte) 0x80}));
        assertEquals(1, helper.decodeFrame(new byte[] {0, 0, 0x00, 0, 0x01}));
        assertEquals(-1, helper.decodeFrame(new byte[] {0, 0, 0x05, 0}));
        assertEquals(-1, helper.decodeFrame(null));
        assertEquals(-1, helper.readFirstByte(new byte[0]));
    }

    @Test
    public void firmwareFromVersion45IsSupported() {
        // readVersion turns the bytes back into the version string; 4.5.1 passes the support check
        // and 4.4.9 does not.
        assertEquals("v4.5.1", helper.readVersion("v4.5.1".getBytes()));
        assertTrue(helper.isVersionSupported("v4.5.1"));
        assertFalse(helper.isVersionSupported("v4.4.9"));
    }
}
