package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The application. It sets up what every entry needs (a notification can open MainActivity
 * without the splash): the database, the login module and the log switch kept by the About screen.
 * It also keeps the app's open activities and the state shared between screens and push handling.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;
    private static boolean sInited;

    private final List<Activity> mActivities = new ArrayList<Activity>();
    private Activity mMainActivity;
    /** Per door uid: false once a call is left unanswered, true when this phone answered it. */
    private final Map<String, Boolean> mRealAnsweredVTO = new HashMap<String, Boolean>();
    /** Per door uid: true for a call still to be answered, false once another phone took it. */
    private final Map<String, Boolean> mCallOrIgnore = new HashMap<String, Boolean>();
    private final Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> mP2pInfo =
            new Hashtable<String, HashMap<Integer, P2PStatisticsUpload>>();
    private final Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> mUploadedP2PInfo =
            new Hashtable<String, HashMap<Integer, P2PStatisticsUpload>>();

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        setUp(this);
        // The password lock is passed once per process; a new process asks again.
        SharedPreferUtility.setPwdProtectIsChecked(this, false);
    }

    /**
     * Sets the process up if that has not happened yet (UIUtility.checkInit).
     */
    public static synchronized void init(Application app) {
        if (!sInited) {
            setUp(app);
        }
    }

    private static synchronized void setUp(Application app) {
        sInited = true;
        DBHelper.instance().close();
        DBHelper.instance().init(app);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);
        LoginModule.instance().init(app);
        SharedPreferences settings = app.getSharedPreferences("dss_config", MODE_PRIVATE);
        boolean openLog = settings.getBoolean("openLog", false);
        Logger.setLogLevel(openLog ? 5 : 0, "");
        LogHelper.setLogMode(openLog, openLog, openLog);
    }

    public void addActivity(Activity activity) {
        for (Activity old : new ArrayList<Activity>(mActivities)) {
            if (old.isFinishing()) {
                mActivities.remove(old);
            }
        }
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * Finishes every activity added that is still open.
     */
    public void finishActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    public void setMainActivity(Activity activity) {
        mMainActivity = activity;
    }

    public Map<String, Boolean> getRealAnsweredVTO() {
        return mRealAnsweredVTO;
    }

    public Map<String, Boolean> getCallOrIgnore() {
        return mCallOrIgnore;
    }

    public Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> getP2pinfo() {
        return mP2pInfo;
    }

    public Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> getUploadedP2PInfo() {
        return mUploadedP2PInfo;
    }
}
