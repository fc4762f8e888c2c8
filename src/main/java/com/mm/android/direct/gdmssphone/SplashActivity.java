/*
 * Shows the splash screen, waits at least one second, asks for storage and notification
 * permissions, then checks the network and the password lock before opening MainActivity.
 * sqlThread does the waiting and permission request, and every route onward posts
 * GOTO_MAINACTIVITY to mHandler: the permission callbacks, goSkip, and onResume after goDownload.
 * mHandler runs the network check and password check only for the first such message, guarded by
 * isGoMainHandled. The password check reads the "dss_password" preferences written by
 * PassWordSettingActivity and, when protection is on, waits for DialogActivity's result in
 * onActivityResult before moving on. A separate background thread copies old snapshot and video
 * folders into the app's own storage folder once, recorded by a stored flag.
 */
package com.mm.android.direct.gdmssphone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.utility.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * The Class SplashActivity.
 */
public class SplashActivity extends Activity {


    /**
     * The start time.
     */
    private long startTime = 0;

	/**
	 * Background thread that waits out the minimum splash time and starts the permission request;
	 * goSkip and goDownload interrupt it.
	 */
	private Thread sqlThread = null;
	
	/** The Constant GOTO_MAINACTIVITY. */
	private final static int GOTO_MAINACTIVITY = 1;
	
	/** The Constant MIN_WAIT_TIME. */
	private final static long MIN_WAIT_TIME = 1000L;
	
	/**
	 * Set when the user goes to the store from the splash, so returning to this screen in onResume
	 * continues to the main flow.
	 */
	private boolean isDownloadBack = false;

	/**
	 * Ensures the network and password checks run once even if several GOTO_MAINACTIVITY messages
	 * arrive.
	 */
	private boolean isGoMainHandled = false;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// When the app's existing task is only being brought to the front, this extra splash
		// instance closes at once instead of running the startup flow again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
		
		setContentView( R.layout.splash );
		
		ImageView widthbottom = (ImageView) findViewById(R.id.splash_width_bottom);
		ImageView width = (ImageView) findViewById(R.id.splash_width);
		TextView logo = (TextView) findViewById(R.id.splash_logo);
		// These conditions compare fixed strings, so only the "Plus" branch runs: the plus images
		// are used and the logo text is hidden.
		if ("Lite".equals("Plus"))
		{
		    widthbottom.setBackgroundResource(R.drawable.splash_width_bottom_base_lite);
		    width.setBackgroundResource(R.drawable.splash_width_base_lite);
		    logo.setVisibility(View.VISIBLE);
		    
		}
		else if ("Plus".equals("Plus"))
		{
		    widthbottom.setBackgroundResource(R.drawable.splash_width_bottom_base_plus);
            width.setBackgroundResource(R.drawable.splash_width_base_plus);  
            logo.setVisibility(View.GONE);
		}
		else if ("EasyViewerLite".equals("Plus"))
		{
		    widthbottom.setBackgroundResource(R.drawable.splash_width_bottom_oversea_lite);
            width.setBackgroundResource(R.drawable.splash_width_oversea_lite);
            logo.setVisibility(View.GONE);
            
		}
		else if ("EasyViewerPlus".equals("Plus"))
		{
		    widthbottom.setBackgroundResource(R.drawable.splash_width_bottom_oversea_plus);
            width.setBackgroundResource(R.drawable.splash_width_oversea_plus); 
            logo.setVisibility(View.GONE);
            
		}

		
		
        copyOldFile();

        // Taken before the thread starts, so the thread's wait is measured from here; the file
        // copy runs at the same time and does not delay it.
        startTime = System.currentTimeMillis();

        UIUtility.checkInit(this);

