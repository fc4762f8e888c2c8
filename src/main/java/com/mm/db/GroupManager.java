/*
 * Stores named groups of channels in the groups table, where each group's members are a
 * comma-separated list of channel ids in channelMap. Reading a group splits that list and resolves
 * each id to a display name of the form "device name - channel name" in the group's channel map;
 * writing joins the map's keys back into the list. Ids below 1000000 are looked up by joining the
 * local channels and devices tables, while larger ids, minus 1000000, address entities from
 * ChannelDao and DeviceDao for the given user. Every method that touches the groups table holds
 * the DBHelper singleton's lock.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;

import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupManager {
	private static GroupManager groupManager = null;
	public static final int TYPE_ADD=1,TYPE_UPDATE=2;
	public static synchronized  GroupManager instance(){
		if(groupManager == null)
			groupManager = new GroupManager();
		return groupManager;
	}
	
	
	/**
	 * Builds every group row into a Group with its resolved channel map. A failure mid-scan is
	 * printed and the groups read so far are returned, so the list can be partial but is never
	 * null.
	 */
	public  List<Group> getAllGroups(Context context,String loginUserName){
		// Same monitor as DBHelper's synchronized methods; Java locks are reentrant, so the nested
		// calls that take it again do not block.
		synchronized (DBHelper.instance()) {
			List<Group> groups = new ArrayList<Group>();
			
			String sql = "select * from groups";
			Cursor cursor = null;
			
			try{
				
				cursor=DBHelper.instance().getDatabase().rawQuery(sql, null);
				while(cursor.moveToNext()){
					String tmpName = cursor.getString(cursor.getColumnIndex("name"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					Group group = new Group();
					
					group.setGroupId(id);
					group.setGroupName(tmpName);
					
					String channelStr = cursor.getString(cursor.getColumnIndex("channelMap"));
					setGroupChannelMap(group, channelStr, context, loginUserName);
					groups.add(group);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null)
					cursor.close();
			}
			 
			
			return groups;
		}
	}
	
	/**
	 * Returns null when no row has this id or the query fails.
	 */
	public  Group getGroupById(int groupId,Context context,String loginUserName){
		synchronized (DBHelper.instance()) {
			Group group = null;
			Cursor cursor = null;
			try {
				cursor=DBHelper.instance().getDatabase().rawQuery("SELECT * FROM groups where id = ?", new String[]{String.valueOf(groupId)});
				while(cursor.moveToNext()){
					group = new Group();
					group.setGroupId(cursor.getInt(cursor.getColumnIndex("id")));
					group.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
					
					String channelStr = cursor.getString(cursor.getColumnIndex("channelMap"));
					setGroupChannelMap(group, channelStr, context,loginUserName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return group;
		}
	}
	
	/**
	 * If several groups share the name, the loop keeps the last row read; null when none match.
	 */
	public  Group getGroupByName(String groupName,Context context,String loginUserName){
		synchronized (DBHelper.instance()) {
			Group group = null;
			Cursor cursor = null;
			try {
				cursor=DBHelper.instance().getDatabase().rawQuery("SELECT * FROM groups where name = ?", new String[]{groupName});
				while(cursor.moveToNext()){
					group = new Group();
					group.setGroupId(cursor.getInt(cursor.getColumnIndex("id")));
					group.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
					
					String channelStr = cursor.getString(cursor.getColumnIndex("channelMap"));
					setGroupChannelMap(group, channelStr, context,loginUserName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return group;
		}
	}
		
	/**
	 * Inserts the name plus the comma-joined channel ids; always returns true, and the new id is
	 * not set on the group.
	 */
	public  boolean addGroup(Group group){
		synchronized (DBHelper.instance()) {
			String sql="INSERT INTO groups(%s,%s) VALUES(?,?)";
			sql=String.format(Locale.US, sql, "name","channelMap");
			DBHelper.instance().getDatabase().execSQL(sql,
					new Object[]{group.getGroupName(),getStringFromMap(group)});
			
			return true;
		}
	}
	
	/**
	 * Adds the group, then takes the newest groups sequence value as its id; holding the lock
	 * keeps another insert through these methods from landing in between. With that id it resolves
	 * the channels and rewrites the row through updateGroup. Returns true even when the id could
	 * not be read and the channels were skipped.
	 */
	public  boolean addGroupWithChannels(Group group, List<Integer> channelIds, Context context, String loginUserName){
		synchronized (DBHelper.instance()) {
		boolean ret = false;
		
		if (addGroup(group))
		{
			int groupId = DBHelper.instance().getSequence("groups");
			if (groupId != -1)
			{
				group.setGroupId(groupId);
				addChannelsToGroup(group, channelIds, context, loginUserName);
			}
			
			ret = true;
		}
		
		return ret;
		}
	}
	
	public  boolean updateGroup(Group group){
		synchronized (DBHelper.instance()) {
			String sql="UPDATE groups SET %s=?, %s=? where %s=?";
			sql=String.format(Locale.US, sql, "name","channelMap","id");
			DBHelper.instance().getDatabase().execSQL(sql,
					new Object[]{group.getGroupName(),getStringFromMap(group),group.getGroupId()});
			
			return true;
		}
	}
	
	/**
	 * Removes only the groups row; the channel rows it listed are untouched.
	 */
	public  boolean delGroupById(int groupId){
		synchronized (DBHelper.instance()) {
			String sql="DELETE FROM %s where %s=?";
			sql=String.format(Locale.US, sql, "groups","id");
			DBHelper.instance().getDatabase().execSQL(sql,new String[]{String.valueOf(groupId)});
			return true;
		}
	}
	
	/**
	 * True when the name is free, that is, no group row has it.
	 */
	public boolean volidateGroupName(String groupName)
	{
		synchronized (DBHelper.instance()) {
			boolean ret = true;
		
			String sql = "SELECT id FROM groups WHERE name = ?";
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{groupName});
			if (cursor.getCount() > 0)
			{
				ret = false;
			}
			
			cursor.close();
			
			return ret;
		}
	}
	
	/**
	 * Fills the group's map from the stored list, e.g. "5,1000003": 5 is found through the
	 * channels-devices join and 1000003 through ChannelDao entity 3. An empty string adds nothing.
	 * Ids whose channel or device cannot be found are left out, so the map can hold fewer entries
	 * than the list.
	 */
	private void setGroupChannelMap(Group group, String channelStr, Context context, String loginUserName)
	{
		synchronized (DBHelper.instance()) {
			String[] channels = null;

			int channelsLen = 0;
			if (!"".equals(channelStr))
			{
				//Parse channels id;
				channels = channelStr.split(",");
				channelsLen = channels.length;
			}
			
			for (int i = 0; i < channelsLen; i++) 
			{
				// A non-numeric entry throws NumberFormatException, which the group getters catch
				// and print.
				int channelId = Integer.valueOf(channels[i]);
				// ids from 1000000 up are offsets into the ChannelDao entities
				if (channelId >= 1000000)
				{
					ChannelDao channelDao = ChannelDao.getInstance(context, loginUserName);
					ChannelEntity channelEntity = channelDao.getChannelEntityById(channelId - 1000000);
					if (channelEntity != null)
					{
						DeviceDao deviceDao = DeviceDao.getInstance(context, loginUserName);
						DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
						if (deviceEntity != null)
						{
							String perviewName = deviceEntity.getDeviceName() + " - " + channelEntity.getName();
							group.getChannelMap().put(channelId, perviewName);
						}
					}
				}
				else
				{
					// Inner join: a channel whose device row is missing yields no row and so no
					// map entry.
					String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "+channelId;	
					Cursor cursor = DBHelper.instance().getDatabase().rawQuery(groupChannelSQL, null);
					while(cursor.moveToNext())
					{
						String perviewName = new StringBuilder().append(cursor.getString(1)).append(" - ").
								 append(cursor.getString(0)).toString();
						group.getChannelMap().put(channelId, perviewName);
					}
					
					cursor.close();
				}
				
			}
		}
	}
	
	/**
	 * Resolves each id as setGroupChannelMap does, adding names to the existing map rather than
	 * replacing it, then saves the whole map with updateGroup; the group must already carry its
	 * database id.
	 */
	public void addChannelsToGroup(Group group, List<Integer> channelIds, Context context, String loginUserName)
	{
		synchronized (DBHelper.instance()) {
			for (int i = 0; i < channelIds.size(); i++)
			{
				int channelId = channelIds.get(i);
				if (channelId >= 1000000)
				{
					ChannelDao channelDao = ChannelDao.getInstance(context, loginUserName);
					ChannelEntity channelEntity = channelDao.getChannelEntityById(channelId - 1000000);
					if (channelEntity != null)
					{
						DeviceDao deviceDao = DeviceDao.getInstance(context, loginUserName);
						DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
						if (deviceEntity != null)
						{
							String perviewName = deviceEntity.getDeviceName() + " - " + channelEntity.getName();
							group.getChannelMap().put(channelId, perviewName);
						}
					}
				}
				else
				{
					String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "+channelId;	
					Cursor cursor = DBHelper.instance().getDatabase().rawQuery(groupChannelSQL, null);
					while(cursor.moveToNext())
					{
						String perviewName = new StringBuilder().append(cursor.getString(1)).append(" - ").
								 append(cursor.getString(0)).toString();
						group.getChannelMap().put(channelId, perviewName);
					}
					
					cursor.close();
				}
			}
			
			updateGroup(group);
		}
	}
	
	/**
	 * Joins the map's keys with commas in the map's iteration order, e.g. keys 5 and 1000003 give
	 * "5,1000003"; an empty map gives an empty string, which setGroupChannelMap reads back as no
	 * channels.
	 */
	private String getStringFromMap(Group group)
	{
		synchronized (DBHelper.instance()) {
			StringBuffer groupStr = new StringBuffer();
			Iterator<Map.Entry<Integer, String>> iterator = group.getChannelMap().entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<Integer, String> entry = iterator.next();
				int channelId = entry.getKey();
				
				if (groupStr.length() <= 0)
				{
					groupStr.append(String.valueOf(channelId));
				}
				else
				{
					groupStr.append("," + String.valueOf(channelId));
				}
			}
			
			return groupStr.toString();
		}
	}
	
	/**
	 * Not locked; asks ChannelManager for each id in the map and drops ids it returns null for, so
	 * the result can be shorter than the map.
	 */
	public List<Channel> getChannels(Group group)
	{
		List<Channel> channels = new ArrayList<Channel>();
		
		Iterator<Map.Entry<Integer, String>> iterator = group.getChannelMap().entrySet().iterator();
		while (iterator.hasNext()) 
		{
			Map.Entry<Integer, String> entry = iterator.next();
			int channelId = entry.getKey();
			
			Channel channel = ChannelManager.instance().getChannelByID(channelId);
			if (channel != null)
			{
				channels.add(channel);
			}
		}
		
		return channels;
	}
	
	/**
	 * True if any channel in the group belongs to deviceId and has a negative num; the loop stops
	 * at the first match.
	 */
	public boolean containsZeroChannel(Group group, int deviceId)
	{
		boolean ret = false;
		
		List<Channel> channels = getChannels(group);
		for (Channel channel : channels) 
		{
			if (channel.getNum() < 0 && channel.getdId() == deviceId)
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
