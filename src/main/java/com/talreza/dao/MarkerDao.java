/*
 * Stores map markers in the MARKER table, keyed by _ID and looked up by user id plus device MAC
 * address. One instance, made on the first getInstance call, holds a writable database for the
 * process. toValues writes latitude, longitude, time and state as strings, and parseCursor
 * converts them back. insert fills in a missing user id from UserDao's current user. saveAll and
 * deleteAll run their per-marker writes inside one transaction.
 */
package com.talreza.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quavevan.ihere.MyApplication;
import com.talreza.database.DatabaseHelper;
import com.talreza.generalutil.Logger;
import com.talreza.model.MapMarker;

import java.util.ArrayList;
import java.util.List;

public class MarkerDao {
    private SQLiteDatabase db;

    private MarkerDao() {
        Context context = MyApplication.getAppContext();
        db = new DatabaseHelper(context).getWritableDatabase();
    }

    private static class InstanceHolder {
        private static final MarkerDao instance = new MarkerDao();
    }

    public static MarkerDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Latitude and longitude go back to double and DATE_TIME to long by parsing the stored
     * strings, matching how toValues wrote them.
     */
    private MapMarker parseCursor(Cursor cursor) {
        MapMarker marker = new MapMarker();

        marker.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        marker.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
        marker.setDeviceMacAddress(
            cursor.getString(cursor.getColumnIndex("DEVICE_MAC_ADDRESS")));
        marker.setLatitude(
            Double.valueOf(cursor.getString(cursor.getColumnIndex("LATITUDE"))));
        marker.setLongitude(
            Double.valueOf(cursor.getString(cursor.getColumnIndex("LONGITUDE"))));
        marker.setDateTime(
            Long.valueOf(cursor.getString(cursor.getColumnIndex("DATE_TIME"))));
        marker.setAddress(
            cursor.getString(cursor.getColumnIndex("ADDRESS")));
        marker.setState(cursor.getInt(cursor.getColumnIndex("STATE")));

        return marker;
    }

    /**
     * _ID is not written, so inserts get a new id from SQLite and update leaves the id alone.
     */
    private ContentValues toValues(MapMarker marker) {
        ContentValues values = new ContentValues();
        values.put("USER_ID", marker.getUserId());
        values.put("DEVICE_MAC_ADDRESS", marker.getDeviceMacAddress());
        values.put("LATITUDE", marker.getLatitude() + "");
        values.put("LONGITUDE", marker.getLongitude() + "");
        values.put("DATE_TIME", marker.getDateTime() + "");
        values.put("ADDRESS", marker.getAddress() + "");
        values.put("STATE", marker.getState() + "");
        return values;
    }

    /**
     * Returns the number of rows removed, 0 when the id is not present.
     */
    public int deleteById(int id) {
        return db.delete("MARKER", "_ID=?", new String[]{id + ""});
    }

    /**
     * Removes every marker of that user and device, not just one; returns the count removed.
     */
    public int deleteByUserAndAddress(int uid, String macAddress) {
        return db.delete("MARKER",
            "USER_ID=? and DEVICE_MAC_ADDRESS=?",
            new String[]{String.valueOf(uid), macAddress});
    }

    /**
     * Returns null, not an empty list, when no marker matches.
     */
    public List<MapMarker> listByUserAndAddress(int uid, String macAddress) {
        Cursor cursor = db.rawQuery("select * from MARKER where USER_ID=? and DEVICE_MAC_ADDRESS=?",
            new String[]{String.valueOf(uid), macAddress});
        List<MapMarker> list = null;

        if (cursor.moveToFirst()) {
            list = new ArrayList<>();

            do {
                list.add(parseCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    public void insert(MapMarker marker) {
        // A null marker yields a null address, so it goes to the error branch instead of failing
        // on getDeviceMacAddress.
        String macAddress = null == marker ? null : marker.getDeviceMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            Logger.error("蓝牙 MAC 地址为空");
        } else {
            // 未设置用户 ID 时，使用当前用户的 ID
            if (marker.getUserId() < 1) {
                // A user id of 0 or less counts as unset; requireCurrentUser throws
                // IllegalArgumentException when no user is set, and then nothing is inserted.
                Logger.warn("保存定位信息时自动添加用户ID：" + UserDao
                    .getInstance()
                    .requireCurrentUser().id);
                marker.setUserId(UserDao.getInstance().requireCurrentUser().id);
            }

            ContentValues values = toValues(marker);
            db.insert("MARKER", null, values);
        }
    }

    /**
     * Only markers with an id other than -1 are updated; the rest are skipped with an error
     * logged.
     */
    public void saveAll(List<MapMarker> list) {
        db.beginTransaction();

        try {
            for (MapMarker e : list) {
                if (e.getId() != -1) {
                    update(e);
                } else {
                    Logger.error("更新定位信息出错");
                }
            }

            // An exception from any update skips this line, and endTransaction then rolls back
            // every update in the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A marker with id -1 is deleted by user and MAC instead, which removes all markers of that
     * pair.
     */
    public void deleteAll(List<MapMarker> list) {
        db.beginTransaction();

        try {
            for (MapMarker e : list) {
                if (e.getId() != -1) {
                    deleteById(e.getId());
                } else {
                    deleteByUserAndAddress(e.getUserId(), e.getDeviceMacAddress());
                }
            }

            // Same rule as saveAll: any exception leaves the transaction unmarked, so all deletes
            // in the batch roll back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询所有 STATE = 1 的定位
     */
    public List<MapMarker> listActiveByUserAndAddress(int uid, String macAddress) {
        // STATE is bound as the string "1"; returns null when nothing matches.
        Cursor cursor = db.rawQuery(
            "select * from MARKER where USER_ID=? and DEVICE_MAC_ADDRESS=? and STATE=?",
            new String[]{String.valueOf(uid), macAddress, String.valueOf(1)});
        List<MapMarker> list = null;

        if (cursor.moveToFirst()) {
            list = new ArrayList<>();

            do {
                list.add(parseCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * The row is matched on value's id, and every column that toValues fills is overwritten.
     */
    public void update(MapMarker value) {
        ContentValues values = toValues(value);
        db.update("MARKER", values, "_ID = ?", new String[]{"" + value.getId()});
    }
}
