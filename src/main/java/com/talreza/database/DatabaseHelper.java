package com.talreza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: users, their BLE devices, map markers, last known locations and the
 * hibernation (quiet time / quiet area) settings. Each DAO opens its own helper on this file.
 * Coordinates and times are written as text by the DAOs and parsed back when read.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ihere.db";
	/**
	 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs; onCreate runs
	 * only when the file does not exist yet.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These tables are created on first open only, so a schema change here reaches existing
		// databases only through a version bump and onUpgrade.
		db.execSQL("create table USER (_ID integer primary key autoincrement, USER_NAME text, PASSWORD text,"
				+ " NICKNAME text, EMAIL text, CELLPHONE integer, TELEPHONE integer, ADDRESS text, PICTURE blob)");
		db.execSQL("create table BLE_DEVICE (_ID integer primary key autoincrement, USER_ID integer,"
				+ " BROADCAST_NAME text, MAC_ADDRESS text, ALIAS text, COMMENT text, STATE integer, VOLUME integer,"
				+ " BELL_NAME text, BELL_PATH text, ALARM_DISTANCE_MODE text, ICON blob,"
				+ " IS_USER_DISCONNCTION integer, FIRMWARE_VERSION_NAME text)");
		db.execSQL("create table MARKER (_ID integer primary key autoincrement, USER_ID integer,"
				+ " DEVICE_MAC_ADDRESS text, LATITUDE text, LONGITUDE text, DATE_TIME text, ADDRESS text, STATE integer)");
		// Same columns as MARKER except STATE.
		db.execSQL("create table CurrentLocation (_ID integer primary key autoincrement, USER_ID integer,"
				+ " DEVICE_MAC_ADDRESS text, LATITUDE text, LONGITUDE text, DATE_TIME text, ADDRESS text)");
		db.execSQL("create table HIBERNATION_AREA (_ID integer primary key autoincrement, USER_ID integer,"
				+ " DEVICE_ID integer, CENTER_LATITUDE text, CENTER_LONGITUDE text, RADIUS integer,"
				+ " LOCATION_INFO text, NAME text)");
		db.execSQL("create table HIBERNATION_TIME (_ID integer primary key autoincrement, USER_ID integer,"
				+ " DEVICE_ID integer, NAME text, START_TIME text, END_TIME text, REPEAT text)");
		// The *_IS_OPEN columns are integer flags, since SQLite has no boolean column type.
		db.execSQL("create table DEVICE_HIBERNATION (_ID integer primary key autoincrement, USER_ID integer,"
				+ " DEVICE_ID integer, TIME_IS_OPEN integer, AREA_IS_OPEN integer, DISCONNECTION_SETTING integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate yet.
	}
}
