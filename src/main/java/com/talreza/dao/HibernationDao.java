/*
 * Reads and writes rows of the HIBERNATION_TIME table, converting between cursor rows or
 * ContentValues and HibernationSchedule objects. A single instance, built on the first getInstance
 * call, holds one writable database from DatabaseHelper for the rest of the process. Reads go
 * through parseCursor and writes through toValues, so both must agree on the column names.
 */
package com.talreza.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavevan.ihere.MyApplication;
import com.ns.hibernation.RepeatFormatter;
import com.talreza.database.DatabaseHelper;
import com.talreza.model.HibernationSchedule;

import java.util.ArrayList;

/**
 * 定时-休眠
 */

public class HibernationDao {
    /**
     * Opened once in the constructor and not closed by this class.
     */
    private SQLiteDatabase db;

    private HibernationDao() {
        Context context = MyApplication.getAppContext();
        db = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * The JVM initialises this holder class on first access, so the instance is created lazily and
     * only once, even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final HibernationDao instance = new HibernationDao();
    }

    public static HibernationDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reads the row the cursor is positioned on; a column absent from the result makes
     * getColumnIndex return -1.
     */
    private HibernationSchedule parseCursor(Cursor cursor) {
        int id;
        int uid;
        int deviceId;
        String name;
        String repeat;
        String startTime; // 开始时间
        String endTime; // 结束时间

        id = cursor.getInt(cursor.getColumnIndex("_ID"));
        uid = cursor.getInt(cursor.getColumnIndex("USER_ID"));
        deviceId = cursor.getInt(cursor.getColumnIndex("DEVICE_ID"));
        name = cursor.getString(cursor.getColumnIndex("NAME"));
        startTime = cursor.getString(cursor.getColumnIndex("START_TIME"));
        endTime = cursor.getString(cursor.getColumnIndex("END_TIME"));
        repeat = cursor.getString(cursor.getColumnIndex("REPEAT"));

        return new HibernationSchedule(id, uid, deviceId, name, startTime, endTime, repeat);
    }

    /**
     * _ID is left out, so inserts take an id from SQLite and updates never change it. REPEAT holds
     * whatever RepeatFormatter.joinDigits makes of the schedule's repeat value.
     */
    private ContentValues toValues(HibernationSchedule item) {
        ContentValues values = new ContentValues();
        values.put("USER_ID", item.getUserId());
        values.put("DEVICE_ID", item.getDeviceId());
        values.put("NAME", item.getName());
        values.put("START_TIME", item.getStartTime());
        values.put("END_TIME", item.getEndTime());
        values.put("REPEAT", RepeatFormatter.joinDigits(item.getRepeat()));
        return values;
    }

    /**
     * Returns an open cursor; getById closes it after reading.
     */
    private Cursor queryById(int id) {
        String sql = "select * from HIBERNATION_TIME where _ID = " + id;
        return db.rawQuery(sql, null);
    }

    /**
     * 根据 ID 查询
     */
    public HibernationSchedule getById(int id) {
        // Only the first matching row is read; with no match the method returns null.
        Cursor cursor = queryById(id);
        HibernationSchedule item = null;

        if (cursor.moveToFirst()) {
            item = parseCursor(cursor);
        }

        cursor.close();

        return item;
    }

    /**
     * The caller owns the returned cursor and must close it, as getByUserAndDevice does.
     */
    public Cursor queryByUserAndDevice(int userId, int deviceId) {
        String sql = "select * from HIBERNATION_TIME where USER_ID=? and DEVICE_ID=?";
        return db.rawQuery(sql, new String[]{
            String.valueOf(userId),
            String.valueOf(deviceId),
        });
    }

    /**
     * Returns null, not an empty list, when no rows match.
     */
    public ArrayList<HibernationSchedule> getByUserAndDevice(int userId, int deviceId) {
        ArrayList<HibernationSchedule> list = null;
        Cursor cursor = queryByUserAndDevice(userId, deviceId);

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
     * 插入
     */
    public void insert(HibernationSchedule item) {
        ContentValues values = toValues(item);
        db.insert("HIBERNATION_TIME", null, values);
    }

    /**
     * 删除
     */
    public void deleteById(int id) {
        String sql = "delete from HIBERNATION_TIME where _ID = " + id;
        db.execSQL(sql);
    }

    /**
     * 更新
     */
    public void update(HibernationSchedule item) {
        ContentValues values = toValues(item);
        // Rows are matched on the item's id; if no row has it, nothing is written.
        db.update("HIBERNATION_TIME", values, "_ID = ?", new String[]{"" + item.getId()});
    }
}
