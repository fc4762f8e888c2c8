/*
 * Fetches a channel's recording list for a time window through INetSDK, in pages of up to 100
 * entries, and appends the entries of the wanted type to the caller's list. A single lazily
 * created instance serves all callers. Each page's start and end times are adjusted against the
 * requested window. A full page starts a recursive query from the last entry's end time. If three
 * attempts at any page fail, the list is cleared and the method returns false.
 */
package com.mm.buss.queryrecord;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.logic.utility.TimeUtils;

import java.util.List;

public class QueryRecordByTypeServer {
	
    private static QueryRecordByTypeServer mInstance;
    /**
     * Page size: a query that returns exactly this many entries is treated as possibly incomplete,
     * and another page is requested.
     */
    private static final int MAX_RECORDS_SIZE = 100;
    
    public static QueryRecordByTypeServer instance() {
        if (mInstance == null) {
            mInstance = new QueryRecordByTypeServer();
        }     
        return mInstance;
    }
    
    @SuppressLint("UseValueOf")
    public boolean queryRecordFiles(List<NET_RECORDFILE_INFO> recordfiles, long loginHandle,
    		int channelNum, NET_TIME startTime, NET_TIME endTime, int queryFileType) {
    	// retry up to 3 times on query failure
    	for (int error = 0; error < 3; error++) {
    		// A fresh, pre-filled array is allocated on every attempt so the SDK has objects to
    		// write into.
    		NET_RECORDFILE_INFO[] infos = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
    		for (int i = 0; i < infos.length; i++) {
    			infos[i] = new NET_RECORDFILE_INFO();
    		}
    		Integer count = new Integer(0);
    		boolean ret = INetSDK.QueryRecordFile(loginHandle, channelNum, 0, startTime, endTime,
                                               "", infos, count, 10000, false);
    		if (ret == false) {
    			continue;
    		}
			
    		// Only the first count entries hold results, and the rest of the array is ignored.
    		for (int i = 0; i < count.intValue(); i++) {
    			int compareStartTime = TimeUtils.compareNetTime(startTime, infos[i].starttime);
    			if (compareStartTime > 0) {
    				infos[i].starttime = startTime;
    			}
    			
    			int compareEndTime = TimeUtils.compareNetTime(endTime, infos[i].endtime);
    			if (compareEndTime < 0) {
    				infos[i].endtime = endTime;
    			}
            
				// A queryFileType of -1 accepts every recording, and any other value keeps only
				// entries whose nRecordFileType equals it.
				if (queryFileType == -1) {
					recordfiles.add(infos[i]);
				} else if (infos[i].nRecordFileType == queryFileType) {
					recordfiles.add(infos[i]);
				}
    		}
    		
    		// buffer full: continue querying from the end of the last record
    		if (count.intValue() == infos.length) {
    			NET_RECORDFILE_INFO inf = infos[infos.length - 1];
    			// Example: 100 results make the next query run from infos[99].endtime to endTime.
    			// Each recursive call gets its own three attempts, and if it fails it clears the
    			// entries already gathered from earlier pages too.
    			return queryRecordFiles(recordfiles, loginHandle, channelNum, inf.endtime,
    					endTime, queryFileType);
    		} else {
    			return true;
    		}
    	}
    	
    	recordfiles.clear();
    	return false;
    }
    
}
