/*
 * Searches the local network for one device by serial number during SoftAP setup and, once it is
 * found and initialized, hands it to DeviceInitActivity. It hosts the step fragments, which
 * register themselves through onSetCurrentFragment so the back key can return from the Wi-Fi step
 * to the guide or close from the guide. gotoInit starts a once-per-second tick on mHandler. run
 * restarts the NetSDK search every fifth tick and gives up at tick 60, while invoke receives each
 * found device and posts the outcome. handleMessage stops both the ticking and the search before
 * acting, and onDestroy does the same cleanup.
 */
package com.mm.android.direct.deviceinit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.logic.utility.StringUtility;

/**
 * Name: DeviceInitAPActivity
 * Description: 设备SoftAP页
 */
public class DeviceInitAPActivity extends BaseFragmentActivity implements Runnable,CB_fSearchDevicesCB{
    private static final int SEARCH_SUCCESS = 1;
    private static final int SEARCH_FAILD = 2;
    private static final int NOT_INIT = 3;
    private static final int TIME_OUT = 60;
	/**
	 * Zero means no search is open; every start is preceded by a stop, so at most one handle is
	 * held.
	 */
	private long mSearchHandle = 0;
    private DEVICE_NET_INFO_EX devicNetInfo;
	private BaseFragment mCurrentFragment;
	private AlertDialog.Builder mAlertDialog;
	/**
	 * Ticks elapsed since gotoInit, one per second, compared against TIME_OUT.
	 */
	private int tag;
	/**
	 * Set once the matching device is seen, so later search callbacks are ignored until gotoInit
	 * resets it.
	 */
	private boolean isFinish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_ap);
        initUI();
        DeviceInitAPStep1GuideFragment deviceInitAPStep1GuideFragment = new DeviceInitAPStep1GuideFragment();
        onReplaceFragment(deviceInitAPStep1GuideFragment);
    }

    @Override
    public void onBackPressed() {
    	// Back navigation depends on mCurrentFragment, which each fragment sets for itself when
    	// created.
    	if (mCurrentFragment instanceof DeviceInitAPStep1GuideFragment) {
			this.finish();
			return;
		} else if (mCurrentFragment instanceof DeviceinitAPStep2SetWifiFragment) {
			DeviceInitAPStep1GuideFragment deviceInitAPStep1GuideFragment = new DeviceInitAPStep1GuideFragment();
			onReplaceFragment(deviceInitAPStep1GuideFragment);
			return;
		} 	    
    	super.onBackPressed();
    }
    
    private void initUI() {
    	// Builds an exit confirmation whose confirm button finishes the activity, while cancel
    	// only dismisses the dialog.
    	mAlertDialog = new AlertDialog.Builder(this);
    	mAlertDialog.setMessage(R.string.device_soft_ap_exit_tips);
    	mAlertDialog.setCancelable(false);
        mAlertDialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which)
           {
               finish();
               dialog.dismiss();
           }
       });
       mAlertDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which)
           {
               dialog.dismiss();
           }
       });
    	
    }
    
    public void gotoInit() {
    	showProgressDialog(getResources().getString(R.string.device_init_searching), false);
    	tag = 0;
    	isFinish = false;
    	// The first tick runs on the next handler turn rather than after a one-second delay.
    	mHandler.post(this);
	}
    
    @Override
    public void run() {
    	// Example: ticks run at about 0, 1, 2 … seconds, and tags 0, 5, 10 … 60 restart the
    	// search, 13 starts in all. At tag 60 the failure message is sent instead of another tick,
    	// roughly 60 seconds after gotoInit.
    	if(tag % 5 == 0) {
            // The previous handle is stopped before a new search starts, so repeated restarts do
            // not leave searches open in the SDK.
            if (0 != mSearchHandle) {
                INetSDK.StopSearchDevices(mSearchHandle);
                mSearchHandle = 0;
            }
    	    mSearchHandle = INetSDK.StartSearchDevices(this);
    	}
    	if(tag == TIME_OUT) {
    		mHandler.obtainMessage(SEARCH_FAILD).sendToTarget();
    	} else {
    		tag++;;
    		mHandler.postDelayed(this, 1000);
    	}
    }
    
    @Override
    public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX) {
    	if (isFinish) {
    		return;
		}
    	String sn = StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
    	// getDeviceSN() is compared unchanged with the upper-cased serial, so the expected SN only
    	// matches if it is already upper case.
    	if (getDeviceSN().equals(sn.toUpperCase())) { // 将SN中的小写字母转换为大写
    		isFinish = true;
    		// Only the last byte of the converted init status is examined.
    		byte[] s = com.mm.android.direct.utility.StringUtility.getByteArray(devicNetInfoEX.byInitStatus);
        	if (s[s.length - 1] != 1) {//判断是否初始化过
        		// The raw status byte travels as msg.obj, but the handler only shows a toast for
        		// this case.
        		Message message = mHandler.obtainMessage(NOT_INIT, s[s.length - 1]);
        		mHandler.sendMessage(message);
			} else {
				// The info is stored before posting so the handler can put it into the intent.
				devicNetInfo = devicNetInfoEX;
	            mHandler.obtainMessage(SEARCH_SUCCESS).sendToTarget();
			}
		}
    }
    
    
	 private Handler mHandler = new Handler(){
	        public void handleMessage(Message msg) {
	        	// Every message closes the progress dialog and ends the search ticks first.
	        	hindProgressDialog();
	        	removeCallbacks(DeviceInitAPActivity.this);
	        	stopSearch();
	            switch (msg.what) {
	                case SEARCH_SUCCESS:
	                	Intent intent = new Intent(DeviceInitAPActivity.this, DeviceInitActivity.class);
	                	intent.putExtra("devicNetInfo", devicNetInfo);
	                	intent.putExtra("fromAlarmBox", getIntent().getBooleanExtra("fromAlarmBox", false));
	                	// Request code 100 is the one matched in onActivityResult.
	                	startActivityForResult(intent, 100);
	                    break;
	                case SEARCH_FAILD:
	                	// The failure toast appears only while this activity holds window focus,
	                	// so nothing is shown if another window covers it.
	                	if (DeviceInitAPActivity.this==null || !DeviceInitAPActivity.this.hasWindowFocus()) { //判断宿主是否存在
	                		return;
	                	}
	                	showToast(getResources().getString(R.string.device_init_search_failed));
	                    break;
	                case NOT_INIT:
	                	showToast(getResources().getString(R.string.device_init_not_init));
	                	break;
	            }
	        };
	    };
	    
	    private String getDeviceSN() {
	    	 // The expected serial number comes from the "result" extra of the launching intent.
	    	 return getIntent().getStringExtra("result");
	    }
	    
	    private void stopSearch() {
	    	if (0 != mSearchHandle) {
	    		INetSDK.StopSearchDevices(mSearchHandle);
	    		mSearchHandle = 0;
	    	}
	    }
	    
	    public void onSetCurrentFragment(BaseFragment activeComponentFragment) {
			this.mCurrentFragment = activeComponentFragment;
		}
	    
	    /**
		 * 替换当前显示的Fragment
		 * 
		 * @param fragment
		 */
		private void onReplaceFragment(BaseFragment fragment) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.device_init_ap_content, fragment);
			// Allowing state loss lets the swap happen even after state was saved, but the change
			// may be lost if the activity is recreated.
			ft.commitAllowingStateLoss();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A 40004 result from DeviceInitActivity is passed up to this activity's caller and
			// both close. Any other result leaves this page open for another search.
			if (requestCode==100 && resultCode==40004) {
				setResult(40004);
				DeviceInitAPActivity.this.finish();
			}
		}
		
		@Override
		protected void onDestroy() {
			// Pending ticks are removed before the search is stopped, so run cannot start a new
			// search after teardown.
			mHandler.removeCallbacks(this);
			stopSearch();
			super.onDestroy();
		}
    
}
