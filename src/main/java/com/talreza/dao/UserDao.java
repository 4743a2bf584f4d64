/*
 * Maps rows of the USER table to UserAccount objects and back, and keeps the signed-in user in
 * memory for other DAOs. One instance, made on the first getInstance call, holds a writable
 * database for the process. query builds its WHERE clause from parallel arrays of column names and
 * values. currentUser is set from outside and read through getCurrentUser or requireCurrentUser.
 */
package com.talreza.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.quavevan.ihere.MyApplication;
import com.talreza.database.DatabaseHelper;
import com.talreza.model.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    private SQLiteDatabase db;
    /**
     * Held only in memory: null until setCurrentUser is called, and gone when the process ends.
     */
    private UserAccount currentUser = null;

    private UserDao() {
        Context context = MyApplication.getAppContext();
        db = new DatabaseHelper(context).getWritableDatabase();
    }

    private static class InstanceHolder {
        private static final UserDao instance = new UserDao();
    }

    public static UserDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * CELLPHONE and TELEPHONE are read as long, so an 11-digit number is kept; a leading 0 is not.
     */
    private UserAccount parseCursor(Cursor cursor) {
        // PICTURE is read as raw bytes and PASSWORD as the stored text.
        UserAccount user = new UserAccount();

        user.id = cursor.getInt(cursor.getColumnIndex("_ID"));
        user.userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
        user.password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
        user.nickname = cursor.getString(cursor.getColumnIndex("NICKNAME"));
        user.email = cursor.getString(cursor.getColumnIndex("EMAIL"));
        user.cellphone = cursor.getLong(cursor.getColumnIndex("CELLPHONE"));
        user.telephone = cursor.getLong(cursor.getColumnIndex("TELEPHONE"));
        user.address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
        user.picture = cursor.getBlob(cursor.getColumnIndex("PICTURE"));

        return user;
    }

    /**
     * _ID is omitted, so insert lets SQLite assign it.
     */
    private ContentValues toValues(UserAccount user) {
        ContentValues values = new ContentValues();
        values.put("USER_NAME", user.userName);
        values.put("PASSWORD", user.password);
        values.put("NICKNAME", user.nickname);
        values.put("EMAIL", user.email);
        values.put("CELLPHONE", user.cellphone);
        values.put("TELEPHONE", user.telephone);
        values.put("ADDRESS", user.address);
        values.put("PICTURE", user.picture);
        return values;
    }

    /**
     * @param params 查询字段名
     * @param values 查询字段值
     */
    public List<UserAccount> query(String[] params, String[] values) {
        // params and values pair up by index, joined with " and ": params {"USER_NAME","PASSWORD"}
        // give "select * from USER where USER_NAME=? and PASSWORD=?" with both values bound.
        // Column names go into the SQL text, while values are bound; params must be at least as
        // long as values.
        String sql = "select * from USER";
        sql += " where ";

        for (int i = 0; i < values.length; i++) {
            sql += params[i] + "=?";

            if (i < values.length - 1) {
                sql += " and ";
            }
        }

        Cursor cursor = db.rawQuery(sql, values);
        List<UserAccount> list = null;

        // Returns null rather than an empty list when no user matches.
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();

            do {
                list.add(parseCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    public void setCurrentUser(UserAccount currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * 添加用户
     *
     * @return 用户 ID
     */
    public long insert(UserAccount user) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        ContentValues values = toValues(user);
        return db.insert("USER", null, values);
    }

    /**
     * May return null; callers that need a user use requireCurrentUser.
     */
    public UserAccount getCurrentUser() {
        return currentUser;
    }

    /**
     * With no user set it shows a toast through the application context and then throws
     * IllegalArgumentException; MarkerDao.insert relies on this to stop an insert.
     */
    public UserAccount requireCurrentUser() {
        if (null == currentUser) {
            Context appCtx = MyApplication.getAppContext();
            Toast.makeText(appCtx, "非法操作", Toast.LENGTH_LONG).show();

            throw new IllegalArgumentException("用户为空");
        } else {
            return currentUser;
        }
    }
}
