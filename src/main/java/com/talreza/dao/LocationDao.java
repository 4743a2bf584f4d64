/*
 * Stores position records for each user and device MAC in the CurrentLocation table as TrackPoint
 * objects. Numbers are written as text and parsed back when read, so latitude, longitude and
 * timestamp round-trip through string form. save is the main entry: it rejects an empty MAC, fills
 * a missing user id from the current user, then updates when rows for that user and MAC exist and
 * inserts otherwise. The single instance opens a writable database on first getInstance and caches
 * nothing.
 */
package com.talreza.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quavevan.ihere.MyApplication;
import com.talreza.database.DatabaseHelper;
import com.talreza.generalutil.Logger;
import com.talreza.model.TrackPoint;

import java.util.ArrayList;
import java.util.List;

/***
 * 定位信息操作类
 *
 */
public class LocationDao {

    private SQLiteDatabase database;

    private LocationDao() {

        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getAppContext());
        database = dbHelper.getWritableDatabase();
    }

    /**
     * LATITUDE, LONGITUDE and DATE_TIME are stored as text by toContentValues, so they are parsed
     * here: 31.25 is saved as "31.25" and read back as 31.25, and a null or non-numeric value
     * throws.
     */
    private TrackPoint cursorToLocation(Cursor c){

        TrackPoint location = new TrackPoint();

        location.setId(c.getInt(c.getColumnIndex("_ID")));
        location.setUserId(c.getInt(c.getColumnIndex("USER_ID")));
        location.setDeviceMac(c.getString(c.getColumnIndex("DEVICE_MAC_ADDRESS")));
        location.setLatitude(Double.valueOf(c.getString(c.getColumnIndex("LATITUDE"))));
        location.setLongitude(Double.valueOf(c.getString(c.getColumnIndex("LONGITUDE"))));
        location.setDateTime(Long.valueOf(c.getString(c.getColumnIndex("DATE_TIME"))));
        location.setAddress(c.getString(c.getColumnIndex("ADDRESS")));

        return location;
    }

    /**
     * _ID is not written, so inserts get a new id; every other field except the user id is turned
     * into text by string concatenation.
     */
    private ContentValues toContentValues(TrackPoint location) {

        ContentValues values = new ContentValues();

        values.put("USER_ID", location.getUserId());
        values.put("DEVICE_MAC_ADDRESS", location.getDeviceMac());
        values.put("LATITUDE", "" +location.getLatitude());
        values.put("LONGITUDE", "" +location.getLongitude());
        values.put("DATE_TIME", "" +location.getDateTime());
        values.put("ADDRESS", "" +location.getAddress());

        return values;
    }

    /**
     * Returns null, not an empty list, when the user has no rows.
     */
    public List<TrackPoint> queryByUser(int userId){

        List<TrackPoint> userLocations = null;

        Cursor cursor = database.rawQuery("select * from CurrentLocation where USER_ID=?", new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {

            userLocations = new ArrayList();
            do {
                userLocations.add(cursorToLocation(cursor));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return userLocations;
    }

    /**
     * Same null-when-empty rule, narrowed to one device MAC; save uses it only to test whether a
     * row exists.
     */
    public List<TrackPoint> queryByUserAndMac(int userId, String deviceMac){

        List<TrackPoint> userLocations = null;

        Cursor cursor = database.rawQuery("select * from CurrentLocation where USER_ID=? and DEVICE_MAC_ADDRESS=?",
                                            new String[]{String.valueOf(userId), deviceMac});
        if (cursor.moveToFirst()) {

            userLocations = new ArrayList();
            do {
                userLocations.add(cursorToLocation(cursor));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return userLocations;
    }

    /***
     * 保存定位信息。
     * 1、如果之前已经存在，则更新
     * 2、否则，重新插入
     * @param location 定位信息，MAC 地址为空时不保存
     */
    public void save(TrackPoint location){

        String macAddress = location != null? location.getDeviceMac() : null;
        if (TextUtils.isEmpty(macAddress)) {
            Logger.error("蓝牙 MAC 地址为空");
            return;
        }

        // A userId below 1 counts as unset and is replaced with the current user's id on the
        // caller's object before the existence check.
        if ( location.getUserId() < 1 ) {
            Logger.verbose("保存定位信息时自动添加用户ID：" + UserDao.getInstance().requireCurrentUser().id);
            location.setUserId(UserDao.getInstance().requireCurrentUser().id);
        }

        // Any existing row for the same user and MAC switches to update, so this method adds at
        // most one row per pair.
        List<TrackPoint> ls = queryByUserAndMac(location.getUserId(), macAddress);
        if ( ls != null && ls.size() > 0) {
            update(location);
        }
        else {
            ContentValues values = toContentValues(location);
            database.insert("CurrentLocation", null, values);
        }
    }

    /**
     * 更新定位信息记录，没有记录 id 时按用户和 MAC 地址更新
     * @param location 定位信息
     */
    public void update(TrackPoint location) {

        ContentValues values = toContentValues(location);

        // An id of -1 means the record was not read from the table, so every row for the user and
        // MAC is overwritten instead of one row by _ID.
        if ( location.getId() != -1 ) {
            database.update("CurrentLocation", values, "_ID = ?",
                    new String[]{"" + location.getId()});
        }
        else {
            database.update("CurrentLocation", values,
                            "USER_ID = ? and DEVICE_MAC_ADDRESS = ?",
                            new String[]{"" + location.getUserId(), location.getDeviceMac()});
        }
    }

    private static class SingletonHolder {
        private static final LocationDao INSTANCE = new LocationDao();
    }

    public static LocationDao getInstance() {
        return LocationDao.SingletonHolder.INSTANCE;
    }
}
