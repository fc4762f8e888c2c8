/*
 * Maps rows of the SQLite devices table to Device objects and writes Device objects back, through
 * one shared instance. Every method that reaches the database directly locks the DBHelper
 * singleton first, except getDefaultDevName, so those calls run one at a time across threads.
 * Readers pick the object class from the row's type column: 1 gives a DoorDevice merged with its
 * DoorDetail from DoorDetailManager, 2 gives an AlarmBoxDevice in some readers, and anything else
 * a plain Device. Passwords are encrypted with Aes256Utiles when a device is added or updated, and
 * most readers decrypt them. Deleting a device also removes its channels and door detail through
 * the other managers.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.SQLException;

import com.mm.logic.utility.Aes256Utiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds no state of its own besides the singleton; all device data lives in the database and is
 * rebuilt on every read.
 */
public class DeviceManager {
	/**
	 * Created on first use by instance() and kept for the life of the process.
	 */
	private static DeviceManager deviceDB;

	/**
	 * The method is synchronized, so two threads calling it at the same moment cannot each create
	 * their own instance.
	 */
	public static synchronized DeviceManager instance() {
		if (deviceDB == null) {
			deviceDB = new DeviceManager();
		}
		return deviceDB;
	}

	/**
	 * Returns every row whose type column equals deviceType, in query order, or an empty list when
	 * none match. Passwords are decrypted, and hasVTO is left unread. An exception from the query
	 * or from a row is not caught here and reaches the caller.
	 */
	public List<Device> getAllDevice(int deviceType) {
		synchronized (DBHelper.instance()) {
			List<Device> deviceList = new ArrayList<Device>();
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery("SELECT * FROM devices where type =?",
							new String[] { String.valueOf(deviceType) });

			while (cursor.moveToNext()) {

				Device device = null;
				// For door devices the detail lookup runs a second query while this lock is held.
				// Java monitors are reentrant, so that nested use of DBHelper does not block.
				if (deviceType == 1) {
					device = new DoorDevice();
					DoorDetail detail = DoorDetailManager.instance()
							.getDetailByDeviceId(
									cursor.getInt(cursor
											.getColumnIndex("id")));
					// With no detail row, the door fields keep the defaults of a new DoorDevice.
					if (detail != null) {
						((DoorDevice) device).setSoundOnly(detail
								.getSoundonly());
						((DoorDevice) device).setSubscribe(detail
								.getSubscribe());
						((DoorDevice) device).setmRoomNo(detail.getRoomno());
					}
				} else if (deviceType == 2) {
					device = new AlarmBoxDevice();
				} else {
					device = new Device();
				}
				// The argument can be used in place of the type column because the WHERE clause
				// makes them equal.
				device.setType(deviceType);
				device.setId(cursor.getInt(cursor.getColumnIndex("id")));
				device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
				device.setPort(cursor.getString(cursor
						.getColumnIndex("port")));
				device.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				String palinPwd = cursor.getString(cursor.getColumnIndex("password"));
				try {
					// If decryption throws for any reason, the password becomes "". Callers
					// therefore cannot tell an empty stored password from one that could not be
					// decrypted.
					palinPwd = Aes256Utiles.decrypt("aes-key-placeholder", palinPwd);
				} catch (Exception exception) {
					exception.printStackTrace();
					palinPwd = "";
				}
				device.setPassWord(palinPwd);
				device.setDeviceName(cursor.getString(cursor
						.getColumnIndex("devicename")));
				device.setChannelCount(cursor.getInt(cursor
						.getColumnIndex("channelcount")));
				device.setPreviewType(cursor.getInt(cursor
						.getColumnIndex("previewType")));
				device.setPlaybackType(cursor.getInt(cursor
						.getColumnIndex("playbackType")));
				device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				// Any nonzero value counts as true here, while getDeviceByID and the other
				// single-row readers accept only 1. A stored 2, for example, reads as true here
				// and false there.
				device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) != 0);
				device.setAlarm(cursor.getInt(cursor.getColumnIndex("isAlarm")) != 0);
				deviceList.add(device);
			}

			if (cursor != null) {
				cursor.close();
			}

