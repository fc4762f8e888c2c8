package com.mm.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of the prechannels table: the split of the preview page and the channel ids it showed.
 */
public class MemoryChannel {
	private int splite;
	private List<Integer> channelIds = new ArrayList<Integer>();

	public int getSplite() {
		return splite;
	}

	public void setSplite(int splite) {
		this.splite = splite;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}

	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}

	/**
	 * The ids as stored in memorymsg, e.g. "3,1000005".
	 */
	public String getMemoryMsg() {
		StringBuilder msg = new StringBuilder();
		for (Integer id : channelIds) {
			if (msg.length() > 0) {
				msg.append(",");
			}
			msg.append(id);
		}
		return msg.toString();
	}
}
