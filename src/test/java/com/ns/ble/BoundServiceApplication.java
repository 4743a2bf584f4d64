package com.ns.ble;

import android.content.ComponentName;

import com.quavevan.ihere.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * MyApplication as Robolectric runs it (robolectric.properties): Robolectric neither creates a
 * started service nor hands a binder to bindService, so this creates BluetoothLeService and gives
 * its LocalBinder to the binding that MyApplication.onCreate makes through GattAttributesHelper.init,
 * as Android does on a device.
 */
public class BoundServiceApplication extends MyApplication {
    public BluetoothLeService bleService;

    @Override
    public void onCreate() {
        bleService = Robolectric.buildService(BluetoothLeService.class).get();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BluetoothLeService.class), bleService.onBind(null));
        super.onCreate();
        bleService.onCreate();
    }
}
