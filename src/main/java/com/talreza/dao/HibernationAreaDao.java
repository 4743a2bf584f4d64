/*
 * Reads and writes rows of the HIBERNATION_AREA table as DeviceInfo objects. Each row holds a user
 * id, a device id, a center point as latitude and longitude columns, a radius, location text and a
 * name. A single instance opens a writable database on first getInstance and keeps no cache, so
 * every call goes to SQLite. Rows are created with insert and changed with update by _ID, so an
 * update needs a record read back from the table.
 */
package com.talreza.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavevan.ihere.MyApplication;
import com.talreza.database.DatabaseHelper;
import com.talreza.model.DeviceInfo;

import java.util.ArrayList;

public class HibernationAreaDao {
    private SQLiteDatabase database;

    private HibernationAreaDao() {

        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getAppContext());
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Builds a DeviceInfo by column name; the coordinates are read as strings and passed on
     * unparsed, and the constructor takes longitude before latitude.
     */
    private DeviceInfo cursorToArea(Cursor c){
        int id = c.getInt(c.getColumnIndex("_ID"));
        int userId = c.getInt(c.getColumnIndex("USER_ID"));
        int deviceId = c.getInt(c.getColumnIndex("DEVICE_ID"));
        String centerLongitude = c.getString(c.getColumnIndex("CENTER_LONGITUDE"));
        String centerLatitude = c.getString(c.getColumnIndex("CENTER_LATITUDE"));
        int radius = c.getInt(c.getColumnIndex("RADIUS"));
        String locationInfo = c.getString(c.getColumnIndex("LOCATION_INFO"));
        String name = c.getString(c.getColumnIndex("NAME"));

        return new DeviceInfo(id, userId, deviceId, centerLongitude, centerLatitude, radius, locationInfo, name);
    }

    private Cursor rawQueryById(int id){
        return database.rawQuery("select * from HIBERNATION_AREA where _ID=?", new String[]{"" + id});
    }

    private Cursor rawQueryByUserAndDevice(int userId, int deviceId){
        return database.rawQuery("select * from HIBERNATION_AREA where USER_ID=? and DEVICE_ID=?", new String[]{String.valueOf(userId), String.valueOf(deviceId)});
    }

    /**
     * _ID is left out, so an insert gets a new id from SQLite and an update keeps the row's id.
     */
    private ContentValues toContentValues(DeviceInfo rec) {

        ContentValues values = new ContentValues();

        values.put("USER_ID", rec.getUserId());
        values.put("DEVICE_ID", rec.getDeviceId());
        values.put("CENTER_LATITUDE", rec.getCenterLatitude());
        values.put("CENTER_LONGITUDE", rec.getCenterLongitude());
        values.put("RADIUS", rec.getRadius());
        values.put("LOCATION_INFO", rec.getLocationInfo());
        values.put("NAME", rec.getName());

        return values;
    }

    /**
     * Returns the new row id, or -1 on failure; no check is made for an existing area of the same
     * user and device.
     */
    public long insert(DeviceInfo rec) {
        ContentValues values = toContentValues(rec);
        return database.insert("HIBERNATION_AREA", null, values);
    }

    public DeviceInfo queryById(int id){

        DeviceInfo ad = null;

        Cursor cursor = rawQueryById(id);
        if (cursor.moveToFirst()) {
            ad = cursorToArea(cursor);
        }
        cursor.close();

        return ad;
    }

    /**
     * Returns every area for the pair, or null when there is none.
     */
    public ArrayList<DeviceInfo> queryByUserAndDevice(int userId, int deviceId){

        ArrayList<DeviceInfo> deviceInfos = null;

        Cursor cursor = rawQueryByUserAndDevice(userId, deviceId);
        if (cursor.moveToFirst()) {

            deviceInfos = new ArrayList();
            do {
                deviceInfos.add(cursorToArea(cursor));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return deviceInfos;
    }

    /**
     * Returns the number of rows changed, which is 0 when the record's id matches no row.
     */
    public int update(DeviceInfo rec){
        ContentValues values = toContentValues(rec);
        return database.update("HIBERNATION_AREA", values,
                                "_ID = ?",
                                new String[]{"" + rec.getId()});
    }

    private static class SingletonHolder {
        private static final HibernationAreaDao INSTANCE = new HibernationAreaDao();
    }

    public static HibernationAreaDao getInstance() {
        return HibernationAreaDao.SingletonHolder.INSTANCE;
    }
}