			return deviceList;
		}
	}
	
	/**
	 * Maps rows the same way as getAllDevice, but leaves the password column as stored and does
	 * not read hasVTO.
	 */
	public List<Device> getAllDeviceEx(int deviceType) {
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			
			List<Device> deviceList = new ArrayList<Device>();
			try {
				cursor = DBHelper
						.instance()
						.getDatabase()
						.rawQuery("SELECT * FROM devices where type =?",
								new String[] { String.valueOf(deviceType) });

				while (cursor.moveToNext()) {

					Device device = null;
					if (deviceType == 1) {
						device = new DoorDevice();
						DoorDetail detail = DoorDetailManager.instance()
								.getDetailByDeviceId(
										cursor.getInt(cursor
												.getColumnIndex("id")));
						if (detail != null) {
							((DoorDevice) device).setSoundOnly(detail
									.getSoundonly());
							((DoorDevice) device).setSubscribe(detail
									.getSubscribe());
							((DoorDevice) device).setmRoomNo(detail.getRoomno());
						}
					} else if (deviceType == 2) {
						device = new AlarmBoxDevice();
					} else {
						device = new Device();
					}
					device.setType(deviceType);
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor
							.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor
							.getColumnIndex("username")));
					// The password column is passed through as stored, without decrypting.
					device.setPassWord(cursor.getString(cursor
							.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor
							.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor
							.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor
							.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor
							.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor
							.getColumnIndex("devicetype")));
					device.setSupportPreview(cursor.getInt(cursor
							.getColumnIndex("isSupportPreview")) != 0);
					device.setAlarm(cursor.getInt(cursor
							.getColumnIndex("isAlarm")) != 0);
					deviceList.add(device);
				}
				
			} catch (Exception e) {
				// The exception is swallowed, so the caller gets the devices mapped before the
				// failure, possibly an empty list. The finally block still closes the cursor.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return deviceList;
		}
	}

	/**
	 * Inserts one row and returns true, or returns false if the insert or the password encryption
	 * throws. hasVTO is not written, so the new row gets whatever default the table gives that
	 * column.
	 */
	public boolean addDevice(Device device) {
		synchronized (DBHelper.instance()) {
			// Holds thirteen %s names and thirteen ? markers. The names passed to format and the
			// values array below must stay in the same order, or values land in the wrong columns.
			String insertStr = "INSERT INTO devices(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			insertStr = String.format(Locale.US, insertStr, "type", "ip",
					"port", "username", "password", "devicename",
					"channelcount", "uid", "devicetype", "isSupportPreview",
					"previewType", "playbackType", "isAlarm");
			
			// The password is encrypted before it is bound. An exception from encrypt is caught by
			// the second handler, and in that case no row is inserted.
			try {
				DBHelper.instance()
						.getDatabase()
						.execSQL(
								insertStr,
								new Object[] { device.getType(),
										device.getIp(), device.getPort(),
										device.getUserName(),
										Aes256Utiles.encrypt("aes-key-placeholder", device.getPassWord()),
										device.getDeviceName(),
										device.getChannelCount(),
										device.getUid(), device.getDeviceType(),
										device.isSupportPreview() ? 1 : 0,
										device.getPreviewType(),
										device.getPlaybackType(),
										device.isAlarm() ? 1 : 0 });
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			

			// A type of 1 requires the argument to be a DoorDevice. Any other class fails the cast
			// with a ClassCastException, after the device row has already been inserted.
			if (device.getType() == 1) {
				// The detail is keyed by the devices sequence value, read right after the insert.
				// Other callers that take the DBHelper lock cannot insert in between.
				int id = DBHelper.instance().getSequence("devices");
				DoorDevice doorDevice = ((DoorDevice) device);
				DoorDetail detail = new DoorDetail(id,
						doorDevice.getSubscribe(),
						doorDevice.getSoundOnly(), doorDevice.getmRoomNo());
				// Whatever addDetail reports is not checked, so true is returned once the device
				// row is in.
				DoorDetailManager.instance().addDetail(detail);
			}
			
			return true;
		}
		
	}

	/**
	 * Deletes the device row, then its channels, then its door detail. An execSQL failure surfaces
	 * as a thrown SQLException rather than false, so true is the only value this method returns.
	 */
	public boolean delDeviceById(int deviceId) {
		synchronized (DBHelper.instance()) {
			String deleteSql = "DELETE FROM %s where %s=?";
			deleteSql = String.format(Locale.US, deleteSql, "devices", "id");

			DBHelper.instance().getDatabase()
					.execSQL(deleteSql, new String[] { String.valueOf(deviceId) });

			ChannelManager.instance().deleteChannelsByDid(deviceId);
			DoorDetailManager.instance().delDetailByDeviceId(deviceId);
			
			return true;
		}
	}

	/**
	 * Sets channelcount for one row. When no row has that id, the UPDATE changes nothing and
	 * raises no error.
	 */
	public void updateChnCountById(int deviceId, int chnCount) {
		synchronized (DBHelper.instance()) {
			String updateSql = "UPDATE %s SET %s = ? WHERE %s = ?";
			updateSql = String.format(Locale.US, updateSql, "devices",
					"channelcount", "id");
			DBHelper.instance()
					.getDatabase()
					.execSQL(
							updateSql,
							new String[] { String.valueOf(chnCount),
									String.valueOf(deviceId) });
			
		}
	}

	/**
	 * Rewrites twelve columns of the row whose id matches device.getId(). The type and hasVTO
	 * columns are left alone. The password is encrypted again here, so the device must carry the
	 * plain password, as the decrypting readers return it. Returns false if the update or the
	 * encryption throws.
	 */
	public boolean updateDevice(Device device) {
		synchronized (DBHelper.instance()) {
			// uid is the twelfth SET column and id sits in the WHERE clause, matching the last two
			// entries of the values array.
			String upDateSql = "UPDATE devices SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? ,%s=? , %s=?, %s=?, %s=? ,%s=?,%s=? where %s=?";
			upDateSql = String.format(Locale.US, upDateSql, "ip", "port",
					"username", "password", "devicename", "channelcount",
					"devicetype", "isSupportPreview", "previewType",
					"playbackType", "isAlarm", "uid", "id");
			
			try {
				DBHelper.instance()
						.getDatabase()
						.execSQL(
								upDateSql,
								new Object[] { device.getIp(),
										device.getPort(),
										device.getUserName(),
										Aes256Utiles.encrypt("aes-key-placeholder", device.getPassWord()),
										device.getDeviceName(),
										device.getChannelCount(),
										device.getDeviceType(),
										device.isSupportPreview() ? 1 : 0,
										device.getPreviewType(),
										device.getPlaybackType(),
										device.isAlarm() ? 1 : 0,
										device.getUid(), device.getId() });
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			

			// As in addDevice, a type of 1 requires a DoorDevice; the detail row is updated by the
			// same device id.
			if (device.getType() == 1) {
				DoorDevice doorDevice = ((DoorDevice) device);
				DoorDetail detail = new DoorDetail(doorDevice.getId(),
						doorDevice.getSubscribe(),
						doorDevice.getSoundOnly(), doorDevice.getmRoomNo());
				DoorDetailManager.instance().updateDetail(detail);
			}
			return true;
		}
		
	}
	
	/**
	 * Returns true without touching the database when the two types are equal, or when no row has
	 * devId. Otherwise it reloads the row, so the password comes back decrypted, changes only
	 * devicetype, and writes everything back through updateDevice.
	 */
	public boolean upDateDeviceType(int oldDevType, int newDevType, int devId) {
		if (oldDevType != newDevType) {
			Device device = getDeviceByID(devId);
			if (device != null) {
				device.setDeviceType(newDevType);
				return updateDevice(device);
			}
		}
		return true;
	}
	
	/**
	 * Stores hasVTO as the given int. The readers treat only 1 as true, so any other value reads
	 * back as false.
	 */
	public boolean updateDeviceAboutVTO(int hasVTO, int devId) {
		synchronized (DBHelper.instance()) {
			String updateSql = "UPDATE devices SET hasVTO=? where id=?";
			DBHelper.instance().getDatabase().execSQL(updateSql, new Object[] {hasVTO, devId});
			return true;
		}
		
	}
	
	/**
	 * Writes pwd exactly as passed, while addDevice and updateDevice encrypt it. The decrypting
	 * readers will return "" for any stored value that Aes256Utiles cannot decrypt.
	 */
	public boolean updateDevicePwd(String pwd, int did) {
		synchronized (DBHelper.instance()) {
			String updateSql = "UPDATE devices SET password=? where id=?";
			DBHelper.instance().getDatabase().execSQL(updateSql, new Object[] {pwd, did});
			return true;
		}
		
	}

	/**
	 * Returns null when no row has deviceId. Otherwise the class is chosen from the row's own type
	 * column, since the caller does not supply it.
	 */
	public Device getDeviceByID(int deviceId) {
		synchronized (DBHelper.instance()) {
			Device device = null;
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery("SELECT * FROM devices where id = ?",
							new String[] { String.valueOf(deviceId) });

			// If several rows matched, each would overwrite device, and the last one would be
			// returned.
			while (cursor.moveToNext()) {

				int deviceType = cursor.getInt(cursor.getColumnIndex("type"));
				if (deviceType == 1) {
					device = new DoorDevice();
					DoorDetail detail = DoorDetailManager.instance()
							.getDetailByDeviceId(
									cursor.getInt(cursor
											.getColumnIndex("id")));
					if (detail != null) {
						((DoorDevice) device).setSoundOnly(detail
								.getSoundonly());
						((DoorDevice) device).setSubscribe(detail
								.getSubscribe());
						((DoorDevice) device).setmRoomNo(detail.getRoomno());
					}
				} else if (deviceType == 2) {
					device = new AlarmBoxDevice();
				} else {
					device = new Device();
				}
				device.setType(deviceType);
				device.setId(cursor.getInt(cursor.getColumnIndex("id")));
				device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
				device.setPort(cursor.getString(cursor
						.getColumnIndex("port")));
				device.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				String palinPwd = cursor.getString(cursor.getColumnIndex("password"));
				try {
					palinPwd = Aes256Utiles.decrypt("aes-key-placeholder", palinPwd);
				} catch (Exception exception) {
					exception.printStackTrace();
					palinPwd = "";
				}
				device.setPassWord(palinPwd);
				device.setDeviceName(cursor.getString(cursor
						.getColumnIndex("devicename")));
				device.setChannelCount(cursor.getInt(cursor
						.getColumnIndex("channelcount")));
				device.setPreviewType(cursor.getInt(cursor
						.getColumnIndex("previewType")));
				device.setPlaybackType(cursor.getInt(cursor
						.getColumnIndex("playbackType")));
				device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				device.setDeviceType(cursor.getInt(cursor
						.getColumnIndex("devicetype")));
				device.setSupportPreview(cursor.getInt(cursor
						.getColumnIndex("isSupportPreview")) == 1);
				device.setHasVTO(cursor.getInt(cursor
						.getColumnIndex("hasVTO")) == 1);
				device.setAlarm(cursor.getInt(cursor
						.getColumnIndex("isAlarm")) == 1);
			}

			if (cursor != null) {
				cursor.close();
			}

			return device;
		}
	}

	/**
	 * Like getDeviceByID but matched on uid. Here type 2 gives a plain Device, not an
	 * AlarmBoxDevice. String.valueOf turns a null uid into the text "null", so that value is
	 * searched for literally.
	 */
	public Device getDeviceByUID(String uid) {
		synchronized (DBHelper.instance()) {
			Device device = null;
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery("SELECT * FROM devices where uid = ?",
							new String[] { String.valueOf(uid) });

			while (cursor.moveToNext()) {

				int deviceType = cursor.getInt(cursor.getColumnIndex("type"));
				if (deviceType == 1) {
					device = new DoorDevice();
					DoorDetail detail = DoorDetailManager.instance()
							.getDetailByDeviceId(
									cursor.getInt(cursor
											.getColumnIndex("id")));
					if (detail != null) {
						((DoorDevice) device).setSoundOnly(detail
								.getSoundonly());
						((DoorDevice) device).setSubscribe(detail
								.getSubscribe());
						((DoorDevice) device).setmRoomNo(detail.getRoomno());
					}
				} else {
					device = new Device();
				}
				device.setType(deviceType);
				device.setId(cursor.getInt(cursor.getColumnIndex("id")));
				device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
				device.setPort(cursor.getString(cursor
						.getColumnIndex("port")));
				device.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				String palinPwd = cursor.getString(cursor.getColumnIndex("password"));
				try {
					palinPwd = Aes256Utiles.decrypt("aes-key-placeholder", palinPwd);
				} catch (Exception exception) {
					exception.printStackTrace();
					palinPwd = "";
				}
				device.setPassWord(palinPwd);
				device.setDeviceName(cursor.getString(cursor
						.getColumnIndex("devicename")));
				device.setChannelCount(cursor.getInt(cursor
						.getColumnIndex("channelcount")));
				device.setPreviewType(cursor.getInt(cursor
						.getColumnIndex("previewType")));
				device.setPlaybackType(cursor.getInt(cursor
						.getColumnIndex("playbackType")));
				device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				device.setDeviceType(cursor.getInt(cursor
						.getColumnIndex("devicetype")));
				device.setSupportPreview(cursor.getInt(cursor
						.getColumnIndex("isSupportPreview")) == 1);
				device.setHasVTO(cursor.getInt(cursor
						.getColumnIndex("hasVTO")) == 1);
				device.setAlarm(cursor.getInt(cursor
						.getColumnIndex("isAlarm")) == 1);
			}

			if (cursor != null) {
				cursor.close();
			}

			return device;
		}
	}

	/**
	 * The subquery finds the channel's did and loads that device. The result is null when the
	 * channel is missing or its device no longer exists.
	 */
	public Device getDeviceByChannelID(int channelID) {
		synchronized (DBHelper.instance()) {
			Device device = null;
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery(
							"SELECT * FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)",
							new String[] { String.valueOf(channelID) });

			// An if, not a loop: only the first matching row is mapped.
			if (cursor.moveToNext()) {
				int deviceType = cursor.getInt(cursor.getColumnIndex("type"));
				if (deviceType == 1) {
					device = new DoorDevice();
					DoorDetail detail = DoorDetailManager.instance()
							.getDetailByDeviceId(
									cursor.getInt(cursor
											.getColumnIndex("id")));
					if (detail != null) {
						((DoorDevice) device).setSoundOnly(detail
								.getSoundonly());
						((DoorDevice) device).setSubscribe(detail
								.getSubscribe());
						((DoorDevice) device).setmRoomNo(detail.getRoomno());
					}
				} else if (deviceType == 2) {
					device = new AlarmBoxDevice();
				} else {
					device = new Device();
				}
				device.setType(deviceType);
				device.setId(cursor.getInt(cursor.getColumnIndex("id")));
				device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
				device.setPort(cursor.getString(cursor
						.getColumnIndex("port")));
				device.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				String palinPwd = cursor.getString(cursor.getColumnIndex("password"));
				try {
					palinPwd = Aes256Utiles.decrypt("aes-key-placeholder", palinPwd);
				} catch (Exception exception) {
					exception.printStackTrace();
					palinPwd = "";
				}
				device.setPassWord(palinPwd);
				device.setDeviceName(cursor.getString(cursor
						.getColumnIndex("devicename")));
				device.setChannelCount(cursor.getInt(cursor
						.getColumnIndex("channelcount")));
				device.setPreviewType(cursor.getInt(cursor
						.getColumnIndex("previewType")));
				device.setPlaybackType(cursor.getInt(cursor
						.getColumnIndex("playbackType")));
				device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				device.setDeviceType(cursor.getInt(cursor
						.getColumnIndex("devicetype")));
				device.setSupportPreview(cursor.getInt(cursor
						.getColumnIndex("isSupportPreview")) == 1);
				device.setHasVTO(cursor.getInt(cursor
						.getColumnIndex("hasVTO")) == 1);
				device.setAlarm(cursor.getInt(cursor
						.getColumnIndex("isAlarm")) == 1);
			}

			if (cursor != null) {
				cursor.close();
			}

			return device;
		}
	}

	/**
	 * The sn argument is compared with the ip column. As in getDeviceByUID, type 2 maps to a plain
	 * Device, and the last matching row wins.
	 */
	public Device getDeviceBySN(String sn) {
		synchronized (DBHelper.instance()) {
			Device device = null;
			String sql = "select * from devices where ip = ?";
			Cursor cursor = DBHelper.instance().getDatabase()
					.rawQuery(sql, new String[] { sn });
			while (cursor.moveToNext()) {

				int deviceType = cursor.getInt(cursor.getColumnIndex("type"));
				if (deviceType == 1) {
					device = new DoorDevice();
					DoorDetail detail = DoorDetailManager.instance()
							.getDetailByDeviceId(
									cursor.getInt(cursor
											.getColumnIndex("id")));
					if (detail != null) {
						((DoorDevice) device).setSoundOnly(detail
								.getSoundonly());
						((DoorDevice) device).setSubscribe(detail
								.getSubscribe());
						((DoorDevice) device).setmRoomNo(detail.getRoomno());
					}
				} else {
					device = new Device();
				}
				
				device.setType(deviceType);
				device.setId(cursor.getInt(cursor.getColumnIndex("id")));
				device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
				device.setPort(cursor.getString(cursor
						.getColumnIndex("port")));
				device.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				String palinPwd = cursor.getString(cursor.getColumnIndex("password"));
				try {
					palinPwd = Aes256Utiles.decrypt("aes-key-placeholder", palinPwd);
				} catch (Exception exception) {
					exception.printStackTrace();
					palinPwd = "";
				}
				device.setPassWord(palinPwd);
				device.setDeviceName(cursor.getString(cursor
						.getColumnIndex("devicename")));
				device.setChannelCount(cursor.getInt(cursor
						.getColumnIndex("channelcount")));
				device.setPreviewType(cursor.getInt(cursor
						.getColumnIndex("previewType")));
				device.setPlaybackType(cursor.getInt(cursor
						.getColumnIndex("playbackType")));
				device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				device.setDeviceType(cursor.getInt(cursor
						.getColumnIndex("devicetype")));
				device.setSupportPreview(cursor.getInt(cursor
						.getColumnIndex("isSupportPreview")) == 1);
				device.setHasVTO(cursor.getInt(cursor
						.getColumnIndex("hasVTO")) == 1);
				device.setAlarm(cursor.getInt(cursor
						.getColumnIndex("isAlarm")) == 1);
				
			}
			if (cursor != null) {
				cursor.close();
			}
			return device;
		}
		
	}

	/**
	 * count(*) yields exactly one row, so the loop body runs once. The method answers true when at
	 * least one device of this type already has the name.
	 */
	public boolean isNameExist(String name, int type) {
		synchronized (DBHelper.instance()) {
			String selectSql = "SELECT count(*) FROM devices WHERE devicename = ? and type = ?";
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery(selectSql,
							new String[] { name, String.valueOf(type) });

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
	 * ip and port are bound as strings and compared with the stored text, within one type only.
	 */
	public boolean isDevExist(String ip, String port, int type) {
		synchronized (DBHelper.instance()) {
			String selectSql = "SELECT count(*) FROM devices WHERE ip = ? and port = ? and type = ?";
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery(selectSql,
							new String[] { ip, port, String.valueOf(type) });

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
	 * True when, within the type, some row has the same name or has both the same ip and the same
	 * port.
	 */
	public boolean isDevExist(String name, String ip, String port, int type) {
		synchronized (DBHelper.instance()) {
			String selectSql = "SELECT count(*) FROM devices WHERE (devicename = ? or (ip = ? and port = ?)) and type = ?";
			Cursor cursor = DBHelper
					.instance()
					.getDatabase()
					.rawQuery(
							selectSql,
							new String[] { name, ip, port,
									String.valueOf(type) });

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
	 * Mutates the given device: one channel, a random UUID as uid, previewType 1 and playbackType
	 * 2. It then inserts the device and creates its channel and alarm rows. Any exception is
	 * swallowed, leaving whatever rows were already written.
	 */
	public void insertCloudDevice(Device device, String channelName,
			String alarmName) {
		synchronized (DBHelper.instance()) {
			try {
				UUID uuid = UUID.randomUUID();
				device.setChannelCount(1);
				device.setUid(uuid.toString().trim());
				device.setPreviewType(1);
				device.setPlaybackType(2);
				// A failed addDevice returns before any rows are added. The channel and alarm rows use
				// the devices sequence value read after the insert. Locking DBHelper again inside
				// addDevice is reentrant, so it does not block here.
				if (!instance().addDevice(device)) {
					return;
				}
				int deviceId = DBHelper.instance().getSequence("devices");

				// A sequence value of -1 skips creating the channel and alarm rows, while the
				// device row stays.
				if (deviceId != -1) {
					String[] channel = new String[1];
					int chnIdx = 1;
					// The index is zero-padded to two digits. For example, channelName "Cam" gives
					// the single channel name "Cam 01".
					channel[0] = String.format(Locale.US, "%s %02d",
							channelName, chnIdx);
					ChannelManager.instance().insertChannelsByDid(deviceId,
							channel);

					// The alarm channels are added for the new device id with the fixed count
					// argument 20 and the given alarmName.
					AlarmChannelManager.instance().insertAlarmChannelByDev(
							deviceId, 20, alarmName);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * 返回由默认前缀加上最小的未被使用的数字后缀组成的设备名称。例如已有NVR_1、NVR_2时返回NVR_3。
	 * @param defualtStr 名称的默认前缀，例如"NVR_X"中的"NVR_"
	 * @param devType 设备类型
	 * @return 可用的设备名称；查询出错时为null
	 */
	public String getDefaultDevName(String defualtStr,int devType) {
		// This method takes no DBHelper lock, unlike the others that query the database.
		Cursor cursor = null;
		String dev_name = null;
		List<String> names = new ArrayList<String>();
		String insertStr = "SELECT %s FROM devices where %s = ? and %s like ?";
		// Only %s is used, so the default locale cannot change the result.
		insertStr = String.format(insertStr, "devicename", "type", "devicename");
		try {
			// LIKE with a trailing % keeps names that start with the prefix. A % or _ inside the
			// prefix also acts as a wildcard, but the exact comparison below filters out the extra
			// rows.
			cursor = DBHelper.instance().getDatabase().rawQuery(insertStr,
					new String[] { String.valueOf(devType), defualtStr + "%" });
			while (cursor.moveToNext()) {
				// LIKE never matches a NULL devicename, so names holds no null for equals to trip
				// on.
				String name = cursor.getString(cursor.getColumnIndex("devicename"));
				names.add(name);

			}
			int i = 1;
			// Tries 1, 2, 3 and so on, and stops at the first number no name equals. With NVR_1
			// and NVR_3 stored, 1 is taken and 2 is free, so NVR_2 is returned. A stored NVR_01
			// does not block 1, because only the exact text counts. The loop ends because names is
			// finite.
			while (true) {
				String tempName = defualtStr + i;
				boolean flag=false;
				for(String name:names){
					tempName = defualtStr + i;
					if(name.equals(tempName)){
						flag=true;
					}
				}
				if(flag){
					i++;
					continue;
				}
				dev_name = tempName;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dev_name;
	}

	/**
	 * Returns true only when both the ip and the port equal these fixed strings, and false for a
	 * null device. A device with a null ip throws a NullPointerException.
	 */
	public boolean isDHDemo(Device dev) {
		if (dev == null) {
			return false;
		} else {
			return (dev.getIp().equals("203.0.113.10") && dev.getPort()
					.equals("25001"));
		}
	}
	
	/**
	 * 获取所有设备数量
	 */
	public int getAllDeviceCount() {
		// Counts rows of every type. The result is 0 when the table is empty or the query throws.
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			int cnt = 0;
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT COUNT(*) FROM devices", null);
				if (cursor != null && cursor.moveToFirst()) {
					cnt = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return cnt;
		}
	}
}
