package com.mm.android.direct.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Helpers the screens share: app set-up and facts, click filters, view helpers, the side menus of
 * the three modules and files on the storage.
 */
public class UIUtility {
    /** Two clicks closer than this count as one. */
    private static final long FAST_DOUBLE_CLICK_MS = 500;
    private static final long FAST_CLICK_MS = 1000;
    /** The side-menu ids of the camera module that have a screen. */
    private static final String[] CCTV_FUNCTIONS = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /** Characters a name may not hold; DialogActivity strips the same ones while typing. */
    private static final Pattern ILLEGAL_NAME_CHARS =
            Pattern.compile("[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

    /** The application the click times below belong to; a new one starts with no clicks. */
    private static Application sClicksOf;
    private static long sLastDoubleClick = -1;
    private static long sLastClick = -1;

    /**
     * Sets up the process (database, login module, log switch) if that has not happened yet.
     */
    public static void checkInit(Context context) {
        MyApplication.init((Application) context.getApplicationContext());
    }

    /**
     * The id of the app's notification: one notification per app, replaced by the next push.
     */
    public static int getAppNameId(Context context) {
        return R.string.app_name;
    }

    /**
     * The flavour: "plus" (this build) or "lite".
     */
    public static String getVersion(Context context) {
        return "plus";
    }

    /**
     * The function ids of the camera module's side menu (raw/menu_listitems) that this build
     * shows; help topics are filtered by the same ids.
     */
    public static String[] getFunctionItems(Context context) {
        return CCTV_FUNCTIONS.clone();
    }

    /**
     * True for a click within half a second after the one before.
     */
    public static synchronized boolean isFastDoubleClick() {
        forThisApplication();
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastDoubleClick >= 0 && now - sLastDoubleClick < FAST_DOUBLE_CLICK_MS;
        sLastDoubleClick = now;
        return fast;
    }

    public static synchronized boolean isFastClick() {
        forThisApplication();
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClick >= 0 && now - sLastClick < FAST_CLICK_MS;
        if (!fast) {
            sLastClick = now;
        }
        return fast;
    }

    private static void forThisApplication() {
        if (sClicksOf != MyApplication.getInstance()) {
            sClicksOf = MyApplication.getInstance();
            sLastDoubleClick = -1;
            sLastClick = -1;
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The view the activity set as its content.
     */
    public static View getRootView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Keeps a view at half opacity, the look of a button that can't be used yet.
     */
    public static Animation changeAlpha() {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        return animation;
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void setSelected(boolean selected, View... views) {
        for (View view : views) {
            view.setSelected(selected);
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the name holds none of the characters names may not hold.
     */
    public static boolean stringFilter(String name) {
        return !ILLEGAL_NAME_CHARS.matcher(name).find();
    }

    /**
     * Opens the side menu of the module the fragment is shown in.
     */
    public static void showLeftMainMenu(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activity).openResideeMenu();
        } else if (activity instanceof DoorActivity) {
            ((DoorActivity) activity).openResideeMenu();
        } else if (activity instanceof AlarmActivity) {
            ((AlarmActivity) activity).openLeftMenu();
        }
    }

    public static void showDoorLeftMainMenu(Fragment fragment) {
        showLeftMainMenu(fragment);
    }

    public static void showAlarmBoxLeftMainMenu(Fragment fragment) {
        showLeftMainMenu(fragment);
    }

    /**
     * Whether the side menu of the fragment's module is open.
     */
    public static boolean getLeftMainMenuState(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity instanceof CCTVMainActivity) {
            return ((CCTVMainActivity) activity).getResideMenuState();
        } else if (activity instanceof DoorActivity) {
            return ((DoorActivity) activity).getResideMenuState();
        } else if (activity instanceof AlarmActivity) {
            return ((AlarmActivity) activity).getResideMenuState();
        }
        return false;
    }

    public static void setLeftMainMenuState(Fragment fragment, boolean open) {
        Activity activity = fragment.getActivity();
        if (activity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activity).setResideMenuState(open);
        } else if (activity instanceof DoorActivity) {
            ((DoorActivity) activity).setResideMenuState(open);
        } else if (activity instanceof AlarmActivity) {
            ((AlarmActivity) activity).setResideMenuState(open);
        }
    }

    public static boolean getDoorLeftMainMenuState(Fragment fragment) {
        return getLeftMainMenuState(fragment);
    }

    public static void setDoorLeftMainMenuState(Fragment fragment, boolean open) {
        setLeftMainMenuState(fragment, open);
    }

    /**
     * True when the storage is mounted and has room for a snapshot or a recording.
     */
    public static boolean checkSDCard() {
        return SDCardUtil.checkSDCard();
    }

    /**
     * Makes the folder, and the file in it when a name is given. True when they exist afterwards.
     */
    public static boolean createFilePath(String fileName, String folder) {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        if (fileName == null) {
            return dir.isDirectory();
        }
        File file = new File(dir, fileName);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a folder with everything in it, or a single file.
     */
    public static boolean DeleteFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            deleteFilesOfDirectory(path);
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Empties a folder and keeps the folder itself.
     */
    public static void deleteFilesOfDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesOfDirectory(file.getPath());
            }
            file.delete();
        }
    }

    /**
     * Writes the bitmap as a JPEG, making its folder first. True when it was written.
     */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the picture is written or it isn't; nothing more to do
                }
            }
        }
    }
}
