/*
 * Maps DoorDetail objects to doordetail rows in DBHelper's database. updateDetail first reads
 * through getDetailByDeviceId, then updates the row or falls back to addDetail, and
 * getDetailByDeviceId turns a row back into a DoorDetail.
 */
package com.mm.db;

import android.database.Cursor;

/**
 * Reads and writes the doordetail table, one row per door device (column deivceid). Every call
 * locks on DBHelper.instance(), like the other managers.
 */
public class DoorDetailManager {
	private static DoorDetailManager doorDetailManager;

	public static synchronized DoorDetailManager instance() {
		if (doorDetailManager == null) {
			doorDetailManager = new DoorDetailManager();
		}
		return doorDetailManager;
	}

	/**
	 * Returns null when the device has no row.
	 */
	public DoorDetail getDetailByDeviceId(int deviceId) {
		synchronized (DBHelper.instance()) {
			DoorDetail detail = null;
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
					"SELECT * FROM doordetail WHERE deivceid = ?",
					new String[] { String.valueOf(deviceId) });
			// Only the first matching row is read, so a device with several rows gets whichever
			// one the query returns first.
			if (cursor.moveToNext()) {
				detail = new DoorDetail(deviceId,
						cursor.getInt(cursor.getColumnIndex(DoorDevice.COL_Enable_Sub)),
						cursor.getInt(cursor.getColumnIndex(DoorDevice.COL_Sound_Only)),
						cursor.getString(cursor.getColumnIndex("roomno")));
			}
			cursor.close();
			return detail;
		}
	}

	public boolean addDetail(DoorDetail detail) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"INSERT INTO doordetail(deivceid,subscribe,soundonly,roomno) VALUES(?,?,?,?)",
					new Object[] { detail.getDeviceId(), detail.getSubscribe(),
							detail.getSoundonly(), detail.getRoomno() });
			// Always returns true; an SQL error comes out as the SQLException thrown by execSQL,
			// not as false.
			return true;
		}
	}

	/**
	 * Adds the row when the device has none yet.
	 */
	public boolean updateDetail(DoorDetail detail) {
		synchronized (DBHelper.instance()) {
			// The lock is reentrant, so the nested calls take it again without blocking. Holding
			// it across both the check and the write stops other threads that lock
			// DBHelper.instance() from inserting a row for this device in between.
			if (getDetailByDeviceId(detail.getDeviceId()) == null) {
				return addDetail(detail);
			}
			DBHelper.instance().getDatabase().execSQL(
					"UPDATE doordetail SET subscribe=?, soundonly=?, roomno=? WHERE deivceid=?",
					new Object[] { detail.getSubscribe(), detail.getSoundonly(),
							detail.getRoomno(), detail.getDeviceId() });
			return true;
		}
	}

	public boolean delDetailByDeviceId(int deviceId) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"DELETE FROM doordetail WHERE deivceid=?",
					new Object[] { deviceId });
			return true;
		}
	}
}
