/*
 * Runs the About screen: it shows the installed version name, wires each entry to a handler
 * through onClick, and opens help pages in WebViewActivity. Checking for updates is asynchronous:
 * onCehckVersionClick shows a progress dialog and asks VersionControlModule for version info, and
 * the result comes back in OnGetEncodeInfoResult, which compares version codes and may hand off to
 * gotoMarket. Tapping the log entry quickly several times toggles a persisted "openLog" flag in
 * "dss_config", which also changes the version text and the logging levels.
 */
package com.mm.android.direct.about;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.versioncontrol.GetVersionInfoTask;
import com.mm.buss.versioncontrol.VersionControlModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener, GetVersionInfoTask.OnGetVersionInfoResultListener {
    /**
     * Counts consecutive fast taps on the log entry; reset by a slow tap or after a toggle.
     */
    private int mClickCount;
    /**
     * Set after a toggle so further fast taps are ignored until a slow tap resets it.
     */
    private boolean mIsEnabelLog;
    /**
     * True from the start of a version check until its callback arrives, blocking a second check.
     */
    private boolean mIsProgress = false;

    /**
     * Stays null if the package lookup in onCreate fails; setVersionText reads it.
     */
    private PackageInfo mPackageInfo;


    private TextView mVersionCode;
    private View mCheckVersionBtn, mDeclareBtn,mNewFunIntroductionBtn, mLogBtn,mUserExperienceBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        mClickCount = 0;
        initTitle();

        mVersionCode = (TextView) findViewById(R.id.version);
        try {
            // The same file and key that logEntrance toggles, so the version text reflects the
            // saved log state on entry.
            SharedPreferences settings = getSharedPreferences("dss_config", MODE_PRIVATE);
            boolean isOpenLog = settings.getBoolean("openLog", false);
            mPackageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            setVersionText(isOpenLog);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mCheckVersionBtn = findViewById(R.id.checkversion);
        mCheckVersionBtn.setOnClickListener(this);
        mDeclareBtn = findViewById(R.id.declare);
        mDeclareBtn.setOnClickListener(this);

        mLogBtn = findViewById(R.id.log_enter);
        // Each test compares two fixed literals, so only the "Plus" branch matches and sets the
        // plus icon.
        if ("Lite".equals("Plus")) {
            mLogBtn.setBackgroundResource(R.drawable.about_icon_base_lite);
        } else if ("Plus".equals("Plus")) {
            mLogBtn.setBackgroundResource(R.drawable.about_icon_base_plus);
        } else if ("EasyViewerLite".equals("Plus")) {
            mLogBtn.setBackgroundResource(R.drawable.about_icon_oversea_lite);
        } else if ("EasyViewerPlus".equals("Plus")) {
            mLogBtn.setBackgroundResource(R.drawable.about_icon_oversea_plus);
        }
        mLogBtn.setOnClickListener(this);
        mNewFunIntroductionBtn = findViewById(R.id.new_fun_introduction);
        mNewFunIntroductionBtn.setOnClickListener(this);
        mNewFunIntroductionBtn.setVisibility(View.GONE);
        mUserExperienceBtn = findViewById(R.id.user_experience);
        mUserExperienceBtn.setOnClickListener(this);
        // When OEMConfig's getEnableFlurry value is anything but "true", the user-experience row
        // is hidden and the new-function row gets the last-item background, with padding converted
        // from 16 and 10 dp.
        if(!OEMConfig.instance().getEnableFlurry().equals("true")){
        	mUserExperienceBtn.setVisibility(View.GONE);
        	int left = UIUtility.dip2px(getApplicationContext(),16);
        	int top = UIUtility.dip2px(getApplicationContext(),10);
        	int right = UIUtility.dip2px(getApplicationContext(),16);
        	int bottom = UIUtility.dip2px(getApplicationContext(),10);
        	mNewFunIntroductionBtn.setBackgroundResource(R.drawable.table_last_item);
        	mNewFunIntroductionBtn.setPadding(left , top, right, bottom);
        }
        
       
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the reverse slide animation, then the key still goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initTitle() {
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        TextView centerText = (TextView) findViewById(R.id.title_center);
        centerText.setText(R.string.help_title_about);
        View userProtectGuide = findViewById(R.id.user_protect_guide);
        userProtectGuide.setOnClickListener(this);
    }

    private void onCehckVersionClick() {
        // Re-entry guard: cleared only in OnGetEncodeInfoResult.
        if (mIsProgress) {
            return;
        }
        mIsProgress = true;
        showProgressDialog(R.string.checkversion_checking, false);
        String vertion = UIUtility.getVersion(getApplicationContext());
        boolean isBasi, isPlus;
        // isBasi is true unless the OS-version flag is exactly "true"; isPlus when UIUtility
        // reports "plus". Example: flag "false" and version "plus" gives VerPlus; flag "true" and
        // any other version gives OverSeaLite.
        isBasi = OEMConfig.instance().getIsOSVersion().equals("true") ? false : true;
        isPlus = vertion.equals("plus") ? true : false;
        String verType = "VerPlus";
        if (isBasi && isPlus) {
            verType = "VerPlus";
        } else if (isBasi && !isPlus) {
            verType = "VerLite";
        } else if (!isBasi && isPlus) {
            verType = "OverSeaPlus";
        } else if (!isBasi && !isPlus) {
            verType = "OverSeaLite";
        }
        // The result arrives via OnGetEncodeInfoResult on this listener.
        VersionControlModule.instance().getVerSionInfo(this, verType, "Phone");
    }



    private void gotoMarket(com.mm.buss.versioncontrol.Package info) {

        if (info == null) {
            return;
        }
        Uri uri = Uri.parse(info.getmURL());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<Intent> targetIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Keeps only apps that can open the URL and whose package appears in the info's market
        // list.
        for (int i = 0; i < resInfo.size(); i++) {
            String pakageName = resInfo.get(i).activityInfo.packageName.toString();
            if (info.getmMarkets().contains(pakageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(pakageName);
                targetIntents.add(intent);
            }

        }

        // No listed market is installed to handle the URL, so failure is reported.
        if (targetIntents.size() == 0) {
            showToast( R.string.checkversion_failed);
        } else {
            // The first match becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS; e.g. three matches give one main target plus two extra
            // entries.
            Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    private void goDeclear() {
        String helpPathPrefixEN = "file:///android_asset/help/html-en/";
        String helpPathPrefixZH = "file:///android_asset/help/html-zh/";
        String url = helpPathPrefixEN;
        // Country "CN" selects the Chinese asset folder; every other country, the English one.
        String code = Locale.getDefault().getCountry();
        if (code.equals("CN")) {
            url = helpPathPrefixZH;
        } else {
            url = helpPathPrefixEN;
        }
        url += "help_declare.html";
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        intent.putExtra("title_center", R.string.help_declare);
        intent.setClass(this, WebViewActivity.class);
        // Started for a result with request code RESULT_FIRST_USER, value 1.
        startActivityForResult(intent, Activity.RESULT_FIRST_USER);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);


    }

    private void goNewFunIntroduction() {

        Intent intent = new Intent();
        // Passes the "isCanCanle" extra to GuideActivity; request code RESULT_FIRST_USER + 1 is 2.
        intent.putExtra("isCanCanle",true);
        intent.setClass(this, GuideActivity.class);
        startActivityForResult(intent, Activity.RESULT_FIRST_USER +1);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void goUserExperience() {

        Intent intent = new Intent();
        intent.setClass(this, UserExperienceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Opens WebViewActivity with the same "URL" and "title_center" extras as goDeclear, but
     * without a request code or slide animation.
     */
    public void goServerProtocol() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", "http://www.baidu.com");
        intent.putExtra("title_center", R.string.help_about_protocol);
        startActivity(intent);
    }

    /**
     * Same pattern as goServerProtocol, titled with the policy string.
     */
    public void goServerPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", "http://www.baidu.com");
        intent.putExtra("title_center", R.string.help_about_policy);
        startActivity(intent);
    }

    private void logEntrance() {
        SharedPreferences settings = getSharedPreferences("dss_config", MODE_PRIVATE);
        boolean isOpenLog = settings.getBoolean("openLog", false);
        // A tap that UIUtility does not report as a fast double click resets the count and re-arms
        // toggling.
        if (!UIUtility.isFastDoubleClick()) {
            mClickCount = 0;
            mIsEnabelLog = false;
            return;
        }
        if (mIsEnabelLog) {
            return;
        }
        mClickCount++;
        // Example: four counted fast taps in a row reach 4 and flip the flag; the saved value
        // decides the direction.
        if (mClickCount >= 4) {
            SharedPreferences.Editor editor = settings.edit();
            if (isOpenLog) {
                editor.putBoolean("openLog", false);
                setVersionText(false);
                // Off: Logger level 0 and all LogHelper modes false; the on branch uses level 5
                // and all true.
                Logger.setLogLevel(0, "");
                
                LogHelper.setLogMode(false, false, false);
            } else {
                editor.putBoolean("openLog", true);
                setVersionText(true);
                Logger.setLogLevel(5, "");
                
                LogHelper.setLogMode(true, true, true);
            }
            // The editor is committed once, after the UI and logger have been switched.
            editor.commit();
            mIsEnabelLog = true;
            mClickCount = 0;
            return;
        }

    }

    private void setVersionText(boolean isOpenLog) {
        // A "V" before the version name marks that logging is on.
        if (isOpenLog) {
            mVersionCode.setText(getString(R.string.help_version_code) + "V" + mPackageInfo.versionName);
        } else {
            mVersionCode.setText(getString(R.string.help_version_code) + mPackageInfo.versionName);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from every entry that registered this activity as listener, including
        // the title's protection-guide view.
        switch (v.getId()) {
            case R.id.log_enter:
                logEntrance();
                break;
            case R.id.checkversion:
                onCehckVersionClick();
                break;
            case R.id.declare:
                goDeclear();
                break;
            case R.id.new_fun_introduction:
                goNewFunIntroduction();
                break;
            case R.id.user_experience:
            	goUserExperience();
            	break;
            case R.id.user_protect_guide:
            	onProtectGuideClick();
            	break;
            default:
                break;
        }

    }

    private void onProtectGuideClick(){
        String path = "file:///android_asset/declare/";
        String url;
        String code = Locale.getDefault().getCountry();
        // Same country rule as goDeclear: "CN" picks the Chinese guideline page.
        if (code.equals("CN")) {
            url = path + "Data_Protection_Guideline_CN.html";
        }else{
            url = path + "Data_Protection_Guideline.html";
        }
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        intent.putExtra("title_center", R.string.user_protect_guide);
        intent.setClass(this, WebViewActivity.class);
        startActivityForResult(intent, Activity.RESULT_FIRST_USER);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    public void OnGetEncodeInfoResult(int result, com.mm.buss.versioncontrol.Package info,
                                      int verCode) {
        // The guard and dialog are cleared before the finishing check, so they reset even if the
        // screen is closing.
        mIsProgress = false;
        hindProgressDialog();
        if (isFinishing()) {
            return;
        }
        // A result of 0 is handled as a failed check.
        if (result == 0) {
            showToast(R.string.checkversion_failed);
            return;
        }
        PackageInfo pakageInfo;
        try {
            pakageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVerCode = pakageInfo.versionCode;
            // An update is offered only when the server's code is higher than the installed one;
            // e.g. installed 12 and server 12 shows already-new.
            if (currentVerCode >= verCode) {
                showToast(R.string.checkversion_alreadynew);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showToast(R.string.checkversion_failed);
            return;
        }
        // gotoMarket returns quietly if info is null.
        gotoMarket(info);
    }


}
