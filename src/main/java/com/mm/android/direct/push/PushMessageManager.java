/*
 * Stores received push messages in a private preference file and answers queries over them. Each
 * message is a string of fields joined by "::" under a numeric key, while the integer keys first
 * and last bound the sequence numbers. Field 1 is a device ID, 3 the alarm type, 4 the time, 5 a
 * device identifier used in picture paths, and 8 the read flag. The synchronized methods filter
 * entries by these fields and remove matching entries, in some cases together with their cached
 * picture folders.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PushMessageManager {
	private static final String PREFERENCE = "pushMessage";
	private static PushMessageManager messageManager;
	private Context mContext;
	private String mFacePicturePath;
	/**
	 * Limit on the number of entries in the file, counting the first and last keys; checkMsgNum
	 * trims once the count reaches it.
	 */
	private static final int MESSAGECOUNT = 52;
	private SharedPreferences mPrefs;
	
	public  PushMessageManager(Context context)
    {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREFERENCE, 0);
        mFacePicturePath = SDCardUtil.getFacePicturePath(mContext);
    }
	
	/**
	 * Only the context from the first call is kept; later arguments are ignored.
	 */
	public static synchronized PushMessageManager instance(Context context) {
        if (messageManager == null) 
        {
        	messageManager = new PushMessageManager(context);
        }

        return messageManager;
    }
	
	public synchronized int getUnReadNum()
	{
		int count = 0;
		Map<String,?> pushlist = mPrefs.getAll();
		Iterator it = pushlist.entrySet().iterator();
		 while(it.hasNext())
		 {
			 // The first and last keys hold integers, so they must be skipped before any value is
			 // read as a String.
			 Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
			 if(entry.getKey().equals("first")||entry.getKey().equals("last"))
			 {
				 continue;
			 }
			 String pushMsg = entry.getValue();
			 // Field 8 is the read flag, and "0" counts as unread; a message with fewer than nine
			 // fields throws ArrayIndexOutOfBoundsException.
			 String readFlag = pushMsg.split("::")[8];
			 if(readFlag.equals("0"))
			 {
				 count ++;
			 }
		 }
		return count ;	
	}
	
	public synchronized void deleteMsgByDeviceId(int deviceId)
	{
		SharedPreferences.Editor edit = mPrefs.edit();
		
		Map<String,?> pushlist = mPrefs.getAll();
		Iterator it = pushlist.entrySet().iterator();
		 while(it.hasNext())
		 {
			 Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
			 if(entry.getKey().equals("first")||entry.getKey().equals("last"))
			 {
				 continue;
			 }
			 String pushMsg = entry.getValue();
			 String[] msgInfo=pushMsg.split("::");
			 // Field 1 holds the numeric device ID compared against deviceId.
			 int did = Integer.parseInt(msgInfo[1]);
			 if(did != deviceId )
			 {
				 continue;
			 }
			 edit.remove(entry.getKey());
			 edit.commit();
			String time = msgInfo[4];
			String devId = msgInfo[5];
			 String appName = mContext.getPackageName();
			// Keeps the dot, e.g. package a.b.c gives ".c", so the picture path becomes
			// sdcard/.c/pushImage/<pushId>/<devId>/<time>/.
			String packageName = appName.substring(appName.lastIndexOf("."));
			
			SharedPreferences demoDevice = mContext.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
			 String pushId = demoDevice.getString("pushId", null);
			 
		     String alarmTime = TimeUtils.getConStringByString(time, "yyyy-MM-dd HH:mm:ss");
			 String picturePath = "sdcard/" + packageName + "/pushImage/"
						+ pushId + "/" + devId + "/"	+ alarmTime + "/";
		     UIUtility.DeleteFolder(picturePath);
			 // Also removes the face picture folder for the same device identifier, under the path
			 // from SDCardUtil.
			 String sourcePicturePath = mFacePicturePath + devId + "/";
			 UIUtility.DeleteFolder(sourcePicturePath);
		 }
	}
	
	public synchronized void checkMsgNum()
	{
		int first = mPrefs.getInt("first", 0);
		int last = mPrefs.getInt("last", 0);
		SharedPreferences.Editor edit = mPrefs.edit();
		
	  
		Map<String,?> pushlist = mPrefs.getAll();
		
		// Trims at most one message per call: first is advanced past missing keys to the oldest
		// stored message. For example, with first at 3, key 3 gone and key 4 present, message 4 is
		// removed and first is stored as 5.
		if(pushlist.size() >= MESSAGECOUNT)
		{
			 Log.d("C2DM", "over count");
			 while(!pushlist.containsKey(String.valueOf(first)))
			 {
				 first++;
				 // Stops once first passes last; if no message is found at that key, the else
				 // branch only logs.
				 if(first > last)
				 {
					 break;
				 }
			 }
			 String pushMsg = (String)pushlist.get(String.valueOf(first));
			 
			 if(pushMsg != null)
			 {
				 String[] delelePushMsg = pushMsg.split("::");
				 String time = delelePushMsg[4];
				 String deviceId = delelePushMsg[5];
				 String appName = mContext.getPackageName();
					String packageName = appName.substring(appName.lastIndexOf("."));
					
					SharedPreferences demoDevice = mContext.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
					 String pushId = demoDevice.getString("pushId", null);
				 
				 
				     String alarmTime = TimeUtils.getConStringByString(time, "yyyy-MM-dd HH:mm:ss");
					 String path = "sdcard/" + packageName + "/pushImage/"
								+ pushId + "/" + deviceId + "/"	+ alarmTime + "/";
				     UIUtility.DeleteFolder(path);
				     
				     
					 // The entry removal and the advanced first counter are saved in one commit,
					 // so the counter points at the next candidate.
					 edit.remove(String.valueOf(first));
					 first++;
					 edit.putInt("first", first);
					 edit.commit();	
			 }else
			 {
				 Log.d("C2DM", "delete push msg error");
			 }
		 }
	}
	public synchronized ArrayList<String> getMsgsByAlarmType(String alarmType)
	{
		ArrayList<String> msgs = new ArrayList<String>();
		
		// Reads the same file as mPrefs through a fresh lookup.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE, 0);
		Map<String,?> pushlist = prefs.getAll();
		Iterator it = pushlist.entrySet().iterator();
		 while(it.hasNext())
		 {
			 Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
			 if(entry.getKey().equals("first")||entry.getKey().equals("last"))
			 {
				 continue;
			 }
			 String pushMsg = entry.getValue();
			 
			 String strAlarmType = pushMsg.split("::")[3];
			 // "all" matches every message and any other value matches that exact type; "other"
			 // also matches every type except FaceDetection and VideoMotion.
			 if (alarmType.equals("all") || strAlarmType.equals(alarmType)) {
	             msgs.add(pushMsg);
	         }
			 else if (alarmType.equals("other")
		                && !strAlarmType.equals("FaceDetection")
		                && !strAlarmType.equals("VideoMotion"))
		         {
		             msgs.add(pushMsg);
		         }
		 }
		 return msgs;
		
	}

	/**
	 * Deletes with the same filter as getMsgsByAlarmType and commits after each removal; picture
	 * folders are left in place.
	 */
	public synchronized void detMsgsByAlarmType(String alarmType)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE, 0);
		Map<String,?> pushlist = prefs.getAll();
		Iterator it = pushlist.entrySet().iterator();
		SharedPreferences.Editor edit = prefs.edit();
		 while(it.hasNext())
		 {
			 Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
			 if(entry.getKey().equals("first")||entry.getKey().equals("last"))
			 {
				 continue;
			 }
			 String pushMsg = entry.getValue();
			 
			 String strAlarmType = pushMsg.split("::")[3];
			 if (alarmType.equals("all") || strAlarmType.equals(alarmType)) {
	             edit.remove(entry.getKey());
	     		 edit.commit();
	         }
			 else if (alarmType.equals("other")
		                && !strAlarmType.equals("FaceDetection")
		                && !strAlarmType.equals("VideoMotion"))
		         {
				 edit.remove(entry.getKey());
	     		 edit.commit();
		         }
		 }
	}
	
	
}
