/*
 * Mirrors android.util.Log with static d, i, w, v and e calls that all read one shared
 * DHLogConfiguration set by initDHLogConfigration. A call does nothing unless the configuration's
 * debug flag is on. Otherwise it prefixes the message with the caller's file and line, uses the
 * configured tag when the given one is empty, and prints to logcat. When writetofile is on, it
 * also posts the tagged text to the configuration's background handler to be appended to a file.
 * The configuration must be set before any logging call or uninit, since each reads it without a
 * null check.
 */
package com.velvara.mobile.utility.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * logger工具类，与android.util.Log一致接口
 */
public class DHLog {

    /**
     * Each constant's ordinal is sent as the message code and mapped back to its name by the file
     * writer, so both sides agree only because they use this same enum.
     */
    public static enum LogType {
        ERROR,WARNNING, DEBUG,INFO,VERBOSE
    }

    /**
     * Shared by every static call and null until initDHLogConfigration runs.
     */
    static DHLogConfiguration mDhLogConfiguration;
    public static void initDHLogConfigration(DHLogConfiguration dhLogConfiguration) {
        mDhLogConfiguration = dhLogConfiguration;
    }

    /**
     * Delegates to the configuration, which quits its file-writing thread if writetofile created
     * one.
     */
    public static void uninit(){
        mDhLogConfiguration.uninit();
    }

    /**
     * Every level method repeats these steps; only the Log call and the LogType ordinal differ.
     * The handler is touched only under writetofile, the same flag that made the configuration
     * create it.
     */
    public static void d(final String tag, String content){
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            // An empty or null tag falls back to the configured tag, which is "DHMobile" unless
            // the builder changed it.
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.d(tmprealTag, content);
            if(mDhLogConfiguration.writetofile) {
                // The file copy carries the resolved tag and the location-prefixed text, e.g.
                // "DHMobile:\t(Main.java:42)\n\nhello"; the writer adds time and level.
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.DEBUG.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    public static void i(final String tag, String content) {
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.i(tmprealTag, content);
            if(mDhLogConfiguration.writetofile) {
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.INFO.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    public static void w(final String tag, String content) {
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.w(tmprealTag, content);
            if(mDhLogConfiguration.writetofile) {
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.WARNNING.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    /**
     * Like the two-argument w, but the throwable goes only to logcat; the file copy gets the text
     * alone.
     */
    public static void w(final String tag, String content, Throwable e) {
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.w(tmprealTag, content, e);
            if(mDhLogConfiguration.writetofile) {
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.WARNNING.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    public static void v(final String tag, String content) {
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.v(tmprealTag, content);
            if(mDhLogConfiguration.writetofile) {
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.VERBOSE.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    public static void e(final String tag, String content) {
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.e(tmprealTag, content);
            if(mDhLogConfiguration.writetofile) {
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.ERROR.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    /**
     * As with w, the throwable reaches logcat only, not the file.
     */
    public static void e(final String tag, String content, Throwable e) {
        if(mDhLogConfiguration.debug) {
            String logInfo = getTargetStackTraceElementStr();
            if(!TextUtils.isEmpty(logInfo)) {
                content = logInfo + "\n" + content;
            }
            final String tmprealTag = TextUtils.isEmpty(tag)?mDhLogConfiguration.tag:tag;
            Log.e(tmprealTag, content, e);
            if(mDhLogConfiguration.writetofile) {
                mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.ERROR.ordinal(), tmprealTag+":\t"+content));
            }
        }
    }

    /**
     * Walks the current thread's stack from the top and sets shouldTrace on each DHLog frame. It
     * takes the first non-DHLog frame that directly follows a DHLog frame, which is the code that
     * called the logger. For a stack of getStackTrace, this method, d, then Main.run, the DHLog
     * frames switch shouldTrace on and Main.run is picked, giving "(Main.java:42)\n". If no such
     * frame is found, an empty string is returned and callers leave the content unchanged.
     */
    private static String getTargetStackTraceElementStr() {
        StackTraceElement targetStackTrace = null;
        boolean shouldTrace = false;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if(stackTraceElements != null) {
            StringBuilder stackTraceStrBuilder = new StringBuilder();
            for(StackTraceElement stackTraceElement : stackTraceElements) {
                boolean isLogMethod = stackTraceElement.getClassName().equals(DHLog.class.getName());
                if (shouldTrace && !isLogMethod) {
                    targetStackTrace = stackTraceElement;
                    break;
                }
                shouldTrace = isLogMethod;
            }
            if(targetStackTrace != null) {
                stackTraceStrBuilder.append("(").append(targetStackTrace.getFileName()).append(":").append(targetStackTrace.getLineNumber()).append(")\n");
            }
            return stackTraceStrBuilder.toString();
        }
        return "";
    }

}
