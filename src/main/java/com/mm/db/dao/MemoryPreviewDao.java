/*
 * Persists MemoryPreviewEntity rows through an ORMLite Dao from the DatabaseHelper for a uuid,
 * with add, list-all and delete-all. Methods lock the DAO object, and getInstance creates a new
 * one on each call. Errors are printed and swallowed.
 */
package com.mm.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.mm.db.DatabaseHelper;
import com.mm.db.entity.MemoryPreviewEntity;

import java.sql.SQLException;
import java.util.List;

public class MemoryPreviewDao {

	private Context context;
	private DatabaseHelper helper;
	private Dao<MemoryPreviewEntity, Integer> memoryPreviewDao;

	public MemoryPreviewDao(Context context, String uuid) {
		this.context = context;
		helper = DatabaseHelper.getHelper(context, uuid);

		try {
			memoryPreviewDao = helper.getDao(MemoryPreviewEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static MemoryPreviewDao getInstance(Context context, String uuid) {
		return new MemoryPreviewDao(context, uuid);
	}

	public synchronized void add(MemoryPreviewEntity memoryPreviewEntity) {
		try {
			memoryPreviewDao.create(memoryPreviewEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized List<MemoryPreviewEntity> getMemoryPreviewList() {
		// Returns null, not an empty list, when the query throws.
		List<MemoryPreviewEntity> memoryPreviewEntityList = null;
		try {
			memoryPreviewEntityList = memoryPreviewDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return memoryPreviewEntityList;
	}
	
	public synchronized void deleteAllMemoryPreview() {
		try {
			// Loads all rows, then deletes them as one list.
			memoryPreviewDao.delete(memoryPreviewDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
