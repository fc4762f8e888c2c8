/*
 * Holds one channel of a device in memory, together with column-name constants for the channels
 * table; it does no database work itself. Its state is read and written only through getters and
 * setters, and a ChannelEntity can be attached alongside.
 */
package com.mm.db;

import com.mm.db.entity.ChannelEntity;

/****************************************************************************
 * 
 * 本类只用于保存设备层的通道实体 
 ***************************************************************************/
public class Channel {

	public static final String TAB_NAME = "channels";

	public static final String COL_ID = "id";

	public static final String COL_PREVIEW_NO = "previewno";

	public static final String COL_DID = "did";

	public static final String COL_NUM = "num";

	public static final String COL_PLAY_NUM = "playNum";

	public static final String COL_NAME = "name";

	public static final String COL_IS_FAVORITE = "isfavorite";

	public static final String COL_IS_PLAY = "isplay";

    public static final String COL_ISVTO = "isVTO";

	private int id; // localchannel id

	private int num; // channelNum

	private String name;

	private int playNum; // 播放顺序编号

	private int dId;

	/**
	 * Starts at -1 and keeps that value until setPreviewNo assigns another, including when the
	 * four-argument constructor is used.
	 */
	private int previewNo = -1;

	private int isPlay;

	private int isFavorite;

	/**
	 * Has no matching column constant in this class, unlike most of the other fields here.
	 */
	private int StreamType;

    private boolean isVTO = false;

	private ChannelEntity channelEntity ;

	public Channel() {
	}

	/**
	 * Sets the channel number, play order, local id and display name; every other field keeps its
	 * default, such as previewNo at -1 and isVTO false.
	 */
	public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId,
			String nChannelShowName) {
		this.num = nChannelNum;
		this.playNum = nPlayNum;
		this.id = nLocalChannelId;
		this.name = nChannelShowName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getdId() {
		return dId;
	}
	
	public void setdId(int dId) {
		this.dId = dId;
	}
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIsPlay() {
		return isPlay;
	}
	
	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}
	
	public int getIsFavorite() {
		return isFavorite;
	}
	
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getPlayNum() {
		return playNum;
	}
	
	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public int getStreamType() {
		return StreamType;
	}

	public void setStreamType(int streamType) {
		StreamType = streamType;
	}
	
	public int getPreviewNo() {
		return previewNo;
	}

	public void setPreviewNo(int previewNo) {
		this.previewNo = previewNo;
	}

    public boolean isVTO() {
        return isVTO;
    }

    public void setVTO(boolean VTO) {
        this.isVTO = VTO;
    }

	public void setChannelEntity(ChannelEntity ce) {
		channelEntity = ce;
	}

	public ChannelEntity getChannelEntity(){
		return channelEntity;
	}
}
