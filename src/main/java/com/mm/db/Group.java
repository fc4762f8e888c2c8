package com.mm.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A favourite group: its channel ids, in the order they were added, each with its display name.
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;

	private int groupId;
	private String groupName;
	private Map<Integer, String> channelMap = new LinkedHashMap<Integer, String>();

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Map<Integer, String> getChannelMap() {
		return channelMap;
	}

	public List<Integer> getChannelIds() {
		return new ArrayList<Integer>(channelMap.keySet());
	}
}
