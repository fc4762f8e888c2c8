/*
 * Caches per-device channel records through an ORMLite Dao for ChannelEntity, obtained from the
 * DatabaseHelper for a given uuid. Rows are grouped by deviceSn and ordered by num. The update
 * methods clear a device's rows, then rewrite the names as nums 0 upward and zero channels as nums
 * -1, -2 and so on. Methods are synchronized on the ChannelDao object, and getInstance builds a
 * new one on each call, so two instances do not exclude each other. SQLExceptions are printed and
 * swallowed, leaving null results or skipped writes.
 */
package com.mm.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mm.db.DatabaseHelper;
import com.mm.db.entity.ChannelEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelDao {

	private Context context;
	private DatabaseHelper helper;
	/**
	 * Stays null if getDao throws in the constructor.
	 */
	private Dao<ChannelEntity, Integer> channelDao;

	public ChannelDao(Context context, String uuid) {
		this.context = context;
		helper = DatabaseHelper.getHelper(context, uuid);
		try {
			channelDao = helper.getDao(ChannelEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static ChannelDao getInstance(Context context, String uuid) {
		return new ChannelDao(context, uuid);
	}

	/**
	 * A failed create is printed and not rethrown, so callers cannot tell that it failed.
	 */
	public synchronized void add(ChannelEntity channelEntity) {
		try {
			channelDao.create(channelEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量通道添加
	 * 
	 * @param channelEntityList
	 */
	public synchronized void addAll(List<ChannelEntity> channelEntityList) {
		// Each entity is created separately, so one failure does not stop the rest, and rows
		// written earlier stay.
		for (ChannelEntity entity : channelEntityList) {
			this.add(entity);
		}
	}

	/**
	 * 批量删除通道
	 */
	public synchronized void deleteAll() {
		try {
			// Loads every row into memory, then deletes that list.
			channelDao.delete(channelDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除设备下的所有通道
	 */
	public synchronized void deleteBySn(String sn) {
		try {
			DeleteBuilder<ChannelEntity, Integer> deleteBuilder = channelDao.deleteBuilder();
			deleteBuilder.where().eq("deviceSn", sn);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list is sorted by ChannelEntity's natural order. The method returns null when the query
	 * throws.
	 */
	public synchronized List<ChannelEntity> getChannelListBySN(String sn) {
		List<ChannelEntity> channelEntityList = null;
		try {
			channelEntityList = channelDao.queryForEq("deviceSn", sn);
			Collections.sort(channelEntityList);
		} catch (SQLException e) {
			Log.e("channelListException", e.toString());
			e.printStackTrace();
		}
		return channelEntityList;
	}

	/**
	 * 通过sn和通道号查询通道实体
	 * 
	 * @param sn
	 * @param num
	 */
	public synchronized ChannelEntity getChannelBySNAndNum(String sn, int num) {
		List<ChannelEntity> channelEntityList = null;
		QueryBuilder<ChannelEntity, Integer> queryBuilder = channelDao.queryBuilder();

		try {
			queryBuilder.where().eq("deviceSn", sn).and().eq("num", num);
			channelEntityList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns the first match, or null when nothing matches or the query throws.
		return ((channelEntityList != null && channelEntityList.size() > 0) ? channelEntityList.get(0) : null);
	}

	/**
	 * 更新设备的通道名称列表 检查数据库中是否已经有通道的名字列表 如果有,先删除,再插入
	 */
	public synchronized void updateChannelNames(String sn, String[] names) {
		// Names are stored in array order, so names[i] becomes channel num i; for example
		// {"A","B"} gives nums 0 and 1. The delete runs only when the device already has rows.
		List<ChannelEntity> existList = getChannelListBySN(sn);
		if (null != existList && existList.size() > 0) {// 如果设备有通道名字的缓存则先删除
			deleteBySn(sn);
		}
		for (int i = 0; i < names.length; i++) {
			ChannelEntity channelEntity = new ChannelEntity();
			channelEntity.setName(names[i]);
			channelEntity.setDeviceSN(sn);
			channelEntity.setNum(i);
			add(channelEntity);
		}
	}

	/**
	 * 更新设备的通道名称列表 检查数据库中是否已经有通道的名字列表 如果有,先删除,再插入 创建0通道
	 */
	public synchronized void updateChannelNameLists(String sn, List<String> names, int zChannel, int zChannelLen) {
		// Example: with zChannel = 2 and zChannelLen = 4, rows 0Channel-0 and 0Channel-1 get nums
		// -1 and -2 and previewNo 4. Then each name i gets num i and previewNo -1.
		List<ChannelEntity> existList = getChannelListBySN(sn);
		ChannelEntity zChannelEntity;
		List<ChannelEntity> zChannelList = new ArrayList<ChannelEntity>();
		if (null != existList && existList.size() > 0) {// 如果设备有通道名字的缓存则先删除
			deleteBySn(sn);
		}
		existList.clear();
		for (int i = 0; i < zChannel; i++) {
			zChannelEntity = new ChannelEntity();
			zChannelEntity.setName("0Channel-" + (i));
			zChannelEntity.setDeviceSN(sn);
			zChannelEntity.setNum(-i - 1);
			zChannelEntity.setPreviewNo(zChannelLen);
			zChannelList.add(zChannelEntity);
		}
		// Zero channels are written before the named channels.
		addAll(zChannelList);

		for (int i = 0; i < names.size(); i++) {
			ChannelEntity channelEntity = new ChannelEntity();
			channelEntity.setName(names.get(i));
			channelEntity.setDeviceSN(sn);
			channelEntity.setNum(i);
			channelEntity.setPreviewNo(-1);
			add(channelEntity);
		}
	}

	/**
	 * 更新设备的通道名称列表，创建0通道 检查数据库中是否已经有通道的名字列表 如果有,先删除,再插入
	 */
	public synchronized void insertZeroChannel(String sn, String[] names) {
		List<ChannelEntity> existList = getChannelListBySN(sn);
		if (null != existList && existList.size() > 0) {// 如果设备有通道名字的缓存则先删除
			deleteBySn(sn);
		}
		// The count comes from rows read before the delete, so the zero-channel count follows the
		// old channel count: 8 old rows give 8 / 4 = 2, 16 give 16 / 16 = 1, and 3 give 0.
		int channelNum = existList.size();
		int zChannelNum;
		if (channelNum <= 8) {
			zChannelNum = channelNum / 4;
		} else {
			zChannelNum = channelNum / 16;
		}
		// The names go in first, as updateChannelNames deletes every channel of sn. Zero channels
		// get negative nums, as in updateChannelNameLists.
		updateChannelNames(sn, names);
		for (int i = 0; i < zChannelNum; i++) {
			ChannelEntity channelEntity = new ChannelEntity();
			channelEntity.setName("0Channel-" + (i));
			channelEntity.setDeviceSN(sn);
			channelEntity.setNum(-i - 1);
			add(channelEntity);
		}
	}

	/**
	 * 更新设备的通道名称列表 检查数据库中是否已经有通道的名字列表 如果有,先删除,再插入
	 */
	public synchronized void updateChannelNames(String sn, List<String> names) {
		// A null or empty list leaves the stored channels untouched, unlike the array overload.
		if (null == names || names.size() == 0) {
			return;
		}
		List<ChannelEntity> existList = getChannelListBySN(sn);
		if (null != existList && existList.size() > 0) {// 如果设备有通道名字的缓存则先删除
			deleteBySn(sn);
		}

		for (int i = 0; i < names.size(); i++) {
			ChannelEntity channelEntity = new ChannelEntity();
			channelEntity.setName(names.get(i));
			channelEntity.setDeviceSN(sn);
			channelEntity.setNum(i);
			add(channelEntity);
		}
	}

	/**
	 * Writes every field of channel to the row with its id.
	 */
	public synchronized void updateChannel(ChannelEntity channel) {
		try {
			channelDao.update(channel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entity is updated on its own; a failed update is printed and the loop continues.
	 */
	public synchronized void updateChannelAbility(List<ChannelEntity> channels) {
		for (int i = 0; i < channels.size(); i++) {
			try {
				channelDao.update(channels.get(i));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过通道id查询通道实体
	 * 
	 * @param id
	 */
	public synchronized ChannelEntity getChannelEntityById(int id) {
		List<ChannelEntity> channelEntityList = null;
		try {
			channelEntityList = channelDao.queryForEq("id", id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ((channelEntityList != null && channelEntityList.size() > 0) ? channelEntityList.get(0) : null);
	}

}
