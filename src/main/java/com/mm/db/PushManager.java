/*
 * Reads and writes push subscription rows in the pushs table through raw SQL on the database that
 * DBHelper holds. Callers share one lazily created instance. Every data method runs inside a block
 * synchronized on DBHelper.instance(), so these calls are serialized with each other and with any
 * other code that locks that same object. Lookups build PushItem objects column by column from a
 * Cursor and close it in finally. Read methods print and swallow exceptions, returning null, an
 * empty list or false, while delPushByDeviceId and insertPushItem let SQL errors reach the caller.
 */
package com.mm.db;

import android.database.Cursor;

import com.mm.android.dahua.utility.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	/**
	 * The single shared instance, created on the first call to instance().
	 */
	private static PushManager pushManager;
	
	/**
	 * The method is static synchronized, so two threads calling at once cannot both see null and
	 * build two instances.
	 */
	public static synchronized PushManager instance() {
		if (pushManager == null) {
			pushManager = new PushManager();
		}
		
		return pushManager;
	}
	
	/**
	 * A count of zero gives false, and so does an exception from the query.
	 */
	public boolean hasRecord() {
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT count(*) FROM pushs", null);
				if (cursor.moveToNext()) {
					return cursor.getInt(0) > 0;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Gives null when no row has this id. If several rows match, the loop replaces pushItem each
	 * time, so the last row wins. Only id, channelId, type and pushType are read, and the other
	 * PushItem fields keep whatever the PushItem constructor sets.
	 */
	public PushItem getPushItemByID(int pushID){
		synchronized (DBHelper.instance()) {
			PushItem pushItem = null;
			Cursor cursor = null;
			String sql = "SELECT * FROM pushs where id = ?";
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(pushID)});
				while (cursor.moveToNext()) {
					pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return pushItem;
		}
	}
	
	/**
	 * Has the same shape as getPushItemByID but matches channelId and type together: null when
	 * nothing matches, and the last row when several do.
	 */
	public PushItem getPushItemByChannelIDAndType(int channelID,String type){
		// This is logged before the lock is taken, so the message appears even while another
		// thread holds DBHelper.
		LogHelper.d("C2DM", "根据channelId和type查pushItem,channelID:"+channelID+",type:"+type, null);
		synchronized (DBHelper.instance()) {
			PushItem pushItem = null;
			Cursor cursor = null;
			String sql = "SELECT * FROM pushs where channelId = ? and type = ?";
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(channelID),type});
				while (cursor.moveToNext()) {
					pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return pushItem;
		}
	}
	
	/**
	 * Matches on the deviceId column, yet the returned item carries only id, channelId, type and
	 * pushType, so its deviceId is not read back from the row.
	 */
	public PushItem getPushItemByDevIDAndType(int devID,String type){
		LogHelper.d("C2DM", "根据DevId和type查pushItem,devID:"+devID+",type:"+type, null);
		synchronized (DBHelper.instance()) {
			PushItem pushItem = null;
			Cursor cursor = null;
			String sql = "SELECT * FROM pushs where deviceId = ? and type = ?";
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(devID),type});
				while (cursor.moveToNext()) {
					pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return pushItem;
		}
	}
	
	/**
	 * Unlike the single-item lookups, this fills all seven columns, including deviceId, uid and
	 * period, and returns one item per matching row. With no match the list is empty, never null.
	 * On an exception the rows read so far are kept, so the list may be partial.
	 */
	public List<PushItem> getPushItemsByDid(int did) {
		synchronized (DBHelper.instance()) {
			List<PushItem> pushItems = new ArrayList<PushItem>();
			String sql = "SELECT * FROM pushs WHERE deviceId = ?";
			
			Cursor cursor = null;
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
				while (cursor.moveToNext()) {
					PushItem pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setPeriod(cursor.getLong(cursor.getColumnIndex("period")));
					pushItem.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
					
					pushItems.add(pushItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return pushItems;
		}
	}
	
	/**
	 * count(*) yields a single row, so the loop body runs once. The result is true only when at
	 * least one row has this deviceId, and false on a zero count or an exception.
	 */
	public boolean isDeviceSubscribed(int deviceId) {
		synchronized (DBHelper.instance()) {
			String sql = "select count(*) from pushs where deviceId = ?";
			
			Cursor cursor = null;
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(deviceId)});
				while (cursor.moveToNext()) {
					if (cursor.getInt(0) > 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return false;
		}
	}
	
	/**
	 * There is no try/catch here, so an SQL failure propagates to the caller and a true result
	 * only means execSQL returned.
	 */
	public boolean delPushByDeviceId(int deviceId) {
		synchronized(DBHelper.instance()) {
			String sql = "DELETE FROM %s where %s=?";
			// The format call only inserts the table and column names; the deviceId value stays a
			// bound parameter.
			sql = String.format(sql, "pushs", "deviceId");
			
			DBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(deviceId)});
			
			return true;
		}
	}
	
	/**
	 * Removes rows whose period is below times. Returns false only when execSQL throws, which is
	 * caught and printed.
	 */
	public boolean delPushByTime(long times) {
		synchronized (DBHelper.instance()) {
			boolean b = true;
			
			try {
				String sql = "DELETE FROM %s where period < ?";
				sql = String.format(sql, "pushs");
				
				DBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(times)});
			} catch (Exception e) {
				b = false;
				e.printStackTrace();
			}
			
			return b;
		}
	}

	/**
	 * String.format splices in the column names, and the values are bound in the same order as the
	 * six placeholders, so reordering either list shifts values into the wrong columns. The id
	 * column is not written, and exceptions propagate.
	 */
	public boolean insertPushItem(PushItem push) {
		synchronized (DBHelper.instance()) {
			String sql = "INSERT INTO pushs(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)";
			sql = String.format(sql, "channelId", "deviceId", "type", "uid", "period", "pushtype");
			
			DBHelper.instance().getDatabase().execSQL(sql, 
				new Object[] { 
				    push.getChannelId(),
					push.getDeviceId(),
					push.getType(),
					push.getUid(),
					push.getPeriod(),
					push.getPushType()
				}
			);
			
			return true;
		}
	}
	
	/**
	 * Uses the same row mapping as getPushItemsByDid, narrowed to one type. The list is empty when
	 * nothing matches and may be partial on an exception.
	 */
	public List<PushItem> getPushByType(int deviceId, String type) {
		synchronized (DBHelper.instance()) {
			List<PushItem> pushItems = new ArrayList<PushItem>();
			String sql = "SELECT * FROM pushs WHERE deviceId = ? and type = ?";
			
			Cursor cursor = null;
			
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(deviceId), type});
				while (cursor.moveToNext()) {
					PushItem pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setPeriod(cursor.getLong(cursor.getColumnIndex("period")));
					pushItem.setPushType(cursor.getInt(cursor.getColumnIndex("pushtype")));
					
					pushItems.add(pushItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return pushItems;
		}
	}
}
