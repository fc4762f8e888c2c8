/*
 * Applies the phone database's schema and data migrations, one step per target version, run in
 * ascending order by upgradeDatabase. Each step reads db.getVersion() under the DBHelper
 * singleton's lock and returns at once if the stored version is already at or past its target, so
 * calling upgradeDatabase on a current database changes nothing. Most steps run inside a
 * transaction and write their target version only after every statement succeeds; on an exception
 * they print the trace, and the finally block ends the transaction without writing the version.
 * The password steps work through DeviceManager rather than the given db and use no transaction.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.mm.logic.utility.Aes256Utiles;
import com.mm.logic.utility.AesUtiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneDBVersionManager {
	/**
	 * Created lazily on the first instance() call; the synchronized method keeps two threads from
	 * each building one.
	 */
	private static PhoneDBVersionManager dbVersionManager = null;

	public synchronized static PhoneDBVersionManager instance() {
		if (dbVersionManager == null) {
			dbVersionManager = new PhoneDBVersionManager();
		}
		return dbVersionManager;
	}
	
	/**
	 * Order matters because each guard compares against the version written by the step before it.
	 * For example, a database at 103 skips steps 100 through 103 and first changes at step 104.
	 */
	public void upgradeDatabase(SQLiteDatabase db, Context context) {
		upgradeToVersion100(db, context);
		upgradeToVersion101(db);
		upgradeToVersion102(db);
		upgradeToVersion103(db);
		upgradeToVersion104(db);
		upgradeToVersion106(db);
		upgradeToVersion107(db);
		upgradeToVersion109(db);
		upgradeToVersion110(db);
		upgradeToVersion111(db);
	}

	/**
	 * When the version is already 100 or more, this forwards to the version 101 step. That step's
	 * own guard makes the later direct call from upgradeDatabase return at once, so the columns
	 * are never added twice.
	 */
	private void upgradeToVersion100(SQLiteDatabase db, Context context)// 100
	{
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 100) {
				upgradeToVersion101(db);
				return;
			}
			db.beginTransaction();
			try {
				// push,告警上报新加消息ID
				String alertPushSql = "ALTER TABLE pushs ADD pushtype INTEGER";
				// The added column has no default, so existing rows hold NULL until the loop below
				// sets them to 0.
				db.execSQL(alertPushSql); // 修改table

				// 之前的推送消息都设成0
				String updateSql = "UPDATE pushs SET pushtype = ? WHERE id = ?";
				SQLiteStatement update = db.compileStatement(updateSql);

				String selectPushSql = "SELECT id FROM pushs";
				Cursor c = db.rawQuery(selectPushSql, null);
				// Each existing push row is updated by id through the same compiled statement,
				// rebinding both parameters on every pass.
				while (c.moveToNext()) {
					update.bindLong(1, 0);
					update.bindLong(2, c.getInt(0));
					update.execute();
				}
				c.close();

				// 告警输出通道表:devices表、num、名字、布撤防状态
				String insertSql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
				SQLiteStatement insert = db.compileStatement(insertSql);

				String selectDeviceSql = "SELECT id FROM devices";

				Cursor dCursor = db.rawQuery(selectDeviceSql, null);
				while (dCursor.moveToNext()) {
					int dId = dCursor.getInt(0);

					// 每个设备的DB中加入20条告警输出通道
					int channelCount = 20;
					// Each device gets 20 channel rows with num 0 to 19 and a name counting from
					// 1. For example, num 0 is named "Alarm out channel 1" and num 19 is named
					// "Alarm out channel 20", all with state 0.
					for (int i = 0; i < channelCount; i++) {
						String channelName = "Alarm out channel"
								+ " " + String.format(Locale.US, "%d", i + 1);
						insert.bindLong(1, dId);
						insert.bindLong(2, i);
						insert.bindString(3, channelName);
						insert.bindLong(4, 0);
						insert.execute();
					}
				}
				dCursor.close();

				// The transaction is marked successful before the version is written, and both
				// commit together when endTransaction runs in the finally block.
				db.setTransactionSuccessful();
				db.setVersion(100);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Both columns carry defaults, so existing device rows read 1 for previewType and 2 for
	 * playbackType without any row updates.
	 */
	private void upgradeToVersion101(SQLiteDatabase db)// 101
	{
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 101) {
				return;
			}

			db.beginTransaction();
			try {
				String alertDeviceSql = "ALTER TABLE devices ADD previewType INTEGER default 1";
				String alertDeviceSql2 = "ALTER TABLE devices ADD playbackType INTEGER default 2";
				db.execSQL(alertDeviceSql); // 修改table
				db.execSQL(alertDeviceSql2); // 修改table

				db.setTransactionSuccessful();
				db.setVersion(101);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private void upgradeToVersion102(SQLiteDatabase db)
	{
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 102) {
				return;
			}

			db.beginTransaction();
			try {
				String alertDeviceSql = "ALTER TABLE devices ADD devicetype INTEGER default 3";//设备类型
				String alertDeviceSql2 = "ALTER TABLE devices ADD isSupportPreview INTEGER default 0";//设备是否支持预览
				String alertDeviceSql3 = "ALTER TABLE devices ADD hasVTO INTEGER default 0";//设备是否有VTO分组
				db.execSQL(alertDeviceSql); // 修改table
				db.execSQL(alertDeviceSql2); // 修改table
				db.execSQL(alertDeviceSql3); // 修改table

				String alertChannelSql = "ALTER TABLE channels ADD previewno INTEGER default -1";//通道预览号
				db.execSQL(alertChannelSql); // 修改table
				String alertChannelSql2 = "ALTER TABLE channels ADD isVTO INTEGER default 0";//通道是否为VTO
				db.execSQL(alertChannelSql2); // 修改table

				// 分组的channelMap中每项只保留'&'前的部分
				String selectAllgroupSql = "select * from groups";
				// The group id is read from column 0, which relies on id being the first column of
				// groups.
				Cursor gCursor = db.rawQuery(selectAllgroupSql, null);
				try {
				while (gCursor.moveToNext()) {
					StringBuffer newChannelStr = new StringBuffer();
					// A null channelMap is left as it is; splitting it would fail the whole step,
					// and the later steps would then move the version past 102 without its columns.
					String channelStr = gCursor.getString(gCursor.getColumnIndex("channelMap"));
					if (channelStr == null) {
						continue;
					}
					String[] channels = channelStr.split(",");
					int channelsLen = channels.length;
					for(int i = 0; i < channelsLen; i++) {
						// Each comma-separated item keeps only its text before the first '&'. For
						// example, "3&a,5&b" becomes "3,5", and an item with no '&' is kept whole.
						String newChannelValue = channels[i].split("&")[0];
						if (i == 0) {
							newChannelStr.append(newChannelValue);
						}else {
							newChannelStr.append("," + newChannelValue);
						}
					}

					String updateSql = "UPDATE groups SET channelMap = ? WHERE id = ?";
					// A statement is compiled for each group row and closed after it runs.
					SQLiteStatement update = db.compileStatement(updateSql);
					update.bindString(1, newChannelStr.toString());
					update.bindLong(2, gCursor.getInt(0));
					update.execute();
					update.close();
				}
				} finally {
					// The cursor is closed even when a row update throws, before the outer catch
					// handles the error.
					gCursor.close();
				}

				db.setTransactionSuccessful();
				db.setVersion(102);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Adds devices.type with default 0; existing rows take the default.
	 */
	private void upgradeToVersion103(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 103) {
				return;
			}

			db.beginTransaction();
			try {
				String DeviceSql = "ALTER TABLE devices ADD type INTEGER default 0";
				db.execSQL(DeviceSql); // 修改table

				db.setTransactionSuccessful();
				db.setVersion(103);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	//修改Demo视频地址
	private void upgradeToVersion104(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 104) {
				return;
			}

			db.beginTransaction();
			try {
				// The demo device is fetched by id 1 through DeviceManager, not through the db
				// handle. If it is absent, the early return ends the transaction without writing
				// version 104, so this step runs again on the next upgrade.
				Device demo = DeviceManager.instance().getDeviceByID(1);
				if (demo == null) {
					return;
				}

				// The three checks run in sequence on the same object. A match on either numeric
				// address sets the host that the third check tests, so the third check then
				// rewrites the same values again.
				if (demo.getIp().equals("203.0.113.10") && demo.getPort().equals("25001")) {
					demo.setIp("sample-a.video.example");
					demo.setPort("25001");
					demo.setUserName("guest");
					demo.setPassWord("<DEMO_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				if (demo.getIp().equals("203.0.113.11") && demo.getPort().equals("25001")) {
					demo.setIp("sample-a.video.example");
					demo.setPort("25001");
					demo.setUserName("guest");
					demo.setPassWord("<DEMO_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				if (demo.getIp().equals("sample-a.video.example") && demo.getPort().equals("25001")) {
					demo.setIp("sample-a.video.example");
					demo.setPort("25001");
					demo.setUserName("guest");
					demo.setPassWord("<DEMO_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				db.setTransactionSuccessful();
				db.setVersion(104);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	//修改Demo视频地址
	private void upgradeToVersion110(SQLiteDatabase db) {
		// Repeats the version 104 demo-device mapping whenever the stored version is still below
		// 110.
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 110) {
				return;
			}

			db.beginTransaction();
			try {
				Device demo = DeviceManager.instance().getDeviceByID(1);
				if (demo == null) {
					return;
				}

				if (demo.getIp().equals("203.0.113.10") && demo.getPort().equals("25001")) {
					demo.setIp("sample-a.video.example");
					demo.setPort("25001");
					demo.setUserName("guest");
					demo.setPassWord("<DEMO_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				if (demo.getIp().equals("203.0.113.11") && demo.getPort().equals("25001")) {
					demo.setIp("sample-a.video.example");
					demo.setPort("25001");
					demo.setUserName("guest");
					demo.setPassWord("<DEMO_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				if (demo.getIp().equals("sample-a.video.example") && demo.getPort().equals("25001")) {
					demo.setIp("sample-a.video.example");
					demo.setPort("25001");
					demo.setUserName("guest");
					demo.setPassWord("<DEMO_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				db.setTransactionSuccessful();
				db.setVersion(110);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Adds CloudDevices.isAlarm with default 0 under the same guard-and-transaction pattern.
	 */
	private void upgradeToVersion112(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 112) {
				return;
			}

			db.beginTransaction();
			try {
				String UPDATE_DEVICE_SQL = "ALTER TABLE CloudDevices ADD isAlarm INTEGER DEFAULT 0";
				db.execSQL(UPDATE_DEVICE_SQL);

				db.setTransactionSuccessful();
				db.setVersion(112);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private void upgradeToVersion113(SQLiteDatabase db) {
		// Besides the stack trace, a failure is also logged through Log.e under the "phoneDB" tag.
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 113) {
				return;
			}

			db.beginTransaction();
			try {
				Log.e("update", "113");
				String UPDATE_DEVICE_SQL = "ALTER TABLE CloudChannels ADD previewNo INTEGER DEFAULT -1";
				db.execSQL(UPDATE_DEVICE_SQL);

				db.setTransactionSuccessful();
				db.setVersion(113);
			} catch (Exception e) {
				Log.e("phoneDB",e.toString() );
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	//切换Demo设备到新地址
	private void upgradeToVersion111(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 111) {
				return;
			}

			db.beginTransaction();
			try {
				// Runs after the version 110 step in upgradeDatabase, so a demo device moved to
				// the sample-a host there is then moved on here.
				Device demo = DeviceManager.instance().getDeviceByID(1);
				if (demo == null) {
					return;
				}

				// Only a device 1 still at the sample-a host on port 25001 is switched to the
				// sample-b host, port 55001 and new credentials; any other address is left as it
				// is.
				if (demo.getIp().equals("sample-a.video.example") && demo.getPort().equals("25001"))
				{
					demo.setIp("sample-b.video.example");
					demo.setPort("55001");
					demo.setUserName("sampleuser");
					demo.setPassWord("<DEMO2_PASSWORD>");
					DeviceManager.instance().updateDevice(demo);
				}

				db.setTransactionSuccessful();
				db.setVersion(111);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private void upgradeToVersion106(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 106) {
				return;
			}

			db.beginTransaction();
			try {
				// Adds devices.isAlarm with default 0; existing rows take the default.
				String UPDATE_DEVICE_SQL = "ALTER TABLE devices ADD isAlarm INTEGER DEFAULT 0";
				db.execSQL(UPDATE_DEVICE_SQL);

				db.setTransactionSuccessful();
				db.setVersion(106);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private void upgradeToVersion107(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 107) {
				return;
			}

			db.beginTransaction();
			try {
				// The added column has no default, so existing doordetail rows hold NULL for
				// roomno.
				String UPDATE_DOOR_DETAIL_SQL = "ALTER TABLE doordetail ADD roomno VARCHAR";
				db.execSQL(UPDATE_DOOR_DETAIL_SQL);

				db.setTransactionSuccessful();
				db.setVersion(107);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}


	private void upgradeToVersion108(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 108) {
				return;
			}
			// Gathers the devices returned by getAllDeviceEx for arguments 0, 1 and 2 into one
			// list.
			List<Device> devices = new ArrayList<Device>();
			devices.addAll(DeviceManager.instance().getAllDeviceEx(0));
			devices.addAll(DeviceManager.instance().getAllDeviceEx(1));
			devices.addAll(DeviceManager.instance().getAllDeviceEx(2));
			for (Device info : devices) {
				try {
					String pwd = info.getPassWord();
					// Each stored password is decrypted with AesUtiles and re-encrypted with
					// Aes256Utiles under the same key string, then written back by device id.
					String realPwd = AesUtiles.decrypt("<AES_KEY>", pwd);
					String Encrypting256Code = Aes256Utiles.encrypt("<AES_KEY>", realPwd);//使用密钥，对加密原始信息进行AES256加密
					DeviceManager.instance().updateDevicePwd(Encrypting256Code, info.getId()); //保存256加密后密码
				} catch (Exception e) {
					e.printStackTrace();
					// On the first failure the step stops without writing version 108, while
					// passwords updated earlier in the loop stay rewritten, since no transaction
					// wraps them.
					return;
				}
			}
			db.setVersion(108);
		}

	}


	private void upgradeToVersion109(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int oldVersion = db.getVersion();
			if (oldVersion >= 109) {
				return;
			}
			List<Device> devices = new ArrayList<Device>();
			devices.addAll(DeviceManager.instance().getAllDeviceEx(0));
			devices.addAll(DeviceManager.instance().getAllDeviceEx(1));
			devices.addAll(DeviceManager.instance().getAllDeviceEx(2));
			for (Device info : devices) {
				String pwd = "";
				try {
					pwd = info.getPassWord();
					// Each stored password is encrypted as it stands with Aes256Utiles and written
					// back by device id.
					String Encrypting256Code = Aes256Utiles.encrypt("<AES_KEY>", pwd);//使用密钥，对加密原始信息进行AES256加密
					DeviceManager.instance().updateDevicePwd(Encrypting256Code, info.getId()); //保存256加密后密码
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// If encrypting or saving a device's password fails, the encryption of an
						// empty password is stored instead. If that also fails, the device is left
						// unchanged.
						pwd = "";
						String Encrypting256Code = Aes256Utiles.encrypt("<AES_KEY>", pwd);//使用密钥，对加密原始信息进行AES256加密
						DeviceManager.instance().updateDevicePwd(Encrypting256Code, info.getId()); //保存256加密后密码
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			// Version 109 is written after the loop whatever the per-device outcome, so this step
			// never runs twice.
			db.setVersion(109);
		}

	}


}
