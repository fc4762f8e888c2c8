/*
 * Step six collects the password for an access point chosen in step five. It shows the name from
 * the "ssidInfo" bundle entry. Next with a non-blank password starts a SetDeviceSSIDTask with the
 * device IP and credentials from the bundle, the access-point info and the trimmed password.
 * Result 1 moves on to step seven. Any other result shows a failure toast and goes back to step
 * five, which rebuilds the list from the bundle's "ssids" entry. Back also returns to step five
 * with the same bundle.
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

import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.device.SetDeviceSSIDTask;

/**
 * 编辑连接设备WiFi的信息
 */
public class DeviceSoftAPStep6EditSSIDFragment extends
	BaseFragment implements View.OnClickListener, SetDeviceSSIDTask.SetDeviceSSIDListener {
    private TextView mSSIDName;
    private CustomEditText mSSIDPwd;

    /**
     * Read from the bundle in initUIData and sent unchanged with the password when Next is tapped.
     */
    private NET_WLAN_ACCESSPOINT_INFO mSSIDInfo;

    private Bundle mBundle;

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.device_soft_ap_step6_edit_ssid,
		container, false);
	initUI(rootView);
	// initUIData needs mSSIDName, so it must run after initUI has looked the view up.
	initUIData();

	return rootView;
    }

    private void initData() {

    	if (getActivity() != null) {

    	    ((DeviceSoftAPActivity)getActivity()).onSetCurrentFragment(this);
    	}

    	mBundle = getArguments();
    }

    private void initUI(View rootView) {

    	View title = rootView.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_title);

        TextView mTitle = (TextView)title.findViewById(R.id.title_center);
        mTitle.setText(R.string.add_devices_wifi);

        ImageView mBack = (ImageView)title.findViewById(R.id.title_left_image);
        mBack.setBackgroundResource(R.drawable.title_manage_back_btn);
        mBack.setOnClickListener(this);

        mSSIDName = (TextView)rootView.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_name);
        mSSIDPwd = (CustomEditText)rootView.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_password);

        View mNext = rootView.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_next_btn);
        mNext.setOnClickListener(this);
    }

    private void initUIData() {

    	if (mBundle != null) {

    		// Step five puts "ssidInfo" into the bundle just before opening this step, so an entry
    		// is expected whenever arguments are present.
    		mSSIDInfo = (NET_WLAN_ACCESSPOINT_INFO)mBundle.getSerializable("ssidInfo");
    		// Trimming drops NUL and other characters at or below a space, so only the network
    		// name is shown.
    		mSSIDName.setText(new String(mSSIDInfo.szSSID).trim());
    	}
    }

    @Override
    public void onClick(View v) {

        if(UIUtility.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_left_image:

            	// Step five reads "ssids" from the same bundle again, so the list reappears
            	// without a new device query.
            	DeviceSoftAPStep5ShowWifiListFragment mStep5 = new DeviceSoftAPStep5ShowWifiListFragment();
            	mStep5.setArguments(mBundle);
            	onReplaceFragment(mStep5);

                break;

            case R.id.deivce_soft_ap_step6_edit_ssid_next_btn:

            	// Whitespace-only input counts as empty, and the same trimmed text is what gets
            	// sent, so "  abc " is sent as "abc".
            	if ("".equals(mSSIDPwd.getText().toString().trim())) {

            		showToast(R.string.common_msg_pwd_modify_pwd_not_null);

            	} else {

            		// The wait dialog stays up until onSetDeviceSSIDResult hides it.
            		showProgressDialog(R.string.common_msg_wait, false);

            		String mDeviceIP = mBundle.getString("deviceIP");
            		String mUsername = mBundle.getString("userName");
            		String mPassword = mBundle.getString("password");

            		SetDeviceSSIDTask setTask = new SetDeviceSSIDTask(this, mDeviceIP, mUsername, mPassword,
            								mSSIDInfo, mSSIDPwd.getText().toString().trim());
            		setTask.execute();
            	}

            	break;

		default:
			break;
        }
    }

    private void onReplaceFragment(BaseFragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }

	@Override
	public void onSetDeviceSSIDResult(int result) {

		// The dialog is hidden before the isAdded check, so it does not outlive this step.
		hindProgressDialog();
		// A result that comes after the user has left this step is dropped.
		if (!isAdded()) {
			return;
		}

    	// Unlike step five, any result other than 1 counts as failure here, including values other
    	// than -1.
    	if (result == 1) {

        	showToast(R.string.emap_save_success);

        	DeviceSoftAPStep7ConfirmNetFragment mStep7 = new DeviceSoftAPStep7ConfirmNetFragment();
            mStep7.setArguments(mBundle);

            onReplaceFragment(mStep7);

        } else {

        	showToast(R.string.emap_save_failed);

        	// After a failure the user goes back to the list to pick a point again, not back to
        	// the password field.
        	DeviceSoftAPStep5ShowWifiListFragment mStep5 = new DeviceSoftAPStep5ShowWifiListFragment();
        	mStep5.setArguments(mBundle);

        	onReplaceFragment(mStep5);
        }
	}
}
