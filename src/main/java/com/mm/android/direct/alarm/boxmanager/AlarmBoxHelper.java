/*
 * Static helpers for an alarm box and its parts. They build the part list from INetSDK device
 * queries, keep per-part mode bits in each part's modeState (bit 0 custom, bit 1 outside, bit 2
 * home) and persist them. Mode flags go to SharedPreferences under keys made of the box IP, "_"
 * and the flag name, while the parts themselves are written through AlarmPartManager.
 * syncDataFromNetBox rebuilds the bits from the box's scene config, and the get*Config methods
 * copy stored bits back onto a box's in-memory children, matched by serial number.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ALARM_CHANNEL_COUNT;
import com.company.NetSDK.NET_CODEID_INFO;
import com.company.NetSDK.NET_GET_CODEID_COUNT;
import com.company.NetSDK.NET_GET_CODEID_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmBoxHelper {

	public static final String BOXID = "box_id";
	public static final String ALARMPARTID = "alarmpart_id";
	public static final String ALARMPARTSTATE = "alarmpart_state";

	/**
	 * Flag names, each stored as a boolean under "<box ip>_<flag>" by saveModeConfig and
	 * saveAllModeConfig and read back by hasModeConfig.
	 */
	public static final String HASCUSTOMMODE = "has_custom_mode";
	public static final String HASOUTSIDEMODE = "has_outside_mode";
	public static final String HASHOMEMODE = "has_home_mode";

	public static final String ACTION_UPDATE_ALARMBOX_INFO = "com.mm.android.direct.gdmssphone.updateAlarmbox";

	public static final int EDIT_ACTION = 0x0;
	public static final int ADD_ACTION = 0x1;

	public static final String ALARMBOX_FILE_PATH = "alarmbox/";
	public static final int NAME_LENGHT = 80;

	/**
	 * The order of the constants here is not the bit order: in modeState CUSTOM is bit 0, OUTSIDE
	 * bit 1 and HOME bit 2, as set by the offsets in isAlarmPartEnableInMode.
	 */
	public enum AlarmBoxMode {
		OUTSIDE, HOME, CUSTOM
	};

	/**
	 * With hiddenBar true the triangle sits at the top with the body below it; with false the body
	 * is on top and the down-pointing triangle is below it.
	 */
	public static void switchBackGround(Context context, View contentView, boolean hiddenBar) {

		View bodyView = contentView.findViewById(R.id.body);
		View triangleView = contentView.findViewById(R.id.triangle);

		// These casts assume the triangle container is a LinearLayout whose first child is an
		// ImageView; any other layout throws ClassCastException.
		ImageView triangle = (ImageView) ((LinearLayout) triangleView).getChildAt(0);

		// New params replace any from XML, so only the rules added below apply, and the body is
		// fixed at 50dp tall; the views must sit in a RelativeLayout for these params to take
		// effect.
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        UIUtility.dip2px(context, 50.0F));
		RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);

		if (hiddenBar) {
			triangleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bodyParams.addRule(RelativeLayout.BELOW, R.id.triangle);
			triangle.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			triangleParams.addRule(RelativeLayout.BELOW, R.id.body);
			triangle.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}

		bodyView.setLayoutParams(bodyParams);
		triangleView.setLayoutParams(triangleParams);
	}

	/**
	 * Marks one mode as configured for this box and writes every child part to the database. With
	 * a null box or no children it returns before writing the flag. Example: HOME on a box whose
	 * getIp() is X stores true under "X_has_home_mode".
	 */
	public static void saveModeConfig(SharedPreferences mSp, AlarmBoxDevice box, AlarmBoxMode mode) {

		if (null == box) {
			return;
		}

		ArrayList<AlarmPart> mAlarmPartList = box.getChildDevices();
		if (null == mAlarmPartList || mAlarmPartList.size() == 0) {
			return;
		}

		String alarmMode = HASCUSTOMMODE;

		switch (mode) {
		case HOME:
			alarmMode = HASHOMEMODE;
			break;
		case OUTSIDE:
			alarmMode = HASOUTSIDEMODE;
			break;
		case CUSTOM:
			alarmMode = HASCUSTOMMODE;
			break;
		}

		String ip = box.getIp();
		SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(ip + "_" + alarmMode, true);

		// add alarmparts to database
		for (AlarmPart alarmPart : mAlarmPartList) {
			AlarmPartManager.instance().updateAlarmPart(alarmPart);
		}

		// The flag is committed only after all parts are written, and commit() blocks until the
		// preferences are saved.
		editor.commit();
	}

	/**
	 * Does the same as saveModeConfig for all three modes at once, but the flags are committed
	 * before the parts are written to the database.
	 */
	public static void saveAllModeConfig(SharedPreferences mSp, AlarmBoxDevice box) {

		if (null == box) {
			return;
		}

		ArrayList<AlarmPart> mAlarmPartList = box.getChildDevices();
		if (null == mAlarmPartList || mAlarmPartList.size() == 0) {
			return;
		}

		String ip = box.getIp();

		SharedPreferences.Editor editor = mSp.edit();
		editor.putBoolean(ip + "_" + AlarmBoxHelper.HASHOMEMODE, true);
		editor.putBoolean(ip + "_" + AlarmBoxHelper.HASOUTSIDEMODE, true);
		editor.putBoolean(ip + "_" + AlarmBoxHelper.HASCUSTOMMODE, true);
		editor.commit();

		// add alarmparts to database
		for (AlarmPart alarmPart : mAlarmPartList) {
			AlarmPartManager.instance().updateAlarmPart(alarmPart);
		}
	}

	/**
	 * Only when the custom flag for this box was saved does this overwrite each child's modeState
	 * with the stored record found by serial number. Children with no stored record keep their
	 * current value, and the same list is set back on the box.
	 */
	public static void getCustomConfig(SharedPreferences mSp, AlarmBoxDevice alarmbox) {

		if (null == alarmbox) {
			return;
		}

		ArrayList<AlarmPart> mAlarmPartList = alarmbox.getChildDevices();
		if (null == mAlarmPartList || mAlarmPartList.size() == 0) {
			return;
		}

		if (!hasModeConfig(mSp, alarmbox, AlarmBoxMode.CUSTOM)) {
			return;
		}

		for (AlarmPart alarmpart : mAlarmPartList) {

			AlarmPart tempAlarmPart = AlarmPartManager.instance().getAlarmPartByPartSn(alarmpart.getSnName());
			if (null != tempAlarmPart) {
				alarmpart.setModeState(tempAlarmPart.getModeState());
			}

		}

		alarmbox.setChildDevices(mAlarmPartList);

	}

	/**
	 * Returns false for a null box, or when the key "<ip>_<flag>" was never written, since false
	 * is the read default.
	 */
	public static boolean hasModeConfig(SharedPreferences mSp, AlarmBoxDevice alarmbox, AlarmBoxMode mode) {

		boolean hasMode = false;

		if (null == alarmbox) {
			return hasMode;
		}

		String alarmMode = HASCUSTOMMODE;

		switch (mode) {
		case HOME:
			alarmMode = HASHOMEMODE;
			break;
		case OUTSIDE:
			alarmMode = HASOUTSIDEMODE;
			break;
		case CUSTOM:
			alarmMode = HASCUSTOMMODE;
			break;
		}


		String ip = alarmbox.getIp();
		hasMode = mSp.getBoolean(ip + "_" + alarmMode, false);

		return hasMode;
	}

	/**
	 * Copies the stored modeState onto each child by serial number, as getCustomConfig does, but
	 * without checking any saved mode flag.
	 */
	public static void getHomeConfig(SharedPreferences mSp, AlarmBoxDevice alarmbox) {

		if (null == alarmbox) {
			return;
		}

		ArrayList<AlarmPart> mAlarmPartList = alarmbox.getChildDevices();
		if (null == mAlarmPartList || mAlarmPartList.size() == 0) {
			return;
		}

		for (AlarmPart alarmpart : mAlarmPartList) {

			AlarmPart tempAlarmPart = AlarmPartManager.instance().getAlarmPartByPartSn(alarmpart.getSnName());
			if (null != tempAlarmPart) {
				alarmpart.setModeState(tempAlarmPart.getModeState());
			}

		}

		alarmbox.setChildDevices(mAlarmPartList);
	}

	/**
	 * Performs the same copy as getHomeConfig. modeState holds all three mode bits, so the stored
	 * value is taken whole whichever mode is loaded.
	 */
	public static void getOutsideConfig(SharedPreferences mSp, AlarmBoxDevice alarmbox) {

		if (null == alarmbox) {
			return;
		}

		ArrayList<AlarmPart> mAlarmPartList = alarmbox.getChildDevices();
		if (null == mAlarmPartList || mAlarmPartList.size() == 0) {
			return;
		}

		for (AlarmPart alarmpart : mAlarmPartList) {

			AlarmPart tempAlarmPart = AlarmPartManager.instance().getAlarmPartByPartSn(alarmpart.getSnName());
			if (null != tempAlarmPart) {
				alarmpart.setModeState(tempAlarmPart.getModeState());
			}

		}

		alarmbox.setChildDevices(mAlarmPartList);

	}

	/**
	 * Builds a new part list, not yet saved, from device queries that each have a 5000 ms timeout:
	 * local alarm inputs first, then code-ID devices. If the channel-count query or the list query
	 * returns false, its parts are left out, so the result can be empty.
	 */
	public static ArrayList<AlarmPart> getAlarmPartList(Context context, LoginHandle loginHandle, AlarmBoxDevice alarmbox) {
		ArrayList<AlarmPart> mAlarmpartList = new ArrayList<AlarmPart>();
		NET_ALARM_CHANNEL_COUNT channelCount = new NET_ALARM_CHANNEL_COUNT();

		// Each local alarm input i becomes a part with serial "10000"+i, channel i, type 9 and all
		// mode bits clear. Example: i = 2 gives serial "100002", channel 2, and the type-9 name
		// followed by " 3".
		if (INetSDK.QueryDevState(loginHandle.handle, 80, channelCount, 5000)) {
			int alarmInNumber = channelCount.nLocalAlarmIn;
			Log.i("nxw_count", "" + alarmInNumber);
			for (int i = 0; i < alarmInNumber; i++) {
				AlarmPart mAlarmpart = new AlarmPart();
				mAlarmpart.setName("Default_Alarm");
				mAlarmpart.setAlarmboxsn(alarmbox.getIp());
				mAlarmpart.setSnName("10000" + i);
				mAlarmpart.setModeState(0);
				mAlarmpart.setChannelID(i);
				mAlarmpart.setPartType(9);
				mAlarmpart.setName(getTypeName(mAlarmpart.getPartType()) + " " + (i + 1));
				mAlarmpart.setState(true);
				mAlarmpartList.add(mAlarmpart);
			}
		}

		Log.i("nxw_", "alarmInNumber" + loginHandle.alarmInNumber);
		Log.i("nxw_", "alarmOutNumber" + loginHandle.alarmOutNumber);
		Log.i("nxw_", "channelNumber" + loginHandle.channelNumber);

		// get remotecontrol etc
		NET_GET_CODEID_COUNT mCodeid_COUNT = new NET_GET_CODEID_COUNT();
		INetSDK.QueryDevState(loginHandle.handle, 5484, mCodeid_COUNT, 5000);
		Log.i("info", "nCodeIDCount=" + mCodeid_COUNT.nCodeIDCount);
		if (mCodeid_COUNT.nCodeIDCount != 0) {
			// The list object is sized from the count the previous query reported before the next
			// query fills it.
			NET_GET_CODEID_LIST mCodeid_LIST = new NET_GET_CODEID_LIST(mCodeid_COUNT.nCodeIDCount);

			boolean ret = INetSDK.QueryDevState(loginHandle.handle, 5485, mCodeid_LIST, 5000);
			if (ret) {
				NET_CODEID_INFO[] listInfo = mCodeid_LIST.pstuCodeIDInfo;

				// Each code-ID entry keeps its own channel and enabled flag. Its type comes from
				// getRealType and its name is the type name alone, with no index; the serial is
				// decoded from bytes with the platform default charset.
				for (NET_CODEID_INFO codeid : listInfo) {
					AlarmPart mAlarmpart = new AlarmPart();
					mAlarmpart.setName("Default");
					mAlarmpart.setAlarmboxsn(alarmbox.getIp());
					Log.i("info", "a:" + new String(codeid.szSerialNumber));
					mAlarmpart.setSnName(new String(codeid.szSerialNumber));
					mAlarmpart.setModeState(0);
					mAlarmpart.setChannelID(codeid.nChannel);
					mAlarmpart.setPartType(getRealType(codeid));
					mAlarmpart.setName(getTypeName(mAlarmpart.getPartType()));
					Log.i("info", "codeid.bEnable=" + codeid.bEnable);
					mAlarmpart.setState(codeid.bEnable);
					mAlarmpartList.add(mAlarmpart);
				}
			}
		}

		return mAlarmpartList;
	}

	/**
	 * Maps emType, and for emType 2 also emSenseMethod, to the part-type numbers that getTypeName
	 * handles; any combination not matched yields 0. Example: emType 2 with emSenseMethod 3 gives
	 * 6, which getTypeName labels with part_detail_curtain_sensor.
	 */
	private static int getRealType(NET_CODEID_INFO codeid) {
		int realIndex = 0;
		Log.i("info", "codeid.emType=" + codeid.emType + ",codeid.emSenseMethod=" + codeid.emSenseMethod);
		if (codeid.emType == 2) {

			if (codeid.emSenseMethod == 1) {
				realIndex = 4;
			} else if (codeid.emSenseMethod == 5) {
				realIndex = 0;
			} else if (codeid.emSenseMethod == 3) {
				realIndex = 6;
			} else if (codeid.emSenseMethod == 6) {
				realIndex = 7;
			}
		} else if (codeid.emType == 5) {
			realIndex = 5;
		} else if (codeid.emType == 3) {
			realIndex = 3;
		} else if (codeid.emType == 7) {
			realIndex = 8;
		}
		return realIndex;
	}

	/**
	 * Looks up a localized label through the application's resources. Types with no case, such as
	 * 1 or 2, return the empty string.
	 */
	private static String getTypeName(int Type) {
		String name = "";
		Resources resource = MyApplication.getInstance().getResources();
		switch (Type) {
		case 0:
			name = resource.getString(R.string.part_detail_red);
			break;
		case 3:
			name = resource.getString(R.string.part_detail_remotecontrol);
			break;
		case 4:
			name = resource.getString(R.string.part_detail_magnetomer);
			break;
		case 5:
			name = resource.getString(R.string.part_detail_alarm);
			break;
		case 6:
			name = resource.getString(R.string.part_detail_curtain_sensor);
			break;
		case 7:
			name = resource.getString(R.string.push_type_urgency_button);
			break;
		case 9:
			name = resource.getString(R.string.part_detail_detect_area);
			break;
		case 8:
			name = resource.getString(R.string.part_detail_smartlock);
			break;
		}
		return name;
	}

	/**
	 * Maps five event names to one shared list holding 0 through 43, so changing that list through
	 * any key changes it for all five.
	 */
	public static HashMap<String, ArrayList<Integer>> getPushMap() {

		HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();

		ArrayList<Integer> setList = new ArrayList<Integer>();
		for (int i = 0; i < 44; i++) {
			setList.add(i);
		}

		if (setList.size() > 0) {
			pushMap.put("AlarmLocal", setList);
			pushMap.put("RCEmergencyCall", setList);
			pushMap.put("WireLessDevLowPower", setList);
			pushMap.put("SensorAbnormal", setList);
			pushMap.put("ModuleLost", setList);
		}

		return pushMap;
	}

	/**
	 * Sends a broadcast that carries only the ACTION_UPDATE_ALARMBOX_INFO action, with no extras.
	 */
	public static void sendUpdateBoxMsg(Context context) {

		Intent intent = new Intent();
		intent.setAction(AlarmBoxHelper.ACTION_UPDATE_ALARMBOX_INFO);
		context.sendBroadcast(intent);
	}

	/**
	 * Tests one mode bit of the part's modeState. Example: modeState 5 (binary 101) with OUTSIDE
	 * shifts by 1 to binary 10 and masks to 0, giving false; with HOME it shifts by 2 to 1, giving
	 * true.
	 */
	public static boolean isAlarmPartEnableInMode(AlarmBoxMode mode, AlarmPart alarmPart) {
		boolean isEnableInMode = true;

		int offset = 0;

		switch (mode) {
		case HOME:
			offset = 2;
			break;
		case OUTSIDE:
			offset = 1;
			break;
		case CUSTOM:
			offset = 0;
			break;
		}

		int mask = 1;

		int modeState = alarmPart.getModeState();

		mask = (modeState >> offset) & mask;

		if (mask != 1) {
			isEnableInMode = false;
		}

		return isEnableInMode;
	}

	/**
	 * Runs the same bit test as the AlarmPart overload, on a raw modeState value.
	 */
	public static boolean isAlarmPartEnableInMode(AlarmBoxMode mode, int modeState) {
		boolean isEnableInMode = true;

		int offset = 0;

		switch (mode) {
		case HOME:
			offset = 2;
			break;
		case OUTSIDE:
			offset = 1;
			break;
		case CUSTOM:
			offset = 0;
			break;
		}

		int mask = 1;

		mask = (modeState >> offset) & mask;

		if (mask != 1) {
			isEnableInMode = false;
		}

		return isEnableInMode;
	}
	

	/**
	 * Returns the part's modeState with this mode's bit set or cleared to match isEnableInMode; it
	 * does not store the result. Clearing uses masks 3, 5 and 6, which keep only the other two low
	 * bits. Example: modeState 7 with HOME and false gives 7 & 3 = 3; modeState 0 with OUTSIDE and
	 * true gives 0 | 2 = 2.
	 */
	public static int convertModeToNum(AlarmBoxMode mode, AlarmPart alarmPart, boolean isEnableInMode) {
		int num = alarmPart.getModeState();
		boolean isCurrentModeEnable = isAlarmPartEnableInMode(mode, alarmPart);

		switch (mode) {
		case HOME:
			if (isCurrentModeEnable) {
				if (!isEnableInMode) {
					num = num & 3;
				}
			} else {
				if (isEnableInMode) {
					num = num | 4;
				}
			}
			break;
		case OUTSIDE:
			if (isCurrentModeEnable) {
				if (!isEnableInMode) {
					num = num & 5;
				}
			} else {
				if (isEnableInMode) {
					num = num | 2;
				}
			}
			break;
		case CUSTOM:
			if (isCurrentModeEnable) {
				if (!isEnableInMode) {
					num = num & 6;
				}
			} else {
				if (isEnableInMode) {
					num = num | 1;
				}
			}
			break;
		}

		return num;
	}

	/**
	 * Keeps the text before the first colon, so "ABC:123" gives "ABC", and null is returned as is.
	 * The length check matters because splitting ":" alone yields an empty array, in which case
	 * the input comes back unchanged.
	 */
	public static String customSn(String result) {
		if (null == result)
			return result;
		if (result.contains(":")) {
			String[] splits = result.split(":");
			if (splits.length > 0) {
				result = splits[0];
			}
		}
		return result;
	}

	/**
	 * Syncs the home, outside and custom scene settings of the alarm box into
	 * the locally stored alarm parts.
	 */
	public static void syncDataFromNetBox(CFG_COMMGLOBAL_INFO configs, AlarmBoxDevice mCurAlarmBox) {
		if (null == configs || null == mCurAlarmBox) {
			return;
		}

		// The box's children are replaced by the parts loaded from the database for its IP, so
		// children held only in memory are dropped.
		ArrayList<AlarmPart> mAlarmPartList = (ArrayList<AlarmPart>) AlarmPartManager.instance().getAlarmPartByType(mCurAlarmBox.getIp());
		mCurAlarmBox.setChildDevices(mAlarmPartList);
		for (AlarmPart alarmPart : mCurAlarmBox.getChildDevices()) {
			// Bits are rebuilt from zero, so a mode bit ends up set only if that scene lists this
			// part's channel.
			alarmPart.setModeState(0);
			int state;
			// Scene entries 0, 1 and 2 are read as home, outside and custom, so stuScense must
			// hold at least three. Example: a channel listed in scenes 0 and 2 ends with modeState
			// 4 | 1 = 5.
			CFG_SCENE_INFO homeScense = configs.stuScense[0];
			if (homeScense.nRetAlarmInChannelsCount != 0) {

				for (int i = 0; i < homeScense.nRetAlarmInChannelsCount; i++) {
					if (alarmPart.getChannelID() == homeScense.pnAlarmInChannels[i]) {
						state = convertModeToNum(AlarmBoxMode.HOME, alarmPart, true);
						alarmPart.setModeState(state);
					}
				}
			}

			CFG_SCENE_INFO outsideScense = configs.stuScense[1];
			if (outsideScense.nRetAlarmInChannelsCount != 0) {

				for (int i = 0; i < outsideScense.nRetAlarmInChannelsCount; i++) {
					if (alarmPart.getChannelID() == outsideScense.pnAlarmInChannels[i]) {
						state = convertModeToNum(AlarmBoxMode.OUTSIDE, alarmPart, true);
						alarmPart.setModeState(state);
					}
				}
			}

			CFG_SCENE_INFO customScense = configs.stuScense[2];
			if (customScense.nRetAlarmInChannelsCount != 0) {

				for (int i = 0; i < customScense.nRetAlarmInChannelsCount; i++) {
					if (alarmPart.getChannelID() == customScense.pnAlarmInChannels[i]) {
						state = convertModeToNum(AlarmBoxMode.CUSTOM, alarmPart, true);
						alarmPart.setModeState(state);
					}
				}
			}

			// Each part is saved once, after all three scenes have been applied.
			AlarmPartManager.instance().updateAlarmPart(alarmPart);
		}
	}
}
