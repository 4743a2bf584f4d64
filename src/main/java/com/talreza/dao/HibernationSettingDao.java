/*
 * Persists AlarmSetting records in the DEVICE_HIBERNATION table: a time switch, an area switch and
 * a mode for each user and device. The instance is created on first getInstance with its own
 * writable database handle, and it reads and writes straight to SQLite without caching. A setting
 * read by queryByUserAndDevice carries its _ID and can be passed to update, which matches only by
 * _ID, while a new setting goes through insert.
 */
package com.talreza.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavevan.ihere.MyApplication;
import com.talreza.database.DatabaseHelper;
import com.talreza.model.AlarmSetting;

public class HibernationSettingDao {
    private SQLiteDatabase database;

    private HibernationSettingDao() {

        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getAppContext());
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The DISCONNECTION_SETTING column is read into the last constructor argument, which
     * toContentValues writes back from getAreaMode.
     */
    private AlarmSetting cursorToSetting(Cursor c) {
        int id = c.getInt(c.getColumnIndex("_ID"));
        int userId = c.getInt(c.getColumnIndex("USER_ID"));
        int deviceId = c.getInt(c.getColumnIndex("DEVICE_ID"));
        int timeEnabled = c.getInt(c.getColumnIndex("TIME_IS_OPEN"));
        int areaEnabled = c.getInt(c.getColumnIndex("AREA_IS_OPEN"));
        int areaMode = c.getInt(c.getColumnIndex("DISCONNECTION_SETTING"));

        return new AlarmSetting(id, userId, deviceId, timeEnabled, areaEnabled, areaMode);
    }

    private Cursor rawQueryByUserAndDevice(int userId, int deviceId){
        return database.rawQuery("select * from DEVICE_HIBERNATION where USER_ID=? and DEVICE_ID=?", new String[]{"" + userId, "" + deviceId});
    }

    /**
     * _ID is omitted, so inserts get a fresh id and updates never change it.
     */
    private ContentValues toContentValues(AlarmSetting s) {
        ContentValues values = new ContentValues();

        values.put("USER_ID", s.getUserId());
        values.put("DEVICE_ID", s.getDeviceId());
        values.put("TIME_IS_OPEN", s.getTimeEnabled());
        values.put("AREA_IS_OPEN", s.getAreaEnabled());
        values.put("DISCONNECTION_SETTING", s.getAreaMode());

        return values;
    }

    /***
     * 查询用户指定设备的休眠设置
     * @param userId 用户 id
     * @param deviceId 设备 id
     * @return 休眠设置，没有时为 null
     */
    public AlarmSetting queryByUserAndDevice(int userId, int deviceId){

        AlarmSetting setting = null;

        Cursor cursor = rawQueryByUserAndDevice(userId, deviceId);
        // Only the first row is used if several exist for the same user and device.
        if (cursor.moveToFirst()) {
            setting = cursorToSetting(cursor);
        }
        cursor.close();

        return setting;
    }

    /**
     * The returned row id, or -1 on failure, is discarded, so the caller cannot learn the new _ID
     * from here.
     */
    public void insert(AlarmSetting setting){
        ContentValues values = toContentValues(setting);
        database.insert("DEVICE_HIBERNATION", null, values);
    }

    /**
     * The changed-row count is discarded, so a setting whose id matches no row is not saved and
     * nothing reports it.
     */
    public void update(AlarmSetting setting){
        ContentValues values = toContentValues(setting);
        database.update("DEVICE_HIBERNATION", values,
                        "_ID = ?",
                        new String[]{"" + setting.getId()});
    }

    private static class SingletonHolder {
        private static final HibernationSettingDao INSTANCE = new HibernationSettingDao();
    }

    public static HibernationSettingDao getInstance() {
        return HibernationSettingDao.SingletonHolder.INSTANCE;
    }
}
