/*
 * Owns the app's single SQLite database file and the schema of its tables for devices, channels,
 * groups, pushes, alarms, maps, messages and alarm parts. Callers set a Context with init, open
 * the database, then run initDataBase, which creates missing tables and, for phones, runs the
 * version upgrade and makes sure a push id exists. Synchronized methods lock the singleton, and
 * GroupManager locks the same object, so those calls never run at the same time. The private demo
 * helpers seed demo devices, channels and groups once, tracked by flags in SharedPreferences.
 */
package com.mm.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.buss.oem.OEMMoudle;
import com.mm.logic.utility.Aes256Utiles;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DBHelper{
	/**
	 * Lazily created singleton; instance() is static synchronized, so only one is ever built.
	 */
	private static DBHelper dbHelper = null;
	private static final String DBNAME="devicechannel.db";

	private static final String DEVICE_SQL="CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY " +
			"KEY autoincrement,ip VARCHAR,port INTEGER,username VARCHAR,password VARCHAR,devicename VARCHAR,channelcount INTEGER,uid VARCHAR)";
	private static final String CHANNEL_SQL="CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY " +
			"KEY autoincrement,did INTEGER,num INTEGER,name VARCHAR,isplay INTEGER DEFAULT 0,playNum INTEGER DEFAULT 0,isfavorite INTEGER DEFAULT 0)";
	private static final String GROUP_SQL="CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY " +
			"KEY autoincrement,name VARCHAR,channelMap VARCHAR)";
	private static final String PUSH_SQL="CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY " +
			"KEY autoincrement,channelId INTEGER,deviceId INTEGER,type VARCHAR,uid VARCHAR,period bigint)";
	private static final String ALARM_SQL="CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY " +
			"KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER)";
	private static final String EMAP_SQL="CREATE TABLE IF NOT EXISTS emap(id INTEGER PRIMARY " +
			"KEY autoincrement,name VARCHAR,path VARCHAR,desc VARCHAR)";
	private static final String PRECHANNEL_SQL = "CREATE TABLE IF NOT EXISTS prechannels(id INTEGER PRIMARY KEY autoincrement,split INTEGER,memorymsg VARCHAR)";
	private static final String DOOR_DETAIL_SQL = "CREATE TABLE IF NOT EXISTS doordetail(id INTEGER PRIMARY KEY autoincrement,deivceid INTEGER,subscribe INTEGER,soundonly INTEGER)";
	private static final String MESSAGE_SQL = "CREATE TABLE IF NOT EXISTS messages(id INTEGER PRIMARY " +
			"KEY autoincrement,sn VARCHAR,devicename VARCHAR,uid VARCHAR,channelnum INTEGER,alarmtype VARCHAR,alarmtime VARCHAR,checked INTEGER default 0,alarmenable INTEGER default 0)";
	private static final String ALARMPART_SQL = "CREATE TABLE IF NOT EXISTS alarmpart(id INTEGER PRIMARY " +
			"KEY autoincrement,alarmboxsn VARCHAR,sn VARCHAR,name VARCHAR,channelID INTEGER,state VARCHAR,partType INTEGER,assDeviceSn VARCHAR,assChannelID INTEGER,modeState INTEGER default 0,enable INTEGER default 0)";


	/**
	 * Open handle, null until an open succeeds and again after close; getDatabase reopens it on
	 * demand.
	 */
	private SQLiteDatabase mDataBase=null;
	/**
	 * Set by init and used by open() and getDatabase, so init must come before either.
	 */
	private Context context;
	public static synchronized DBHelper instance(){
		if(dbHelper == null)
			dbHelper=new DBHelper();
		return dbHelper;
	}
	public enum DB_TYPE{
		PHONE,
		PAD
	};
	
	public synchronized void init(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Uses the Context from init. Without init the resulting NullPointerException is caught like
	 * any open failure, so the result is false rather than a crash.
	 */
	public synchronized boolean open()
	{
		boolean ret = true;
		try {
			mDataBase = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}

		if (mDataBase == null)
		{
			ret = false;
		}
		
		return ret;
	}
	
	public synchronized void close()
	{
		if(mDataBase != null)
		{
			mDataBase.close();
			mDataBase = null;
		}
	}
	
	/**
	 * Reopens lazily after close; returns null when no Context was set or opening fails, so
	 * callers that chain rawQuery on it will throw.
	 */
	public synchronized SQLiteDatabase getDatabase()
	{
		if(mDataBase == null)
			open(context);
		return mDataBase;
	}
	
	/**
	 * Reads the last AUTOINCREMENT value SQLite recorded for tableName, which is the id of the
	 * newest insert, e.g. 3 after three rows were added to groups. Gives -1 when the database is
	 * not open or the table has no sequence row yet.
	 */
	public synchronized int getSequence(String tableName)
	{
		int id = -1;
		if (mDataBase != null)
		{
			String getAutoIncrementSql="SELECT seq FROM  sqlite_sequence WHERE name = ?";
			Cursor cursor = mDataBase.rawQuery(getAutoIncrementSql, new String[]{tableName});
			while (cursor.moveToNext())
			{
				id = cursor.getInt(0);
			}
			cursor.close();
		}

		return id;
	}
	
	/**
	 * Same as open() but with an explicit Context; a null Context returns false and leaves
	 * mDataBase as it was.
	 */
	public synchronized boolean open(Context context)
	{
		boolean ret = false;
		if (context != null)
		{
			ret = true;
			try {
				mDataBase = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}

			if (mDataBase == null)
			{
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Needs a successful open first, otherwise it does nothing. Every statement uses IF NOT
	 * EXISTS, so running it on each start keeps existing data; only PHONE runs the upgrade and
	 * push-id step, PAD gets the tables alone.
	 */
	public void initDataBase(Context context, DB_TYPE type)
	{
		if (mDataBase != null)
		{
			mDataBase.execSQL(DEVICE_SQL);
	        mDataBase.execSQL(CHANNEL_SQL);
	        mDataBase.execSQL(GROUP_SQL);
	        mDataBase.execSQL(PUSH_SQL);
	        mDataBase.execSQL(ALARM_SQL);
	        mDataBase.execSQL(EMAP_SQL);
	        mDataBase.execSQL(PRECHANNEL_SQL);
	        mDataBase.execSQL(DOOR_DETAIL_SQL);
	        mDataBase.execSQL(MESSAGE_SQL);
			mDataBase.execSQL(ALARMPART_SQL);
	        if (type == DB_TYPE.PHONE)
			{
				PhoneDBVersionManager.instance().upgradeDatabase(mDataBase, context);
				InitDeviceUID(context);
			}
		}
	}
	
	/**
	 * Creates the push id once: a random UUID stored under pushId in the demoDevice preferences,
	 * and later calls keep it because it is written only when absent.
	 */
	private void InitDeviceUID(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
		String pushId = sp.getString("pushId", null);
		if (pushId == null)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("pushId", UUID.randomUUID().toString());
			editor.commit();
		}
	}
	
	private void InitDemoDevice(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
		boolean isInit = sp.getBoolean("init", false);
		// Seeds once per install: the init flag is set only after every demo row is inserted.
		if (!isInit)
		{
			// One transaction for all demo devices and channels: if any conversion or insert
			// throws, endTransaction rolls everything back and the flag stays false, so the next
			// run tries again.
			mDataBase.beginTransaction();
			try 
			{
				String sql = "INSERT INTO devices(ip,port,username,password,devicename,channelcount,uid,devicetype) VALUES(?,?,?,?,?,?,?,?)";
				
				List<Device> demos = OEMMoudle.instance().getDemoDevices();
				for (Device demo : demos) 
				{
					int channelCount  = Integer.valueOf(demo.getChannelCount());
					int deviceId = -1;
					UUID uid = UUID.randomUUID();
					String devicename = demo.getDeviceName();
					String ip = demo.getIp();
					int port = Integer.valueOf(demo.getPort());
					String username = demo.getUserName();
					String password = demo.getPassWord();

					// The password column holds the encrypted form, not the value from the demo
					// entry.
					password = Aes256Utiles.encrypt("<AES256_KEY>", password);
					int devicetype = Integer.valueOf(demo.getDeviceType());
					mDataBase.execSQL(sql, new Object[]{ip, port, username, password, devicename,
							channelCount, uid.toString(), devicetype});
					
					//get auto increment id
					String getAutoIncrementSql="SELECT seq FROM  sqlite_sequence WHERE name = ?";
					// Reads the id just assigned to this device row, which the channel rows need
					// as did.
					Cursor cursor = mDataBase.rawQuery(getAutoIncrementSql, new String[]{"devices"});
					while (cursor.moveToNext())
					{
						deviceId = cursor.getInt(0);
					}
					cursor.close();
					
					//channels
					if (deviceId != -1)
					{
						String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
						// One row per channel, num counting from 0 and the name two-digit and
						// one-based: channelCount 3 gives nums 0, 1, 2 named Channel 01, Channel
						// 02, Channel 03.
						for (int i = 0; i < channelCount; i++) 
						{
							String channelName = "Channel" + " " + String.format(Locale.US, "%02d", i+1);
							mDataBase.execSQL(insertChannelSql, new Object[]{deviceId, i, channelName});
						}
					}
				}
				
				mDataBase.setTransactionSuccessful();
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("init", true);
				editor.commit();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally
			{
				mDataBase.endTransaction();
			}
		}
		else
		{
			// Already seeded: renames demo devices from Demo to DEMO and fills in the push id if
			// it is missing.
			mDataBase.execSQL("UPDATE devices SET devicename = 'DEMO' WHERE devicename = 'Demo'");
			
			String pushId = sp.getString("pushId", null);
			if (pushId == null)
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pushId", UUID.randomUUID().toString());
				editor.commit();
			}
		}
	}
	
	/**
	 * Adds the demo groups once; a null list leaves the init flag unset, so a later call retries.
	 */
	private void initDemoGroup(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("demoGroup", Context.MODE_PRIVATE);
		boolean isInit = sp.getBoolean("init", false);
		if (!isInit)
		{
			List<Group> groups = OEMMoudle.instance().getDemoGroups();
			if (groups != null)
			{
				for (Group group : groups)
				{
					GroupManager.instance().addGroup(group);
				}

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("init", true);
				editor.commit();
			}
		}
	}
}
