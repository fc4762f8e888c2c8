package com.mm.db;

import android.database.Cursor;

import com.mm.buss.login.UpdateZeroChannelListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the channels table. A device's channels have num 0..n-1; its zero channels
 * (the multi-picture preview channels) have negative num -1, -2, ... and previewno set to the
 * number of pictures each shows. Every call locks on DBHelper.instance(), like the other managers.
 * Ids from 1000000 up belong to ChannelDao and are not looked up here.
 */
public class ChannelManager {
	private static ChannelManager channelManager;

	public static synchronized ChannelManager instance() {
		if (channelManager == null) {
			channelManager = new ChannelManager();
		}
		return channelManager;
	}

	/**
	 * Adds channels num 0..count-1 named "prefix 01", "prefix 02", ...
	 */
	public void insertChannelsByDid(int did, int count, String prefix) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = String.format(Locale.US, "%s %02d", prefix, i + 1);
		}
		insertChannelsByDid(did, names);
	}

	/**
	 * Adds one channel per name, num 0..names.length-1.
	 */
	public void insertChannelsByDid(int did, String[] names) {
		synchronized (DBHelper.instance()) {
			for (int i = 0; i < names.length; i++) {
				insertChannel(did, i, names[i], -1);
			}
		}
	}

	private void insertChannel(int did, int num, String name, int previewNo) {
		DBHelper.instance().getDatabase().execSQL(
				"INSERT INTO channels(did,num,name,previewno) VALUES(?,?,?,?)",
				new Object[] { did, num, name, previewNo });
	}

	/**
	 * Makes the device's channels match names: existing channels are renamed and keep their ids
	 * (favourite groups and pushes refer to them), missing ones are added, channels past the end
	 * are removed, and the device's channel count becomes names.length.
	 */
	public void updateChannelNames(int did, String[] names) {
		synchronized (DBHelper.instance()) {
			for (int i = 0; i < names.length; i++) {
				if (getChannelByDIDAndNum(did, i) == null) {
					insertChannel(did, i, names[i], -1);
				} else {
					updateChannelName(names[i], did, i);
				}
			}
			DBHelper.instance().getDatabase().execSQL(
					"DELETE FROM channels WHERE did=? AND num>=?",
					new Object[] { did, names.length });
			DeviceManager.instance().updateChnCountById(did, names.length);
		}
	}

	public void updateChannelName(String name, int did, int num) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"UPDATE channels SET name=? WHERE did=? AND num=?",
					new Object[] { name, did, num });
		}
	}

	public void updateChannelVTO(int isVTO, int did, int num) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"UPDATE channels SET isVTO=? WHERE did=? AND num=?",
					new Object[] { isVTO, did, num });
		}
	}

	/**
	 * Called when the device's multi-preview support changed: a device that supports it gets
	 * count/4 zero channels of 4 pictures (count up to 8) or count/16 of 16 pictures, named
	 * "0Channel-0", ...; a device that does not loses its zero channels.
	 */
	public void insertZeroChannel(Device device, int count) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"DELETE FROM channels WHERE did=? AND num<0",
					new Object[] { device.getId() });
			if (device.isSupportPreview()) {
				int zChannelLen = count <= 8 ? 4 : 16;
				int zChannelCount = count / zChannelLen;
				for (int i = 0; i < zChannelCount; i++) {
					insertChannel(device.getId(), -i - 1, "0Channel-" + i, zChannelLen);
				}
			}
		}
	}

	/**
	 * The listener declares nothing to call, so this is insertZeroChannel(device, count).
	 */
	public void insertZeroChannel(Device device, int count, UpdateZeroChannelListener listener) {
		insertZeroChannel(device, count);
	}

	public void deleteChannelsByDid(int did) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL(
					"DELETE FROM channels WHERE did=?", new Object[] { did });
		}
	}

	/**
	 * Zero channels first (-1, -2, ...), then num 0, 1, ...
	 */
	public List<Channel> getChannelsByDid(int did) {
		return query("SELECT * FROM channels WHERE did=? ORDER BY num<0 DESC, abs(num)",
				String.valueOf(did));
	}

	public List<Channel> getNormalChannelsByDid(int did) {
		return query("SELECT * FROM channels WHERE did=? AND num>=0 ORDER BY num",
				String.valueOf(did));
	}

	public List<String> getNormalChannelNamesByDid(int did) {
		List<String> names = new ArrayList<String>();
		for (Channel channel : getNormalChannelsByDid(did)) {
			names.add(channel.getName());
		}
		return names;
	}

	public List<Channel> getZeroChannelsByDid(int did) {
		return query("SELECT * FROM channels WHERE did=? AND num<0 ORDER BY num DESC",
				String.valueOf(did));
	}

	/**
	 * The zero channels of the device that owns channel cid.
	 */
	public List<Channel> getZeroChannelsByCid(int cid) {
		return query("SELECT * FROM channels WHERE did=(SELECT did FROM channels WHERE id=?) AND num<0 ORDER BY num DESC",
				String.valueOf(cid));
	}

	/**
	 * Returns null when no channel has this id.
	 */
	public Channel getChannelByID(int id) {
		List<Channel> channels = query("SELECT * FROM channels WHERE id=?", String.valueOf(id));
		return channels.isEmpty() ? null : channels.get(0);
	}

	/**
	 * Returns null when the device has no channel num.
	 */
	public Channel getChannelByDIDAndNum(int did, int num) {
		List<Channel> channels = query("SELECT * FROM channels WHERE did=? AND num=?",
				String.valueOf(did), String.valueOf(num));
		return channels.isEmpty() ? null : channels.get(0);
	}

	private List<Channel> query(String sql, String... args) {
		synchronized (DBHelper.instance()) {
			List<Channel> channels = new ArrayList<Channel>();
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Channel channel = new Channel();
				channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
				channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
				channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
				channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
				channel.setIsPlay(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_PLAY)));
				channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
				channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
				channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
				channel.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) == 1);
				channels.add(channel);
			}
			cursor.close();
			return channels;
		}
	}
}
