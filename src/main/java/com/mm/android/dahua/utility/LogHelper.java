package com.mm.android.dahua.utility;

import android.util.Log;

import com.velvara.mobile.utility.log.DHLog;
import com.velvara.mobile.utility.log.DHLogConfiguration;

/**
 * The app's log, written through DHLog. It is quiet until setLogMode switches it on (the log
 * switch of AboutActivity).
 */
public class LogHelper {
	private static DHLogConfiguration sConfiguration;
	private static boolean sDebug;
	private static boolean sInfo;

	/**
	 * debug and info switch d() and i(); toFile also writes the lines to files (DHLogConfiguration).
	 */
	public static synchronized void setLogMode(boolean debug, boolean info, boolean toFile) {
		if (sConfiguration != null) {
			sConfiguration.uninit();
		}
		sConfiguration = new DHLogConfiguration.Builder().debug(debug || info).writetofile(toFile).build();
		DHLog.initDHLogConfigration(sConfiguration);
		sDebug = debug;
		sInfo = info;
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (sDebug) {
			DHLog.d(tag, text(msg, tr));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (sInfo) {
			DHLog.i(tag, text(msg, tr));
		}
	}

	private static String text(String msg, Throwable tr) {
		return tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr);
	}
}
