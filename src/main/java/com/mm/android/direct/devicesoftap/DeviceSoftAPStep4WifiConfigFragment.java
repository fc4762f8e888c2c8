/*
 * Step four of the soft-AP device setup asks the device for the Wi-Fi access points it can see. In
 * onCreate it registers itself with the hosting DeviceSoftAPActivity and, when arguments exist,
 * starts a GetDeviceSSIDListTask using the "deviceIP", "userName" and "password" entries of the
 * argument bundle. The task answers through onGetDeviceSSIDResult. On result 0 the access points
 * are put into the same bundle under "ssids" and step five takes over. On any other result one of
 * two error panels is shown, and the activity is told whether it was the password panel. Back and
 * change-password both hand the bundle to step three, and try-again reruns the task.
 */
package com.mm.android.direct.devicesoftap;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.device.GetDeviceSSIDListTask;

/**
 * 设备WiFi配置
 */
public class DeviceSoftAPStep4WifiConfigFragment extends
	BaseFragment implements View.OnClickListener, GetDeviceSSIDListTask.GetDeviceSSIDListener {

    /**
     * The three panels are toggled together; after a try-again click or a failed result exactly
     * one of them is visible.
     */
    private View mConnectingView;
    private View mErrorPwdView;
    private View mErrorTryAgain;

    /**
     * Set true only by the three password error codes; every other outcome resets it, and its
     * value is reported to the activity after each result.
     */
    private boolean mIsChangePwd = false;

    /**
     * The argument bundle itself, not a copy: entries put here (such as "ssids") travel to
     * whichever step receives it through setArguments.
     */
    private Bundle mBundle;

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// The device query starts here, before onCreateView builds the panels that its callback
    	// later toggles.
    	initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.device_soft_ap_step4_wificonfig,
		container, false);
	initUI(rootView);

	return rootView;
    }

    private void initData() {

    	// Before attachment there is no activity, so registration is skipped rather than casting
    	// null.
    	if (getActivity() != null) {

    	    ((DeviceSoftAPActivity)getActivity()).onSetCurrentFragment(this);
    	}

    	mBundle = getArguments();

    	// Without arguments there are no credentials, so no task is started and the connecting
    	// panel stays as laid out.
    	if (mBundle != null) {

        	String mDeviceIP = mBundle.getString("deviceIP");
        	String mUsername = mBundle.getString("userName");
        	String mPassword = mBundle.getString("password");

        	GetDeviceSSIDListTask task = new GetDeviceSSIDListTask(this, mDeviceIP, mUsername, mPassword);

        	task.execute();
    	}
    }

    private void initUI(View rootView) {

    	View title = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_title);

        TextView mTitle = (TextView)title.findViewById(R.id.title_center);
        mTitle.setText(R.string.add_devices_wifi);

        ImageView mBack = (ImageView)title.findViewById(R.id.title_left_image);
        mBack.setBackgroundResource(R.drawable.title_manage_back_btn);
        mBack.setOnClickListener(this);

        ImageView mClose = (ImageView)title.findViewById(R.id.title_right_image);
        mClose.setBackgroundResource(R.drawable.common_title_close);
        mClose.setVisibility(View.VISIBLE);
        mClose.setOnClickListener(this);

        mConnectingView = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_connecting);
        mErrorPwdView = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_error_pwd);
        mErrorTryAgain = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_error_tryagain);

        View mChangePwd = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_change_pwd);
        mChangePwd.setOnClickListener(this);

        View mTryAgain = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_try_again);
        mTryAgain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Taps that UIUtility.isFastDoubleClick reports as too quick are ignored, so one tap
        // cannot start two tasks or two transactions.
        if(UIUtility.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_left_image:
            	// Back returns to step three with the same bundle, so the entered IP and
            	// credentials are still there.
            	DeviceSoftAPStep3EditInfoFragment mStep3 = new DeviceSoftAPStep3EditInfoFragment();
            	mStep3.setArguments(mBundle);
            	onReplaceFragment(mStep3);
                break;

            case R.id.title_right_image:
                if (getActivity() != null) {
                    ((DeviceSoftAPActivity)getActivity()).onShowExitDialog();
                }

                break;

            case R.id.deivce_soft_ap_step4_wificonifg_change_pwd:
            	// Change-password also goes to step three; it is the way out of the password error
            	// panel.
            	DeviceSoftAPStep3EditInfoFragment mStep33 = new DeviceSoftAPStep3EditInfoFragment();
            	mStep33.setArguments(mBundle);
            	onReplaceFragment(mStep33);

                break;

            case R.id.deivce_soft_ap_step4_wificonifg_try_again:
            	if (mBundle != null) {
                	String mDeviceIP = mBundle.getString("deviceIP");
                	String mUsername = mBundle.getString("userName");
                	String mPassword = mBundle.getString("password");

                	GetDeviceSSIDListTask task = new GetDeviceSSIDListTask(this, mDeviceIP, mUsername, mPassword);

                	task.execute();

                	// The panels are reset to connecting before the new result arrives, and the
                	// password flag is cleared until the callback sets it again.
                	mConnectingView.setVisibility(View.VISIBLE);
                    mErrorPwdView.setVisibility(View.GONE);
                    mErrorTryAgain.setVisibility(View.GONE);

                	mIsChangePwd = false;
            	}
                break;

		default:
			break;
        }
    }

    private void onGoStep1Fragment() {

	DeviceSoftAPStep1GuideFragment mStep1GuideFragment = new DeviceSoftAPStep1GuideFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, mStep1GuideFragment);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state; the swap can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void onReplaceFragment(BaseFragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        // Every step replaces the same container, R.id.device_soft_ap_content, so only one step
        // fragment is shown at a time.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onGetDeviceSSIDResult(int result, NET_OUT_WLAN_ACCESSPOINT accessPoint) {

    	// A callback that arrives after the fragment has been detached is ignored, and so is the
    	// activity notification.
    	if (getActivity() != null && this.isAdded() == true) {
		if (result == 0) {

			mIsChangePwd = false;
			// The access points go into the shared bundle so that step five can read them back
			// under "ssids".
			mBundle.putSerializable("ssids", accessPoint);
			DeviceSoftAPStep5ShowWifiListFragment mStep5 =  new DeviceSoftAPStep5ShowWifiListFragment();
			mStep5.setArguments(mBundle);
			onReplaceFragment(mStep5);
		} else {

			// these error codes lead to the password error view
			if (result == -2147483548 || result == -2147483531 || result == -2147483547) {

				mIsChangePwd = true;

				mConnectingView.setVisibility(View.GONE);
	            mErrorPwdView.setVisibility(View.VISIBLE);
	            mErrorTryAgain.setVisibility(View.GONE);

			} else {
				// Any nonzero code other than the three password ones shows the generic try-again
				// panel.
				mIsChangePwd = false;

				mConnectingView.setVisibility(View.GONE);
	            mErrorPwdView.setVisibility(View.GONE);
	            mErrorTryAgain.setVisibility(View.VISIBLE);
			}
		}

		((DeviceSoftAPActivity) getActivity()).onSetStep4SpecialState(mIsChangePwd);
    	}
    }
}
