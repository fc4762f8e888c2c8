/*
 * Maps a row of the CloudChannels table through ORMLite and turns it into a Channel for the rest
 * of the app. The COL_ constants feed the @DatabaseField annotations and so fix each column name,
 * and ORMLite reads and writes the annotated fields. toChannel offsets the generated row id by
 * CLOUD_CHANNEL_BASE and hands this entity to the result, while compareTo lets channel lists be
 * sorted by num.
 */
package com.mm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.db.Channel;

import java.io.Serializable;

@DatabaseTable(tableName = ChannelEntity.TAB_NAME)
public class ChannelEntity implements Serializable,Comparable<ChannelEntity>{
	public static final String TAB_NAME = "CloudChannels";
	/**
	 * Added to the generated row id in toChannel, so a row with id 5 yields a Channel with id
	 * 1000005.
	 */
	public static final int CLOUD_CHANNEL_BASE = 1000000;
	/**
	 * Editing any COL_ string changes the column ORMLite creates and queries, so data stored under
	 * the old name stops loading into that field.
	 */
	public static final String COL_ID = "id";
	public static final String COL_DSN = "deviceSn";
	public static final String COL_PREVIEWNO = "previewNo";
	public static final String COL_NUM = "num";
	public static final String COL_NAME = "name";
	public static final String COL_CLOUD_STATE = "cloud_state";	
	
	
	public static final String COL_ELECTRIC = "electric";
	public static final String COL_WIFI_LINK_ENABLE = "wifiLinkEnable";
	public static final String COL_WIFI_SSID = "wifiSSID";
	public static final String COL_WIFI_INTENSITY = "wifiIntensity";
	public static final String COL_ONLINE_STATUS = "onlineStatus";
	public static final String COL_ALARM_TYPES = "alarmTypes";
	public static final String COL_ABILITY = "ability";
	
	@DatabaseField(columnName = ChannelEntity.COL_ID, generatedId = true)
	private int id;
	
	/**
	 * canBeNull = false makes this a NOT NULL column, so inserting an entity whose deviceSN is
	 * still null fails.
	 */
	@DatabaseField(columnName = ChannelEntity.COL_DSN, canBeNull = false)
	private String deviceSN;
	
	@DatabaseField(columnName = ChannelEntity.COL_NUM, canBeNull = false)
	private int num;// 全局通道号，连续
	
	@DatabaseField(columnName = ChannelEntity.COL_PREVIEWNO, canBeNull = false)
	private int previewNo;// 本地预览通道号，可能不连续
	
	@DatabaseField(columnName = ChannelEntity.COL_NAME)
	private String name;

	@DatabaseField(columnName = ChannelEntity.COL_CLOUD_STATE)
	private int cloudState;	
	

	
	@DatabaseField(columnName = ChannelEntity.COL_ELECTRIC)
	private int electric;	
	@DatabaseField(columnName = ChannelEntity.COL_WIFI_LINK_ENABLE)
	private int wifiLinkEnable;	
	@DatabaseField(columnName = ChannelEntity.COL_WIFI_SSID)
	private String wifiSSID;	
	@DatabaseField(columnName = ChannelEntity.COL_WIFI_INTENSITY)
	private int wifiIntensity;	
	@DatabaseField(columnName = ChannelEntity.COL_ONLINE_STATUS)
	private int onlineStatus;	
	@DatabaseField(columnName = ChannelEntity.COL_ALARM_TYPES)
	private String alarmTypes;	
	@DatabaseField(columnName = ChannelEntity.COL_ABILITY)
	private String ability;
	
	private boolean isSelected;
	private String chanCoverPath;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getCloudState() {
		return cloudState;
	}

	public void setCloudState(int cloudState) {
		this.cloudState = cloudState;
	}
	

	public int getPreviewNo() {
		return previewNo;
	}

	public void setPreviewNo(int previewNo) {
		this.previewNo = previewNo;
	}

	public int getElectric() {
		return electric;
	}

	public void setElectric(int electric) {
		this.electric = electric;
	}

	public int getWifiLinkEnable() {
		return wifiLinkEnable;
	}

	public void setWifiLinkEnable(int wifiLinkEnable) {
		this.wifiLinkEnable = wifiLinkEnable;
	}
	public String getWifiSSID() {
		return wifiSSID;
	}

	public void setWifiSSID(String wifiSSID) {
		this.wifiSSID = wifiSSID;
	}

	public int getWifiIntensity() {
		return wifiIntensity;
	}

	public void setWifiIntensity(int wifiIntensity) {
		this.wifiIntensity = wifiIntensity;
	}
	

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
	

	
	public String getChanCoverPath() {
		return chanCoverPath;
	}

	public void setChanCoverPath(String chanCoverPath) {
		this.chanCoverPath = chanCoverPath;
	}
	


	public String getAlarmTypes() {
		return alarmTypes;
	}

	public void setAlarmTypes(String alarmTypes) {
		this.alarmTypes = alarmTypes;
	}

	public String getAbility() {
		return ability;
	}

	public void setAbility(String ability) {
		this.ability = ability;
	}

	/**
	 * 进行转换
	 */
	public Channel toChannel(){
		Channel channel = new Channel();
		channel.setId(this.id + CLOUD_CHANNEL_BASE);
		channel.setNum(this.num);
		channel.setName(this.name);
		// previewNo is copied only for a negative num; otherwise the Channel keeps whatever
		// previewNo it was constructed with.
		if (num < 0){
			channel.setPreviewNo(previewNo);
		}
		
		// Fields not copied above, such as deviceSN, onlineStatus or ability, reach the Channel
		// only through the entity handed over here.
		channel.setChannelEntity(this);
		return channel;
	}

	/**
	 * Orders by num ascending: num 3 against 7 gives -1, and 7 against 3 gives 1. Equal num gives
	 * 0 even when deviceSN or id differ, and a null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(ChannelEntity oEntity) {
		if ( this.num == oEntity.num )
        {
            return 0;// 相等为0
        }
        else if ( this.num > oEntity.num )
        {
            return 1;// 大于为1
        }
		
        return -1;// 小于为-1
		
		
	}
	
}
