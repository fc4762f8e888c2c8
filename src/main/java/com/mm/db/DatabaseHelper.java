package com.mm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.db.entity.MemoryPreviewEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The ORMLite helper behind DeviceDao, ChannelDao and MemoryPreviewDao: the cloud-account tables
 * CloudDevices, CloudChannels and memorypreviewentity, one database file per account uuid. It is a
 * file of its own, apart from DBHelper's devicechannel.db, whose user_version PhoneDBVersionManager
 * keeps.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final Map<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

	private DatabaseHelper(Context context, String uuid) {
		super(context, "cloud_" + uuid + ".db", null, DB_VERSION);
	}

	/**
	 * One helper per uuid for the whole process, so every DAO of an account shares one connection.
	 */
	public static synchronized DatabaseHelper getHelper(Context context, String uuid) {
		DatabaseHelper helper = helpers.get(uuid);
		if (helper == null) {
			helper = new DatabaseHelper(context.getApplicationContext(), uuid);
			helpers.put(uuid, helper);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, DeviceEntity.class);
			TableUtils.createTable(connectionSource, ChannelEntity.class);
			TableUtils.createTable(connectionSource, MemoryPreviewEntity.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
