package com.mm.android.direct.utility;

import android.content.Context;
import android.os.Environment;

import com.mm.android.direct.gdmssphone.AppDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths and space of the external storage, where the app keeps snapshots, recordings and push
 * pictures under its own folder.
 */
public class SDCardUtil {
    /** Below this many free bytes a snapshot or recording is refused as "storage full". */
    public static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /**
     * The storage root, without a trailing "/".
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The app's folder on the storage, ending in "/".
     */
    public static String getAppSDCardPath() {
        return getSDCardPath() + "/" + AppDefine.FilePathDefine.BasePath;
    }

    /**
     * The folder of face pictures of push messages, ending in "/".
     */
    public static String getFacePicturePath(Context context) {
        return getAppSDCardPath() + "facePicture/";
    }

    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the storage is mounted and has room for a snapshot or a recording.
     */
    public static boolean checkSDCard() {
        return isSDCardUseable() && SDCardLeft() > MIN_FREE_BYTES;
    }

    /**
     * Free bytes on the storage, 0 when it is not mounted.
     */
    public static long SDCardLeft() {
        if (!isSDCardUseable()) {
            return 0;
        }
        File root = new File(getSDCardPath());
        root.mkdirs();
        return root.getUsableSpace();
    }

    /**
     * Makes the folder and names a new recording in it by the time: [0] the video (.dav), [1] its
     * picture (.jpg), which the local file list shows for it.
     */
    public static String[] createRecordPath(String folder) {
        if (!folder.endsWith("/")) {
            folder = folder + "/";
        }
        new File(folder).mkdirs();
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new String[] {folder + name + ".dav", folder + name + ".jpg"};
    }
}
