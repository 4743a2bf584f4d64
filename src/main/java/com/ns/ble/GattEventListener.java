/*
 * Receives the events that the callback built in GattAttributesHelper.connect forwards for one
 * device. Every method has an empty body, so a subclass overrides only the events it needs.
 * Notifications arrive as onPacketReceived, read results as onPacketReceivedStatus and write
 * results as onPacketSent, and onConnectTimeout fires on every timeout, whether or not a retry was
 * scheduled.
 */
package com.ns.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public abstract class GattEventListener {
    public GattEventListener() {
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int bleStatus) {
    }

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    public void onPacketReceived(BluetoothGatt gatt, BluetoothLeService.CharacteristicData data) {
    }

    public void onPacketSent(BluetoothGatt gatt, BluetoothLeService.CharacteristicData data, int status) {
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }

    public void onConnectTimeout(int connectionState) {
    }

    public void onPacketReceivedStatus(BluetoothGatt gatt, BluetoothLeService.CharacteristicData data, int status) {
    }
}
