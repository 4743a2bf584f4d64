/*
 * Robolectric tests for PhoneCallListener. Setup puts one tag in BleDeviceDao's cache, sets its
 * connection state in the service, and registers the listener for call states with the shadow
 * TelephonyManager. phone changes the call state and idles the main looper so the callback runs.
 * Each signal to the tag is counted as a log message equal to "address=" plus the MAC. The tests
 * rely on real sleeps, because the signalling runs on its own timing.
 */
package com.talreza.call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ns.ble.GattAttributesHelper;
import com.talreza.dao.BleDeviceDao;
import com.talreza.model.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallListenerTest {
    static final String MAC = "C0:11:22:33:44:66";
    TelephonyManager telephony;
    PhoneCallListener listener = new PhoneCallListener();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle(); // the app binds BluetoothLeService
        // a valid tag the service reports with services discovered
        BleDevice tag = new BleDevice();
        tag.setMacAddress(MAC);
        tag.setState(1);
        BleDeviceDao.getInstance().putToCache(tag);
        GattAttributesHelper.getService().setConnectionState(MAC, 3);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(listener, PhoneCallListener.LISTEN_CALL_STATE);
    }

    static int signals() {
        int n = 0;
        // Counts exact message matches across all logged items, ignoring any other tag or message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (("address=" + MAC).equals(item.msg)) n++;
        return n;
    }

    void phone(int state) {
        shadowOf(telephony).setCallState(state, "10086");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingSignalsTheTagEachSecondUntilAnswered() throws Exception {
        listener.setRingingEnabled(true);
        phone(TelephonyManager.CALL_STATE_RINGING);
        Thread.sleep(2500);
        // 2500 ms at about one signal per second; ">= 2" leaves room for timing jitter.
        assertTrue(signals() >= 2);
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        Thread.sleep(1200);
        // Waits 1200 ms after answering so that a signal already on its way is counted before the
        // baseline is taken.
        int stopped = signals();
        Thread.sleep(1200);
        // No new signal may appear in the next 1200 ms.
        assertEquals(stopped, signals());
    }

    @Test
    public void ringingWithCallsNotificationOffSignalsNothing() throws Exception {
        listener.setRingingEnabled(false);
        phone(TelephonyManager.CALL_STATE_RINGING);
        Thread.sleep(1200);
        assertEquals(0, signals());
        // Puts the phone back to idle so the test doesn't end in a ringing state.
        phone(TelephonyManager.CALL_STATE_IDLE);
    }
}
