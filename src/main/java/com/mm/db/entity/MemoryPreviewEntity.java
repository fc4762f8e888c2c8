/*
 * Holds an sn string, split and channelNum ints and a generated id, with each column named by a
 * COL_ constant.
 */
package com.mm.db.entity;

import com.j256.ormlite.field.DatabaseField;

public class MemoryPreviewEntity {
    public static final String TAB_NAME = "MemoryPreview";

    public static final String COL_ID = "id";
    public static final String COL_SN = "sn";
    public static final String COL_SPLIT = "split";
    public static final String COL_CHANNELNUM = "channelnum";

    /**
     * generatedId leaves id at 0 until ORMLite inserts the row and writes the assigned key back.
     */
    @DatabaseField(columnName = MemoryPreviewEntity.COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = MemoryPreviewEntity.COL_SPLIT)
    private int split;

    @DatabaseField(columnName = MemoryPreviewEntity.COL_SN)
    private String sn;

    @DatabaseField(columnName = MemoryPreviewEntity.COL_CHANNELNUM)
    private int channelNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSplit() {
        return split;
    }

    public void setSplit(int split) {
        this.split = split;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

}
