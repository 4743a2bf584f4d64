package com.quavevan.ihere;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * MapActivity's database. MapActivity reads the rows with "select *" and column indexes, so the
 * column order below is part of the contract.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "map.db";
	/**
	 * onCreate runs only when map.db does not exist yet. A schema change needs a higher DB_VERSION
	 * and onUpgrade code, or existing installs keep the old tables.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Latitude and longitude are stored as text, so readers parse them back to numbers.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 记录点: device 0-3 = tags A-D, 5 = the phone's own point; state 1 = the current marker
		db.execSQL("create table tb_marker (_id integer primary key autoincrement, latitude text,"
				+ " longitude text, address text, time text, state integer, device integer)");
		// 绑定的设备: column 2 the MAC, 3 the name, 5 the photo; state 1 = bound to slot device 0-3
		db.execSQL("create table tb_device (_id integer primary key autoincrement, device integer,"
				+ " address text, name text, state integer, photo blob)");
		// 地图缩放级别
		db.execSQL("create table tb_zoom (_id integer primary key, zoom integer)");
	}

	/**
	 * Nothing to do; this runs only on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only version: nothing to upgrade
	}
}
