package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the alarmchannel table: the alarm outputs of each device, num 0..n-1, named
 * "prefix 1", "prefix 2", ... until renamed. Every call locks on DBHelper.instance().
 */
public class AlarmChannelManager {
	private static AlarmChannelManager alarmChannelManager;

	public static synchronized AlarmChannelManager instance() {
		if (alarmChannelManager == null) {
			alarmChannelManager = new AlarmChannelManager();
		}
		return alarmChannelManager;
	}

	public void insertAlarmChannelByDev(int did, int count, String prefix) {
		synchronized (DBHelper.instance()) {
			for (int i = 0; i < count; i++) {
				insertAlarmChannel(did, i, 0, prefix);
			}
		}
	}

	private void insertAlarmChannel(int did, int num, int state, String prefix) {
		DBHelper.instance().getDatabase().execSQL(
				"INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
				new Object[] { did, num, String.format(Locale.US, "%s %d", prefix, num + 1), state });
	}

	/**
	 * Makes the device's alarm outputs those of the list, as the device reported them: the state
	 * of each known num is updated (its name stays), new nums are added with a default name, and
	 * nums the device no longer has are removed.
	 */
	public void updateAlarmChannlsByDev(int did, List<AlarmChannel> channels, String prefix) {
		synchronized (DBHelper.instance()) {
			StringBuilder marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			args.add(did);
			for (AlarmChannel channel : channels) {
				Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
						"SELECT id FROM alarmchannel WHERE did=? AND num=?",
						new String[] { String.valueOf(did), String.valueOf(channel.getNum()) });
				boolean exists = cursor.moveToNext();
				cursor.close();
				if (exists) {
					DBHelper.instance().getDatabase().execSQL(
							"UPDATE alarmchannel SET state=? WHERE did=? AND num=?",
							new Object[] { channel.getState(), did, channel.getNum() });
				} else {
					insertAlarmChannel(did, channel.getNum(), channel.getState(), prefix);
				}
				marks.append(marks.length() > 0 ? ",?" : "?");
				args.add(channel.getNum());
			}
			DBHelper.instance().getDatabase().execSQL(
					"DELETE FROM alarmchannel WHERE did=? AND num NOT IN (" + marks + ")",
					args.toArray());
		}
	}

	/**
	 * Ordered by num.
	 */
	public List<AlarmChannel> getAlarmChannelsByDev(int did) {
		synchronized (DBHelper.instance()) {
			List<AlarmChannel> channels = new ArrayList<AlarmChannel>();
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
					"SELECT * FROM alarmchannel WHERE did=? ORDER BY num",
					new String[] { String.valueOf(did) });
			while (cursor.moveToNext()) {
				AlarmChannel channel = new AlarmChannel();
				channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
				channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
				channel.setName(cursor.getString(cursor.getColumnIndex("name")));
				channel.setState(cursor.getInt(cursor.getColumnIndex("state")));
				channels.add(channel);
			}
			cursor.close();
			return channels;
		}
	}

	public void updateChannelName(String name, int did, int num) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"UPDATE alarmchannel SET name=? WHERE did=? AND num=?",
					new Object[] { name, did, num });
		}
	}

	/**
	 * True when the name is still free among the device's alarm outputs; DialogActivity refuses
	 * the rename when this is false.
	 */
	public boolean nameExist(int did, String name) {
		synchronized (DBHelper.instance()) {
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
					"SELECT count(*) FROM alarmchannel WHERE did=? AND name=?",
					new String[] { String.valueOf(did), name });
			boolean free = cursor.moveToNext() && cursor.getInt(0) == 0;
			cursor.close();
			return free;
		}
	}
}
