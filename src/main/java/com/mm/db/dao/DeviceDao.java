/*
 * Stores device records through an ORMLite Dao for DeviceEntity, taken from the DatabaseHelper for
 * a uuid. It offers adds, deletes, lookups by sn, name or id, and a filtered name search. Each
 * method is synchronized on its DeviceDao object, and getInstance returns a new object on each
 * call. SQLExceptions are printed and swallowed, so failures show up as null, false, an empty list
 * or a skipped write.
 */
package com.mm.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mm.db.DatabaseHelper;
import com.mm.db.entity.DeviceEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据库处理类
 */
public class DeviceDao {

	private Context context;
	private DatabaseHelper helper;
	private Dao<DeviceEntity, Integer> deviceDao;

	public DeviceDao(Context context, String uuid) {
		this.context = context;
		helper = DatabaseHelper.getHelper(context, uuid);
		try {
			deviceDao = helper.getDao(DeviceEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static DeviceDao getInstance(Context context, String uuid) {
		return new DeviceDao(context, uuid);
	}

	public synchronized void add(DeviceEntity deviceEntity) {
		try {
			deviceDao.create(deviceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量设备添加
	 * 
	 * @param deviceEntityList
	 */
	public synchronized void addAll(List<DeviceEntity> deviceEntityList) {
		// Entities are created one by one; a failure skips that entity and the rest still go in.
		for (DeviceEntity entity : deviceEntityList) {
			this.add(entity);
		}
	}

	/**
	 * 批量删除设备
	 */
	public synchronized void deleteAll() {
		try {
			// Reads all rows, then deletes that list.
			deviceDao.delete(deviceDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过id删除设备
	 * 
	 * @param id
	 */
	public synchronized void deleteById(int id) {
		try {
			deviceDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得设备列表
	 */
	public synchronized List<DeviceEntity> getDeviceList() {
		List<DeviceEntity> deviceEntityList = new ArrayList<DeviceEntity>();
		try {
			// The empty list is returned only if queryForAll throws.
			deviceEntityList = deviceDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deviceEntityList;
	}

	/**
	 * 通过名称或sn查询设备实体是否存在 true存在 false 不存在
	 * 
	 * @param name
	 * @param sn
	 */
	public synchronized boolean isNameOrSnExit(String name, String sn) {
		List<DeviceEntity> deviceEntityList = null;
		List<DeviceEntity> deviceEntitySNList = null;
		try {
			// Both queries share one try. If the sn query throws, the name query never runs and
			// the result is false. If only the name query throws, an sn match still counts.
			deviceEntitySNList = deviceDao.queryForEq("sn", sn);
			deviceEntityList = deviceDao.queryForEq("devicename", name);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ((deviceEntityList != null && deviceEntityList.size() > 0) || (deviceEntitySNList != null && deviceEntitySNList
				.size() > 0));
	}

	/**
	 * 通过名称查询设备实体是否存在 true存在 false 不存在
	 * 
	 * @param name
	 */
	public synchronized boolean isNameExit(String name) {
		List<DeviceEntity> deviceEntityList = null;
		try {
			deviceEntityList = deviceDao.queryForEq("devicename", name);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ((deviceEntityList != null && deviceEntityList.size() > 0));
	}

	/**
	 * 通过sn查询设备实体是否存在 true存在 false 不存在
	 * 
	 * @param sn
	 */
	public synchronized boolean isSnExit(String sn) {
		List<DeviceEntity> deviceEntityList = null;
		try {
			deviceEntityList = deviceDao.queryForEq("sn", sn);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ((deviceEntityList != null && deviceEntityList.size() > 0));
	}

	/**
	 * 通过sn查询单个设备实体
	 * 
	 * @param sn
	 */
	public synchronized DeviceEntity getDeviceBySN(String sn) {
		List<DeviceEntity> deviceEntityList = null;

		try {
			deviceEntityList = deviceDao.queryForEq("sn", sn);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns the first matching device, or null.
		return ((deviceEntityList != null && deviceEntityList.size() > 0) ? deviceEntityList.get(0) : null);
	}

	/**
	 * 通过id查询设备
	 * 
	 * @param id
	 */
	public synchronized DeviceEntity getDeviceById(int id) {
		DeviceEntity entity = null;
		try {
			// ORMLite's queryForId returns null when no row has this id.
			entity = deviceDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * This is a full-row update of deviceEntity, writing the same columns as updateDeviceName, not
	 * only the password.
	 */
	public synchronized void updateDevicePwd(DeviceEntity deviceEntity) {
		try {
			deviceDao.update(deviceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateDeviceName(DeviceEntity deviceEntity) {
		try {
			deviceDao.update(deviceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过名称模糊查询
	 * 
	 * @param likeStr
	 *            模糊名称匹配串
	 * @return 查询到的设备列表
	 */
	public synchronized List<DeviceEntity> getDeviceListLikeName(String likeStr) {
		List<DeviceEntity> deviceEntityList = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao
					.queryBuilder();
			// Keeps rows with devcieIsShared 0, devType 2 or 3, and a devicename containing
			// likeStr; for example "cam" matches names with cam anywhere in them.
			deviceEntityList = queryBuilder.where().eq("devcieIsShared", 0).and().in("devType", 2,3)
					.and().like("devicename", "%" + likeStr + "%").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deviceEntityList;
	}
}
