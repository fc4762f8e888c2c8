/*
 * Reads and writes rows of the alarmpart table through the database that DBHelper.instance()
 * supplies, turning each row into an AlarmPart and back. Each method does its database work while
 * holding the monitor of the object DBHelper.instance() returns, so these calls run one at a time
 * against each other. The nested calls in insertAlarmPartList rely on Java monitors being
 * reentrant. The list and single-row lookups catch and print exceptions and return what they
 * built, while the count checks and writes let database exceptions reach the caller.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmPartManager {
    
    /**
     * Created lazily by instance() and stays null until the first call.
     */
    private static AlarmPartManager alarmPartManager ;
    
    /************************************************************************
     * @return 返回AlarmPartManager唯一实例
     ***********************************************************************/
    public static synchronized AlarmPartManager instance() {
        // Because the method is static synchronized, it locks the class, so concurrent first calls
        // still create a single instance and every later call returns that same object.
        if (null == alarmPartManager) {
            alarmPartManager = new AlarmPartManager();
        }
        return alarmPartManager;
    }
    
    /**
     * 获取报警盒下的配件
     * @param alarmboxsn
     * @return List<AlarmPart>
     */
    public List<AlarmPart> getAlarmPartByBoxSn(String alarmboxsn) {
        
        // The lock is held across both the query and the row mapping, so another method of this
        // class cannot change the table while the cursor is being read.
        synchronized (DBHelper.instance()) {
            List<AlarmPart> alarmPartList = new ArrayList<AlarmPart>();
            
            Cursor cursor = null;
            
            // String.valueOf turns a null box serial into the text "null", so a null argument
            // matches rows whose alarmboxsn holds that text rather than rows where it is NULL.
            try {
                // 查询数据库
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(
                                                "SELECT * FROM alarmpart where alarmboxsn =?",
                                                new String[] {
                                                        String.valueOf(alarmboxsn)
                                                });
                
                while (cursor.moveToNext()) {
                    AlarmPart alarmPart = new AlarmPart();
                    alarmPart.setAlarmboxsn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    alarmPart.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    alarmPart.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    // Only a stored 0 reads as false; any other value, such as 2, reads as true.
                    alarmPart.setEnable((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ENABLE)) == 0) ? false : true);
                    alarmPart.setChannelID((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_CHANNELID))));
                    alarmPart.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    alarmPart.setPartType(cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    alarmPart.setAssDeviceChannelId((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID))));
                    alarmPart.setAssDeviceSn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    alarmPart.setModeState((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_MODE_STATE))));
                    alarmPartList.add(alarmPart);
                }
            } catch (Exception e) {
                // The exception is swallowed, so the caller gets the rows read before the failure,
                // or an empty list, never null.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on both normal and failed paths; the null
                // check covers a failure inside rawQuery before any cursor exists.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return alarmPartList;
        }
        
    }
    
    /**
     * Uses the same row mapping as getAlarmPartByBoxSn but drops parts whose partType is 5, 3 or
     * 7. Because SQL <> against a NULL partType yields NULL rather than true, rows with no
     * partType are dropped as well. Errors are printed, and the partial or empty list is returned.
     */
    public List<AlarmPart> getAlarmPartByType(String deviceSn) {
        
        synchronized (DBHelper.instance()) {
            List<AlarmPart> alarmPartList = new ArrayList<AlarmPart>();
            
            Cursor cursor = null;
            
            try {
                // 查询数据库，排除类型为5、3、7的配件
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(
                                                "SELECT * FROM alarmpart where alarmboxsn =? AND partType <>? AND partType <>? AND partType <>?",
                                                new String[] {
                                                        String.valueOf(deviceSn), String.valueOf(5), String.valueOf(3), String.valueOf(7)
                                                });
                
                while (cursor.moveToNext()) {
                    AlarmPart alarmPart = new AlarmPart();
                    alarmPart.setAlarmboxsn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    alarmPart.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    alarmPart.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    alarmPart.setEnable((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ENABLE)) == 0) ? false : true);
                    alarmPart.setChannelID((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_CHANNELID))));
                    alarmPart.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    alarmPart.setPartType(cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    alarmPart.setAssDeviceChannelId((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID))));
                    alarmPart.setAssDeviceSn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    alarmPart.setModeState((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_MODE_STATE))));
                    alarmPartList.add(alarmPart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return alarmPartList;
        }
        
    }
    
    /**
     * Looks a part up by its serial alone, across all boxes. Returns null when no row matches or
     * when the query fails before the first row is read. When several boxes hold the same serial,
     * each row replaces the previous object, so the last row the cursor yields is returned.
     */
    public AlarmPart getAlarmPartByPartSn(String deviceSn) {
        
        synchronized (DBHelper.instance()) {
            AlarmPart alarmPart = null;
            
            Cursor cursor = null;
            
            try {
                // 查询数据库
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(
                                                "SELECT * FROM alarmpart where sn =?",
                                                new String[] { String.valueOf(deviceSn)
                                                        });
                
                while (cursor.moveToNext()) {
                    alarmPart = new AlarmPart();
                    alarmPart.setAlarmboxsn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    alarmPart.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    alarmPart.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    alarmPart.setEnable((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ENABLE)) == 0) ? false : true);
                    alarmPart.setChannelID((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_CHANNELID))));
                    alarmPart.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    alarmPart.setPartType(cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    alarmPart.setAssDeviceChannelId((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID))));
                    alarmPart.setAssDeviceSn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    alarmPart.setModeState((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_MODE_STATE))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return alarmPart;
        }
        
    }

    /**
     * Builds a map from part serial to part for one box; insertAlarmPartList uses it to recover
     * stored values before the box is cleared.
     */
    public Map<String, AlarmPart> getAlarmPartMapByBoxSn(String alarmboxsn){
        synchronized (DBHelper.instance()) {
            Map<String, AlarmPart> alarmPartMap = new HashMap<>();
            
            Cursor cursor = null;
            
            try {
                // 查询数据库
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(
                                "SELECT * FROM alarmpart where alarmboxsn =?",
                                new String[] {
                                        String.valueOf(alarmboxsn)
                                });
                
                while (cursor.moveToNext()) {
                    AlarmPart alarmPart = new AlarmPart();
                    alarmPart.setAlarmboxsn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    alarmPart.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    alarmPart.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    alarmPart.setEnable((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ENABLE)) == 0) ? false : true);
                    alarmPart.setChannelID((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_CHANNELID))));
                    alarmPart.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    alarmPart.setPartType(cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    alarmPart.setAssDeviceChannelId((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID))));
                    alarmPart.setAssDeviceSn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    alarmPart.setModeState((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_MODE_STATE))));
                    // If two rows share a serial, the later row overwrites the earlier entry, so
                    // the map can hold fewer entries than the box has rows.
                    alarmPartMap.put(alarmPart.getSnName(), alarmPart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return alarmPartMap;
        }
    }
    
    /**
     * 插入报警配件
     * @param alarmPart
     */
    public void insertAlarmPart(AlarmPart alarmPart) {
        // Skips the insert when a row with the same serial and box already exists, so calling this
        // twice for one part writes only one row.
        if(isPartExist(alarmPart.getSnName(),alarmPart.getAlarmboxsn())) {
            return;
        }

        synchronized (DBHelper.instance()) {
            String sql;
            
            // The id column is left out of the column list, so the row's id comes from the table
            // definition rather than from alarmPart.getId().
            sql = "INSERT INTO alarmpart(%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?)";
            
            // The nine column names are formatted in with Locale.US and must stay in the same
            // order as the nine values bound below; otherwise values land in the wrong columns.
            sql = String.format(Locale.US,
                    sql,
                    AlarmPart.COL_ALARMBOXSN,
                    AlarmPart.COL_CHANNELID,
                    AlarmPart.COL_ENABLE,
                    AlarmPart.COL_NAME,
                    AlarmPart.COL_SN,
                    AlarmPart.COL_PARTTYPE,
                    AlarmPart.COL_ASS_CHANNEL_ID,
                    AlarmPart.COL_ASS_DEVICE_SN,
                    AlarmPart.COL_MODE_STATE);
            
            // enable is stored as 1 or 0. execSQL throws on a database error, and this method does
            // not catch it.
            DBHelper.instance().getDatabase()
                    .execSQL(sql,
                            new Object[] { alarmPart.getAlarmboxsn(),
                                    alarmPart.getChannelID(),
                                    alarmPart.isEnable() ? 1 : 0,
                                    alarmPart.getName(),
                                    alarmPart.getSnName(),
                                    alarmPart.getPartType(),
                                    alarmPart.getAssDeviceChannelId(),
                                    alarmPart.getAssDeviceSn(),
                                    alarmPart.getModeState()
                                    });
        }
        
    }
    
    /**
     * 插入报警配件集合，保留旧记录中的模式状态、关联通道和名称
     * @param alarmPartList
     */
    public void insertAlarmPartList(List<AlarmPart> alarmPartList) {
        // The whole replace runs under one lock, so the nested calls below re-enter the same
        // monitor, and no other locked method can see the box half cleared.
        synchronized (DBHelper.instance()) {

            // A null or empty list leaves the table untouched, since there is no box serial to act
            // on.
            if (null != alarmPartList && alarmPartList.size() > 0) {
                // Only the first element's box serial is used to read the old rows and to clear
                // them. The old map must be read before the delete, or the kept values would be
                // lost.
                Map<String, AlarmPart> oldPartlist = getAlarmPartMapByBoxSn(alarmPartList.get(0).getAlarmboxsn());
                // The delete and the inserts run as separate statements with no transaction opened
                // here, so an exception from an insert leaves the box holding only the parts
                // written before it.
                delAllAlarmPart(alarmPartList.get(0).getAlarmboxsn());
                // Each new part whose serial matches an old one takes the old modeState,
                // assDeviceChannelId and name; all other fields come from the new list. For
                // example, an old row with sn A, name Door and modeState 2, combined with a new
                // part with sn A, name X and modeState 0, is written as name Door with modeState
                // 2. The passed-in objects are changed in place.
                for (AlarmPart alarmPart : alarmPartList) {
                        for (Map.Entry<String, AlarmPart> alarmPartEntry : oldPartlist.entrySet()) {
                            if(alarmPart.getSnName().equals(alarmPartEntry.getValue().getSnName())) {
                                alarmPart.setModeState(alarmPartEntry.getValue().getModeState());
                                alarmPart.setAssDeviceChannelId(alarmPartEntry.getValue().getAssDeviceChannelId());
                                alarmPart.setName(alarmPartEntry.getValue().getName());
                            }
                        }
                    // A serial repeated within the list is written only once, because the second
                    // insertAlarmPart call finds the first row and returns.
                    insertAlarmPart(alarmPart);
                }
            }
        }
        
    }

    /**
     * Counts parts with this name across every box, not within a single box. count(*) yields
     * exactly one row, so the loop reads it once and returns true for any count above zero. Unlike
     * the lookups, this method does not catch exceptions.
     */
    public boolean isNameExist(String name) {
        // 查询数据库
        synchronized (DBHelper.instance()) {
            String selectSql = "SELECT count(*) FROM alarmpart WHERE name = ?";
            Cursor cursor = DBHelper.instance().getDatabase()
                    .rawQuery(selectSql, new String[] { name });

            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }
    
    /**
     * 查询配件是否存在
     * @param partSn
     * @param boxSn
     * @return
     */
	public boolean isPartExist(String partSn, String boxSn) {
		// 查询数据库
		synchronized (DBHelper.instance()) {
			// Matches on both serial and box, the same pair that insertAlarmPart uses to reject
			// duplicates and that updateAlarmPart and delAlarmPartBySn use to find rows.
			String selectSql = "SELECT count(*) FROM alarmpart WHERE sn = ? AND alarmboxsn = ?";
			Cursor cursor = DBHelper.instance().getDatabase()
					.rawQuery(selectSql, new String[] { partSn, boxSn });

			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					cursor.close();
					return true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}
    
    /**
     * 根据配件序列号删除配件
     * @param alarmPartSn
     * @param alarmBoxSn
     */
    public void delAlarmPartBySn(String alarmPartSn, String alarmBoxSn) {
        
        // 删除数据库
        
        synchronized (DBHelper.instance()) {
            // Only the table and column names are formatted into the text; both values are bound
            // as parameters. Every row with this serial and box is removed, and if none matches
            // the table is unchanged. A null serial is bound as the text "null" by String.valueOf.
            String sql = "DELETE FROM %s where %s=? AND %s= ?";
            
            sql = String.format(Locale.US, sql, "alarmpart", AlarmPart.COL_SN, AlarmPart.COL_ALARMBOXSN);
            
            DBHelper.instance().getDatabase()
                    .execSQL(sql,
                            new String[] { String.valueOf(alarmPartSn), alarmBoxSn});
        }
    }

    /**
     * 删除报警盒下的所有配件
     *
     */
    public void delAllAlarmPart(String alarmBoxSn) {

        // 删除数据库

        synchronized (DBHelper.instance()) {
            // Removes every part of the box in one statement; insertAlarmPartList calls it after
            // reading and before re-inserting the box's parts.
            String sql = "DELETE FROM %s where %s=?";

            sql = String.format(Locale.US, sql, "alarmpart",  AlarmPart.COL_ALARMBOXSN);

            DBHelper.instance().getDatabase()
                    .execSQL(sql,
                            new String[] { String.valueOf(alarmBoxSn)});
        }
    }
    
    
    /**
     * 更新报警配件
     * @param alarmPart
     */
    public void updateAlarmPart(AlarmPart alarmPart) {
        synchronized (DBHelper.instance()) {
            // Rows are found by the serial and box of alarmPart, and the box column is set to that
            // same box, so the key pair is unchanged and the serial itself is never updated. If no
            // row matches, nothing is written; this method does not insert.
            String sql = "UPDATE alarmpart SET %s=?, %s=?, %s=?, %s=?, %s=? ,%s=?, %s=?, %s=? where %s=? AND %s=?";
            
            sql = String.format(Locale.US,
                    sql,
                    AlarmPart.COL_ALARMBOXSN,
                    AlarmPart.COL_CHANNELID,
                    AlarmPart.COL_ENABLE,
                    AlarmPart.COL_NAME,
                    AlarmPart.COL_PARTTYPE,
                    AlarmPart.COL_ASS_CHANNEL_ID,
                    AlarmPart.COL_ASS_DEVICE_SN,
                    AlarmPart.COL_MODE_STATE,
                    AlarmPart.COL_SN,
                    AlarmPart.COL_ALARMBOXSN);
            
            // The ten bound values follow the ten placeholders: eight SET values first, then sn
            // and alarmboxsn for the WHERE clause.
            DBHelper.instance().getDatabase()
                    .execSQL(sql,
                            new Object[] { alarmPart.getAlarmboxsn(), alarmPart
                                    .getChannelID(), alarmPart.isEnable() ? 1 : 0, alarmPart.getName(),
                                    alarmPart.getPartType(),
                                    alarmPart.getAssDeviceChannelId(), alarmPart.getAssDeviceSn(),alarmPart.getModeState(), alarmPart.getSnName(), alarmPart.getAlarmboxsn()
                            });
        }
    }

	/**
	 * Finds the part on one channel of a box. It always returns an object: when no row matches or
	 * the query fails, the caller gets a new AlarmPart with default fields, not null. If several
	 * rows match, each overwrites the same object, so the last row's values win.
	 */
	public AlarmPart getAlarmPartByDeviceSNAndChannelNum(String deviceSn,
			int channelNum) {
		synchronized (DBHelper.instance()) {
			AlarmPart device = new AlarmPart();

			String sql = "select * from %s where %s=? and %s=?";

			sql = String.format(Locale.US, sql, "alarmpart",
					AlarmPart.COL_ALARMBOXSN, AlarmPart.COL_CHANNELID);

			Cursor cursor = null;
			try {
				// channelNum is bound as its decimal text; for example, 3 becomes "3".
				cursor = DBHelper
						.instance()
						.getDatabase()
						.rawQuery(
								sql,
								new String[] { deviceSn, channelNum + "" });

				while (cursor.moveToNext()) {
					device.setAlarmboxsn(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
					device.setId(cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_ID)));
					device.setName(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_NAME)));
					device.setEnable((cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_ENABLE)) == 0) ? false
							: true);
					device.setChannelID((cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_CHANNELID))));
					device.setSnName(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_SN)));
					device.setPartType(cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_PARTTYPE)));
					device.setAssDeviceChannelId((cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID))));
					device.setAssDeviceSn(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
					device.setModeState((cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_MODE_STATE))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return device;
		}
	}

	/**
	 * Returns every part of one box using the same mapping as getAlarmPartByBoxSn, but binds the
	 * serial as given, without String.valueOf. Errors are printed, and the rows read so far, or an
	 * empty list, are returned.
	 */
	public List<AlarmPart> getAlarmPartByDeviceSN(String deviceSN) {
		synchronized (DBHelper.instance()) {
			List<AlarmPart> device_list = new ArrayList<AlarmPart>();

			String sql = "select * from %s where %s=?";

			sql = String.format(Locale.US, sql, "alarmpart",
					AlarmPart.COL_ALARMBOXSN);

			Cursor cursor = null;
			try {
				cursor = DBHelper.instance().getDatabase()
						.rawQuery(sql, new String[] { deviceSN });

				while (cursor.moveToNext()) {
					AlarmPart device = new AlarmPart();
					device.setAlarmboxsn(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
					device.setId(cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_ID)));
					device.setName(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_NAME)));
					device.setEnable((cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_ENABLE)) == 0) ? false
							: true);
					device.setChannelID((cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_CHANNELID))));
					device.setSnName(cursor.getString(cursor
							.getColumnIndex(AlarmPart.COL_SN)));
					device.setPartType(cursor.getInt(cursor
							.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    device.setAssDeviceChannelId((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID))));
                    device.setAssDeviceSn(cursor.getString(cursor
                            .getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    device.setModeState((cursor.getInt(cursor
                            .getColumnIndex(AlarmPart.COL_MODE_STATE))));
					device_list.add(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return device_list;
		}
	}
    
}