		sqlThread = new sqlThread();
		sqlThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only after goDownload; posting the message lets the user continue once they come back
		// from the store.
		if(isDownloadBack){
			mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);	
		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches on the end of the language code, for example "zh" from a Chinese locale.
		return language.endsWith("zh");
	}

	/**
	 * Check password.
	 */
	private void checkPassword(){
		// With "isOpen" equal to 1, DialogActivity is given the stored password and its result is
		// handled under request code 1; otherwise startup continues at once.
		SharedPreferences loadSettings = getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
		String password = loadSettings.getString("password", null);
		int isOpen = loadSettings.getInt("isOpen", 0);
		if(isOpen == 1){
			Intent i = new Intent();
			i.putExtra("type", 1);
			i.putExtra("password", password);
			i.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(i,1);
		}
		else {
			insert();
		}
	}
	
	/**
	 * Insert.
	 */
	private void insert(){
        // Marks the password check as passed, then opens MainActivity with the saved "Position"
        // string, or an empty string if none was saved.
        SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), true);
		SharedPreferences settings = getSharedPreferences("start_guide", MODE_PRIVATE);
		settings.getBoolean("isFirstIn", true);
		SharedPreferences memorySettings = getSharedPreferences("in_memory_position", MODE_PRIVATE);
		String position = memorySettings.getString("Position", "");
		goHome(position);
	}

	private void goHome() {
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void goHome(String position) {
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        i.putExtra("Position", position);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}	
	
	private void goCCTV() {		
        Intent i = new Intent();
        i.setClass(this, CCTVMainActivity.class);
        // Passes along any extras this activity was started with.
        if (getIntent().getExtras() != null) {
        	i.putExtras(getIntent().getExtras());
        }
        startActivity(i);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);      
	}
	
	
	/**
	 * Go guide.
	 */
	private void goGuide() {
		Intent i = new Intent();
		i.putExtra("isCanCanle", false);
		i.setClass(this, GuideActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the password dialog: success continues to MainActivity and anything else
		// closes the splash. Request 2 is the return from wireless settings, after which the
		// password check runs whatever the network state now is.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				insert();
			}else{
				finish();
			}
		}else if (requestCode == 2) {
			checkPassword();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Check network info.
	 *
	 * @return true, if successful
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // mobile 3G Data Network
        NetworkInfo.State mobile = null;
        
        // Each network type may be missing on the device, so a null NetworkInfo is treated as not
        // connected.
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            // 检查network info获取当前网络状态
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // 如果3G网络
        }
        
        // wifi
        NetworkInfo.State wifi = null;
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }
        
        // Shows the dialog only when neither mobile data nor Wi-Fi is connected or connecting; for
        // example, Wi-Fi CONNECTING alone counts as online.
        if ((mobile == null || (mobile != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTING)) 
        		&& wifi != NetworkInfo.State.CONNECTED
        		&& wifi != NetworkInfo.State.CONNECTING ) {
            AlertDialog dialog = new AlertDialog.Builder( this )
                                .setTitle( R.string.common_msg_title )
                                .setMessage(R.string.common_msg_no_network)
                                .setCancelable( false )
                                .setPositiveButton(R.string.common_confirm,
	                                new DialogInterface.OnClickListener() {

                                        @Override
	                                    public void onClick(DialogInterface dialog, int arg1) {

	                                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
	                                        // Uses request code 2 so onActivityResult runs the
	                                        // password check when the user comes back from
	                                        // settings.
	                                        startActivityForResult(intent, 2);
	                                    }
	                                })
                                .setNegativeButton(R.string.common_cancel,
                                    new DialogInterface.OnClickListener() {

                                            @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.cancel();
                                    		// Cancel skips the network and goes on to the password
                                    		// check.
                                    		checkPassword();
                                        }
                                    })
                                    .show();
            
			CommonUtils.setAlertButtonCenter(dialog,2);
        	
            // Returns false so the handler does not also call checkPassword; the dialog buttons
            // continue the flow instead.
            return false;
        }
        return true;
	}
    
	/**
	 * The Class sqlThread.
	 */
	class sqlThread extends Thread {

        /* (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            // Sleeps only for the rest of MIN_WAIT_TIME: for example, 300 ms after startTime it
            // sleeps 700 ms, and after 1000 ms or more it does not sleep.
            long nowTime = System.currentTimeMillis();
            long costTime = nowTime - startTime;

            try {
                if (costTime < MIN_WAIT_TIME) {
                    Thread.sleep( MIN_WAIT_TIME - costTime );
                }
                    List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                    String imageFileName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // From API level 33 it asks for the media-images and post-notifications
                    // permissions; earlier versions ask for write external storage.
                    if (Build.VERSION.SDK_INT >= 33) {
                        imageFileName = Manifest.permission.READ_MEDIA_IMAGES;
                        String postNotification = "android.permission.POST_NOTIFICATIONS";
                        permissionItems.add(new PermissionItem(imageFileName, getString(R.string.permission_write_stotage), R.drawable.permission_ic_storage));
                        permissionItems.add(new PermissionItem(postNotification, getString(R.string.permission_post_notification), R.drawable.permission_ic_sms));
                    } else {
                        permissionItems.add(new PermissionItem(imageFileName, getString(R.string.permission_write_stotage), R.drawable.permission_ic_storage));
                    }
                    // Whether the user closes the permission screen or finishes it, the flow moves
                    // on by posting GOTO_MAINACTIVITY; individual denials or grants do not change
                    // that.
                    HiPermission.create(SplashActivity.this)
                            .permissions(permissionItems)
                            .checkMutiPermission(new PermissionCallback() {
                                @Override
                                public void onClose() {
                                    mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                                }

                                @Override
                                public void onFinish() {
                                    mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                                }

                                @Override
                                public void onDeny(String permission, int position) {

                                }

                                @Override
                                public void onGuarantee(String permission, int position) {

                                }
                            });
            } catch ( InterruptedException e ) {

            }


        }

	}

    /**
     * The handler.
     */
    private Handler mHandler = new Handler(){

	@Override
        public void handleMessage(Message msg) {
	    switch (msg.what) {
	        case GOTO_MAINACTIVITY:
	            if (isGoMainHandled) {
	                break;
	            }
	            isGoMainHandled = true;
	            if (checkNetworkInfo()) {
	                checkPassword();
	            }
	            break;
	    }
	    }
	};

	/**
	 * Swallows the back key so the splash cannot be left while startup is in progress.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called from the layout; it stops the splash thread and opens a store page for another app,
	 * leaving isDownloadBack set so onResume continues the flow on return.
	 */
	public void goDownload (View view) {
        isDownloadBack = true;
        sqlThread.interrupt();
		String appPackageName = "com.mm.android.easy4ip";
		try {
			// Targets the store app's URL handler directly with a market link; if that fails, for
			// example when the store app is absent and launchIntent is null, the catch opens the
			// web store page instead.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
			ComponentName cn =new ComponentName("com.android.vending","com.google.android.finsky.activities.LaunchUrlHandlerActivity");
			launchIntent.setComponent(cn);
			launchIntent.setData(Uri
			.parse("market://details?id=" + appPackageName));

			startActivity(launchIntent);
		} catch (Exception ex) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
			.parse("https://play.google.com/store/apps/details?id="
			+ appPackageName)));
		}
		
	}
	/**
	 * Called from the layout; it stops the splash thread, moves on at once, and stores "isShowAd"
	 * as false.
	 */
	public void goSkip (View view) {		
        sqlThread.interrupt();
        mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
	SharedPreferences memorySettings = getSharedPreferences("in_memory_position", MODE_PRIVATE);
        SharedPreferences.Editor editor = memorySettings.edit();
        editor.putBoolean("isShowAd", false);
        editor.commit();
	}
	
    /**
     * Runs once: the copy flag is set after both copies return, and because copyFolder catches its
     * own errors the flag is set even when some files were not copied.
     */
    private void copyOldFile(){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                boolean copyFileFlag = SharedPreferUtility.getCopyFileFlag(SplashActivity.this);
                if(!copyFileFlag){
                    LogHelper.d("blue", "copy file start", null);
                    String oldPath = Environment.getExternalStorageDirectory().getPath()+"/snapshot/";
                    String newPath = SDCardUtil.getAppSDCardPath() + "snapshot/";
                    copyFolder(oldPath, newPath);
                    
                    // The video folder sits inside the snapshot folder, so its files are copied
                    // both by the first call's recursion and again into the record files folder.
                    String videoOldPath = Environment.getExternalStorageDirectory().getPath()+"/snapshot/video/";
                    String videoNewPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
                    copyFolder(videoOldPath, videoNewPath);
                    
                    LogHelper.d("blue", "copy file over", null);
                    SharedPreferUtility.setCopyFileFlag(SplashActivity.this, true);
                }
            }
        }).start();
    }

    /**
     * Recursively copies every readable file under oldPath into newPath, creating the target
     * folder first and overwriting files with the same name.
     */
    private void copyFolder(String oldPath, String newPath) {

        try {
            File newFile = new File(newPath);
            if (!newFile.exists() && !newFile.mkdirs()) { // 如果文件夹不存在 则建立新文件夹
                LogHelper.d("blue", "copyFolder: cannot create directory.", null);
            }
            File oldFile = new File(oldPath);
            // A missing source folder makes list() return null; the loop then throws, and the
            // catch ends the copy with a stack trace and nothing copied.
            String[] file = oldFile.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                // Subfolders are copied by a recursive call into a folder of the same name below
                // newPath.
                if (temp.isDirectory()) { // 如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/"
                            + file[i]);
                } else if (!temp.exists()) {
                    LogHelper.d("blue", "copyFolder:  oldFile not exist.", null);
                } else if (!temp.isFile()) {
                    LogHelper.d("blue", "copyFolder:  oldFile not file.", null);
                } else if (!temp.canRead()) {
                    LogHelper.d("blue", "copyFolder:  oldFile cannot read.", null);
                } else {
                    // Copies in 1024-byte chunks; the nested finally blocks close both streams
                    // even if a read or write fails.
                    FileInputStream fis = new FileInputStream(temp);
                    try {
                        FileOutputStream fos = new FileOutputStream(newPath + "/"
                                + temp.getName());
                        try {
                            LogHelper.d("blue", "copyFolder: file name = " + temp.getName(), null);
                            byte[] b = new byte[1024];
                            int len;
                            while ((len = fis.read(b)) != -1) {
                                fos.write(b, 0, len);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } finally {
                        fis.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
