/*
 * Stores Bluetooth device records in the BLE_DEVICE SQLite table and keeps an in-memory map of
 * them keyed by MAC address. Each cached record carries a connection state read from the bound BLE
 * service. The single instance opens a writable database and fills the cache for the current user
 * from UserDao when first requested, so a current user must exist by then. saveDevice inserts or
 * updates by user and MAC and then replaces the cache entry, while refreshCache and
 * getConnectedDevices ask the service for connection states and fall back to disconnected when it
 * is unbound or reports -1. Query methods return null rather than an empty list when nothing
 * matches.
 */
package com.talreza.dao;

import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quavevan.ihere.MyApplication;
import com.ns.ble.BluetoothLeService;
import com.ns.ble.GattAttributesHelper;
import com.talreza.database.DatabaseHelper;
import com.talreza.generalutil.Logger;
import com.talreza.model.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleDeviceDao {

    /**
     * Writable handle opened in the constructor and used by every query and write in this class.
     */
    private SQLiteDatabase database;

    //缓存蓝牙设备及其连接状态，以 MAC 地址为键
    private HashMap<String, BleDevice> cache = new HashMap<>(20);

    /**
     * Runs once, when SingletonHolder is first loaded by getInstance, and immediately loads the
     * current user's devices into the cache.
     */
    private BleDeviceDao() {

        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getAppContext());
        database = dbHelper.getWritableDatabase();

        refreshCache();
    }

    /**
     * Maps the current cursor row to a new BleDevice by column name; the connection state is not a
     * column and is left for the cache code to set.
     */
    private BleDevice cursorToDevice(Cursor cursor) {

        BleDevice bleDevice = new BleDevice();

        bleDevice.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        bleDevice.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
        bleDevice.setBroadcastName(cursor.getString(cursor.getColumnIndex("BROADCAST_NAME")));
        bleDevice.setMacAddress(cursor.getString(cursor.getColumnIndex("MAC_ADDRESS")));
        bleDevice.setAlias(cursor.getString(cursor.getColumnIndex("ALIAS")));
        bleDevice.setComment(cursor.getString(cursor.getColumnIndex("COMMENT")));
        bleDevice.setState(cursor.getInt(cursor.getColumnIndex("STATE")));
        bleDevice.setVolume(cursor.getInt(cursor.getColumnIndex("VOLUME")));
        bleDevice.setBellName(cursor.getString(cursor.getColumnIndex("BELL_NAME")));
        bleDevice.setBellPath(cursor.getString(cursor.getColumnIndex("BELL_PATH")));
        bleDevice.setAlarmDistanceMode(cursor.getString(cursor.getColumnIndex("ALARM_DISTANCE_MODE")));
        bleDevice.setPicture(cursor.getBlob(cursor.getColumnIndex("ICON")));
        // The stored flag maps to userDisconnected: any positive value is true, and the write side
        // stores 1 or 0.
        bleDevice.setUserDisconnected(cursor.getInt(cursor.getColumnIndex("IS_USER_DISCONNCTION")) > 0);
        bleDevice.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("FIRMWARE_VERSION_NAME")));

        return bleDevice;
    }

    /**
     * Returns an open cursor over every column of the user's rows; the caller must close it.
     */
    private Cursor rawQueryByUser(int userId){
        String sql = "select * from BLE_DEVICE where USER_ID=" + userId;
        return database.rawQuery(sql, null);
    }

    /**
     * The column mapping mirrors cursorToDevice but leaves out _ID, so an insert lets SQLite
     * assign the id and an update never changes it; the boolean is stored as 1 or 0.
     */
    private ContentValues toContentValues(BleDevice device) {
        ContentValues values = new ContentValues();

        values.put("USER_ID", device.getUserId());
        values.put("BROADCAST_NAME", device.getBroadcastName());
        values.put("MAC_ADDRESS", device.getMacAddress());
        values.put("ALIAS", device.getAlias());
        values.put("COMMENT", device.getComment());
        values.put("STATE", device.getState());
        values.put("VOLUME", device.getVolume());
        values.put("BELL_NAME", device.getBellName());
        values.put("BELL_PATH", device.getBellPath());
        values.put("ALARM_DISTANCE_MODE", device.getAlarmDistanceMode());
        values.put("ICON", device.getPicture());
        values.put("IS_USER_DISCONNCTION", device.isUserDisconnected() ? 1 : 0);
        values.put("FIRMWARE_VERSION_NAME", device.getFirmwareVersion());

        return values;
    }

    /**
     * 插入一个蓝牙设备
     * @param device 设备
     * @return 新记录的行 id
     */
    private long insertDevice(BleDevice device) {
        ContentValues values = toContentValues(device);
        // Returns the new row id, or -1 when SQLite reports an insert failure.
        return database.insert("BLE_DEVICE", null, values);
    }

    private static class SingletonHolder {
        private static final BleDeviceDao INSTANCE = new BleDeviceDao();
    }

    public static BleDeviceDao getInstance() {
        return BleDeviceDao.SingletonHolder.INSTANCE;
    }

    /**
     * 更新一条蓝牙设备记录，没有记录 id 时按用户和 MAC 地址更新
     * @param device 设备
     * @return 更新的行数
     */
    private int updateDevice(BleDevice device) {
        ContentValues values = toContentValues(device);
        // An id of -1 is taken as a record not read from the table, so the row is matched by user
        // and MAC instead; the result is the number of rows changed, 0 when nothing matched.
        if ( device.getId() == -1 ) {
            return database.update("BLE_DEVICE", values,
                                    "USER_ID=? and MAC_ADDRESS=?",
                                    new String[]{"" + device.getUserId(), device.getMacAddress()});
        }
        else {
            return database.update("BLE_DEVICE", values,
                                    "_ID=?",
                                    new String[]{"" + device.getId()});
        }
    }

    /**
     * 查询该用户以前是否用过这个蓝牙设备
     * @return 设备记录，没有时为 null
     */
    public BleDevice queryByUserAndMac(int userId, String macAddress) {

        Cursor cursor = database.rawQuery("select * from BLE_DEVICE where USER_ID=? and MAC_ADDRESS=?",
                new String[]{"" + userId, macAddress});

        BleDevice d = null;
        // Only the first matching row is mapped; any further rows with the same user and MAC are
        // ignored.
        if (cursor.moveToFirst()) {
            d = cursorToDevice(cursor);
        }

        cursor.close();
        return d;
    }

    /***
     * 获取缓存中的设备记录
     * @param macAddress MAC 地址
     * @return 设备，不在缓存中时为 null
     */
    public BleDevice getFromCache(String macAddress) {

        if ( !cache.containsKey(macAddress) ) {
            return null;
        }

        return cache.get(macAddress);
    }

    /***
     * 查询所有的设备信息
     * @param userId 查询哪个用户的信息
     * @return 设备列表，没有时为 null
     */
    public List<BleDevice> queryByUser(int userId) {

        // Stays null when the user has no rows, so callers must check for null instead of an empty
        // list.
        List<BleDevice> bleDevices = null;

        Cursor cursor = rawQueryByUser(userId);
        if (cursor.moveToFirst()) {

            bleDevices = new ArrayList();
            do {
                bleDevices.add(cursorToDevice(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return bleDevices;
    }

    /***
     * 刷新数据
     */
    public void refreshCache() {

        Logger.debug("刷新用户= " + UserDao.getInstance().requireCurrentUser().id + " 的数据");
        List<BleDevice> devices = queryByUser(UserDao.getInstance().requireCurrentUser().id);

        if ( devices == null ) {
            Logger.debug("数据为空");
            return;
        }

        for (BleDevice device : devices) {
            // Only MACs not already cached are added; an existing entry keeps its object and its
            // earlier connection state, and no entry is removed.
            if ( !cache.containsKey(device.getMacAddress()) ) {
                String macAddress = device.getMacAddress();
                // The binder is null when the service is not bound; in that case, or when it
                // reports -1, the device is recorded as BluetoothProfile.STATE_DISCONNECTED.
                BluetoothLeService.LocalBinder binder = GattAttributesHelper.getService();
                int status = -1;
                if (binder != null) {
                    status = binder.getConnectionState(macAddress);
                }

                if ( status == -1 ) {
                    status = BluetoothProfile.STATE_DISCONNECTED;
                }

                device.setConnectState(status);

                cache.put(macAddress, device);
                Logger.debug("添加一个设备=" + device.getId());
            }
        }
    }

    /***
     * 将一个设备放到缓存中
     * @param device 设备，为空或没有 MAC 地址时忽略
     */
    public void putToCache(BleDevice device) {
        // The object itself replaces any cached entry for its MAC, so later changes to it are seen
        // through the cache.
        if ( device != null && !TextUtils.isEmpty(device.getMacAddress()) ) {
            cache.put(device.getMacAddress(), device);
        }
    }

    /***
     * 保存一条蓝牙设备信息
     * @param device 设备
     * @return 插入的行 id 或更新的行数，MAC 地址为空时为 -1
     */
    public long saveDevice(BleDevice device){

        // A null device and an empty MAC both return -1 before any database work.
        String macAddress = device != null? device.getMacAddress() : null;
        if (TextUtils.isEmpty(macAddress)) {
            Logger.error("蓝牙 MAC 地址为空");
            return -1;
        }

        // 未指定用户时使用当前用户
        if ( device.getUserId() < 1 ) {
            // A userId below 1 is treated as unset and filled from the current user, which also
            // changes the caller's object.
            device.setUserId(UserDao.getInstance().requireCurrentUser().id);
        }

        long id;

        // Existence by user and MAC decides the path, so the returned value is a row id after an
        // insert but a count of changed rows after an update; a result of 1 cannot tell the two
        // apart.
        BleDevice existing = queryByUserAndMac(device.getUserId(), macAddress);
        if ( existing == null )
        {
            id = insertDevice(device);
        }
        else {
            id = updateDevice(device);
        }

        // The cached object keeps whatever connection state the caller set; it is not refreshed
        // here.
        putToCache(device);

        return id;
    }

    /**
     * 从缓存里获得有效的设备
     * @param mac MAC 地址
     * @return 设备，不在缓存中或无效时为 null
     */
    public BleDevice getActiveFromCache(String mac) {
        BleDevice device = getFromCache(mac);
        // Only a state of exactly 1 counts as active.
        return device != null && device.getState() == 1 ? device: null;//有缓存，有效设备
    }

    /***
     * 获得再缓存里面的数据的备份
     * @return 缓存的副本
     */
    public HashMap<String, BleDevice> getCacheCopy() {

        // Copies the map, not the devices: the copy holds the same BleDevice objects, so changing
        // one changes the cached entry, but adding or removing keys in the copy does not touch the
        // cache.
        HashMap<String, BleDevice> theCopy = new HashMap<>(cache.size());
        theCopy.putAll(cache);

        return theCopy;
    }

    /***
     * 获得缓存中所有有效的设备，并刷新其连接状态
     * @return 设备列表
     */
    public List<BleDevice> getConnectedDevices() {

        List<BleDevice> ls = new ArrayList<>();
        if ( cache == null || cache.size() < 1) {
            return ls;
        }

        for (Map.Entry<String, BleDevice> entry : cache.entrySet()) {
            BleDevice device = entry.getValue();
            // Only state 0 is skipped here, so a state other than 0 or 1 appears in this list even
            // though getActiveFromCache would reject it.
            if (device == null || device.getState() == 0 /*设备无效*/) {
                continue;
            }
            BluetoothLeService.LocalBinder binder = GattAttributesHelper.getService();
            int status = -1;
            if (binder != null) {
                status = binder.getConnectionState(entry.getKey());
            }

            if ( status == -1 ) {
                status = BluetoothProfile.STATE_DISCONNECTED;
            }

            // The connection state is written into the cached object itself, so every holder of
            // that device sees the refreshed value.
            device.setConnectState(status);
            ls.add(device);
        }

        return ls;
    }
}
