/*
 * Holds logging settings made through Builder and, when file logging is enabled, owns a background
 * HandlerThread whose WriteHandler appends posted log lines to text files. DHLog reads tag, debug
 * and writetofile on each call and posts messages whose what is a LogType ordinal and whose obj is
 * the text. WriteHandler adds a timestamp and level name, then picks the file of the current day's
 * series, rolling to a new file by size. uninit quits the thread.
 */
package com.velvara.mobile.utility.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DHLogConfiguration {

    /**
     * The tag to use in Log output
     */
    public String tag;
    /**
     * 是否打开调试模式
     */
    public boolean debug;
    /**
     * 是否写日志到文件,目前日志到文件，是创建一个后台线程按一定格式写文件,如果是高频打印，可能不是很合适
     */
    public boolean writetofile;
    /**
     * 日志文件夹路径
     */
    public String logfolder;

    /**
     * 500 * 1024 = 512000 bytes; the newest file of a day's series is reused only while its length
     * stays below this.
     */
    private static final int MAX_BYTES = 500 * 1024;

    /**
     * Null unless writetofile was set when built; DHLog uses it only under that same flag.
     */
    public Handler handler;
    HandlerThread mHandlerThread;

    private DHLogConfiguration(Builder builder) {
        tag = builder.tag;
        debug = builder.debug;
        writetofile = builder.writetofile;
        logfolder = builder.logfolder;
        // The thread is started before getLooper so the handler binds to a running looper, and
        // every write then runs on that one thread.
        if(writetofile) {
            //创建一个后台线程，提供handler写文件
            mHandlerThread = new HandlerThread("AndroidFileLogger." + logfolder);
            mHandlerThread.start();
            handler = new WriteHandler(mHandlerThread.getLooper(), logfolder, MAX_BYTES);
        }
    }

    public void uninit(){
        if(mHandlerThread != null){
            mHandlerThread.quit();
        }
    }

    static class WriteHandler extends Handler {

        private final String folder;
        private final int maxFileSize;

        /**
         * Used only from handleMessage on the single writing thread, so these SimpleDateFormat
         * instances are never shared between threads.
         */
        SimpleDateFormat logTimeFormat;   //日志记录文件时间点格式化
        SimpleDateFormat logFileTimeFormat;   //日志文件名称格式化

        WriteHandler(Looper looper, String folder, int maxFileSize) {
            super(looper);
            this.folder = folder;
            this.maxFileSize = maxFileSize;
            logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            logFileTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            Date nowtime = new Date();
            String logTime = logTimeFormat.format(nowtime);
            String logFileTime = logFileTimeFormat.format(nowtime);
            // An unknown what leaves the level empty. The written line is time, tab, level name,
            // tab, the tagged text, newline.
            String logType = "";
            if(msg.what ==  DHLog.LogType.DEBUG.ordinal() ){
                logType = DHLog.LogType.DEBUG.name();
            }else if(msg.what ==  DHLog.LogType.ERROR.ordinal() ){
                logType = DHLog.LogType.ERROR.name();
            }else if(msg.what ==  DHLog.LogType.VERBOSE.ordinal() ){
                logType = DHLog.LogType.VERBOSE.name();
            }else if(msg.what ==  DHLog.LogType.WARNNING.ordinal() ){
                logType = DHLog.LogType.WARNNING.name();
            }else if(msg.what ==  DHLog.LogType.INFO.ordinal() ){
                logType = DHLog.LogType.INFO.name();
            }
            content = logTime+"\t"+logType+"\t"+ content + "\n";

            FileWriter fileWriter = null;
            // The name is "DHlogs_" plus the yyyy-MM-dd date, so each day starts a new series of
            // numbered files.
            File logFile = getLogFile(folder, "DHlogs_"+logFileTime);

            try {
                fileWriter = new FileWriter(logFile, true);

                fileWriter.append(content);

                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // After a failed append the writer is still flushed and closed, and any error from
                // that is ignored.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        /**
         * Finds the first index whose file does not exist and remembers the one before it. With
         * X_0.txt and X_1.txt present, X_1.txt is returned if it is 300 KB, below maxFileSize, and
         * X_2.txt if it is 600 KB. With none present, X_0.txt is returned.
         */
        private File getLogFile(String folderName, String fileName) {
            File folder = new File(folderName);
            if (!folder.exists()) {
                //TODO: What if folder is not created, what happens then?
                folder.mkdirs();
            }

            int newFileCount = 0;
            File existingFile = null;

            File newFile = new File(folder,
                    String.format("%s_%s.txt", fileName, newFileCount));
            while (newFile.exists()) {
                existingFile = newFile;
                newFileCount++;
                newFile = new File(folder,
                        String.format("%s_%s.txt", fileName, newFileCount));
            }

            if (existingFile != null) {
                if (existingFile.length() < maxFileSize) {
                    return existingFile;
                }
            }
            return newFile;
        }
    }


    public static final class Builder{
        String tag = "DHMobile";
        boolean debug = true;
        boolean writetofile = false;
        /**
         * Default folder is the external storage root. Each setter returns this for chaining, and
         * logfolder takes no trailing slash, per its note.
         */
        String logfolder = Environment.getExternalStorageDirectory().getAbsolutePath();

        /**
         * 会被打印到具体的log中
         * @param tag
         * @return
         */
        public Builder tag(String tag){
            this.tag = tag;
            return this;
        }

        /**
         * 是否打开调试模式
         * @param debug
         * @return
         */
        public Builder debug(boolean debug){
            this.debug = debug;
            return this;
        }

        /**
         * 是否在文件中记录日志
         * @param writetofile
         * @return
         */
        public Builder writetofile(boolean writetofile){
            this.writetofile = writetofile;
            return this;
        }

        /**
         * 路径，是文件夹，后面不加/
         * @param logfolder
         * @return
         */
        public Builder logfolder(String logfolder){
            this.logfolder = logfolder;
            return this;
        }

        public DHLogConfiguration build() {
            return new DHLogConfiguration(this);
        }
    }
}
