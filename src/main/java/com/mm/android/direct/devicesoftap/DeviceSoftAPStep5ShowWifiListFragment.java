/*
 * Step five lists the access points found in the "ssids" bundle entry and lets the user pick one
 * for the device. A point whose nAuthMode and nEncrAlgr are both 0 is treated as open. Tapping it
 * sends a SetDeviceSSIDTask at once with an empty password. Any other point is stored under
 * "ssidInfo", and step six opens to collect its password. When the set succeeds (result 1), step
 * seven opens with the same bundle; result -1 only shows a failure toast. On an empty list the
 * retry text returns to step four, which queries the device again. The inner adapter reads mSSIDS
 * directly, so count and array must agree.
 */
package com.mm.android.direct.devicesoftap;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.device.SetDeviceSSIDTask;

/**
 * 展示设备WiFi列表
 */
public class DeviceSoftAPStep5ShowWifiListFragment extends
	BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SetDeviceSSIDTask.SetDeviceSSIDListener {

    private ListView mSSIDList;
    private View mNoneListView;

    private Bundle mBundle;
    /**
     * Holds the list that step four received; the adapter and the click handler both index its
     * stuInfo array by list position.
     */
    private NET_OUT_WLAN_ACCESSPOINT mSSIDS;

    private SSIDSAdapter mAdapter;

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
	View rootView = inflater.inflate(R.layout.device_soft_ap_step5_show_wifi_list,
		container, false);
	initUI(rootView);
	// initUIData runs after initUI because it toggles the list and empty-state views that initUI
	// looks up.
	initUIData();

	return rootView;
    }

    private void initData() {

    	if (getActivity() != null) {

    	    ((DeviceSoftAPActivity)getActivity()).onSetCurrentFragment(this);
    	}

    	// Arguments are only stored here; the "ssids" entry is read later, once the views exist.
    	mBundle = getArguments();
    }

    private void initUI(View rootView) {

        View title = rootView.findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_title);

        TextView mTitle = (TextView)title.findViewById(R.id.title_center);
        mTitle.setText(R.string.add_devices_wifi);

        ImageView mBack = (ImageView)title.findViewById(R.id.title_left_image);
        mBack.setBackgroundResource(R.drawable.title_manage_back_btn);
        mBack.setOnClickListener(this);

        ImageView mClose = (ImageView)title.findViewById(R.id.title_right_image);
        mClose.setBackgroundResource(R.drawable.common_title_close);
        mClose.setVisibility(View.VISIBLE);
        mClose.setOnClickListener(this);

        mSSIDList = (ListView)rootView.findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_list);

        mNoneListView = rootView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_none);

        TextView mNoneListRetry = (TextView)rootView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_none_text);
        mNoneListRetry.setOnClickListener(this);
    }

    private void initUIData() {

	mSSIDS = (NET_OUT_WLAN_ACCESSPOINT)mBundle.getSerializable("ssids");

	// With nCount > 0 the list is shown. If no activity is attached, no adapter is set, so the
	// visible list stays empty.
	if (mSSIDS != null && mSSIDS.nCount > 0) {
	    mSSIDList.setVisibility(View.VISIBLE);
	    mNoneListView.setVisibility(View.GONE);

	    if (getActivity() != null) {

		mAdapter = new SSIDSAdapter(getActivity());

		mSSIDList.setAdapter(mAdapter);
		mSSIDList.setOnItemClickListener(this);
	    }
	}

	// With nCount == 0 the empty panel is shown. When mSSIDS is null, neither branch runs and both
	// views keep their layout visibility.
	if (mSSIDS != null && mSSIDS.nCount == 0) {

	    mSSIDList.setVisibility(View.GONE);
	    mNoneListView.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void onClick(View v) {

        if(UIUtility.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_left_image:
            	DeviceSoftAPStep3EditInfoFragment mStep3 = new DeviceSoftAPStep3EditInfoFragment();
            	mStep3.setArguments(mBundle);
            	onReplaceFragment(mStep3);
                break;

            case R.id.title_right_image:
                if (getActivity() != null) {
                    ((DeviceSoftAPActivity)getActivity()).onShowExitDialog();
                }

                break;

            case R.id.device_soft_ap_step5_show_wifi_list_none_text:

            	// Going back to step four starts a fresh device query, because step four runs its
            	// task in onCreate.
            	DeviceSoftAPStep4WifiConfigFragment mStep4 = new DeviceSoftAPStep4WifiConfigFragment();
            	mStep4.setArguments(mBundle);
            	onReplaceFragment(mStep4);

            	break;

		default:
			break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    	long id) {

    	if (mBundle != null) {

    	    // The open test matches getView: for example, a point with nAuthMode 0 and nEncrAlgr 0
    	    // has no lock icon and is configured straight away, with password "".
    	    if (mSSIDS.stuInfo[position].nAuthMode == 0 && mSSIDS.stuInfo[position].nEncrAlgr == 0) {

    	    	// The wait dialog stays up until onSetDeviceSSIDResult hides it.
    	    	showProgressDialog(R.string.common_msg_wait, false);

    	    	String mDeviceIP = mBundle.getString("deviceIP");
        		String mUsername = mBundle.getString("userName");
        		String mPassword = mBundle.getString("password");

    	        SetDeviceSSIDTask setTask = new SetDeviceSSIDTask(this, mDeviceIP, mUsername, mPassword,
    	        						mSSIDS.stuInfo[position], "");
    	        setTask.execute();

    	    } else {

        		// The chosen point is added to the shared bundle, so step six and anything after
        		// it can read it under "ssidInfo".
        		mBundle.putSerializable("ssidInfo", mSSIDS.stuInfo[position]);

        	    DeviceSoftAPStep6EditSSIDFragment mStep6 = new DeviceSoftAPStep6EditSSIDFragment();
        	    mStep6.setArguments(mBundle);
        	    onReplaceFragment(mStep6);
    	    }
    	}
    }

    /**
     * A minimal adapter over mSSIDS. Rows are identified only by position, and getItem returns
     * null, so callers use mSSIDS.stuInfo[position] instead.
     */
    private class SSIDSAdapter extends BaseAdapter {

    	private Context mContext;

    	public SSIDSAdapter(Context context) {

    		mContext = context;
    	}

		@Override
		public int getCount() {

			// The row count comes from nCount, not the array length. With nCount 3, only
			// stuInfo[0] to stuInfo[2] are ever read.
			return mSSIDS.nCount;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView,
			ViewGroup parent) {

			SSIDSViewHolder mViewHolder = null;

			// Standard view-holder reuse: the child views are looked up once per inflated row and
			// kept in the tag for recycled rows.
			if (convertView == null) {

				mViewHolder = new SSIDSViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.device_soft_ap_step5_show_wifi_list_item, null);
				mViewHolder.mWifiPwdLock = (ImageView)convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_lock);
				mViewHolder.mWifiName = (TextView)convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_text);
				mViewHolder.mLine = convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_line);

				convertView.setTag(mViewHolder);

			} else {

				mViewHolder = (SSIDSViewHolder)convertView.getTag();
			}

			// The divider is hidden on the first row only, so separators appear between rows and
			// not above the top one.
			if (position == 0) {

				mViewHolder.mLine.setVisibility(View.GONE);

			} else {

				mViewHolder.mLine.setVisibility(View.VISIBLE);
			}

			if (mSSIDS.stuInfo[position].nAuthMode == 0 && mSSIDS.stuInfo[position].nEncrAlgr == 0) {

				// INVISIBLE rather than GONE keeps the lock's space, so names in locked and open
				// rows line up.
				mViewHolder.mWifiPwdLock.setVisibility(View.INVISIBLE);

			} else {

				mViewHolder.mWifiPwdLock.setVisibility(View.VISIBLE);
			}

			// trim drops leading and trailing characters at or below a space, which includes NUL
			// padding, so only the name itself is shown.
			mViewHolder.mWifiName.setText(new String(mSSIDS.stuInfo[position].szSSID).trim());

			return convertView;
		}

		class SSIDSViewHolder {

			ImageView mWifiPwdLock;

			TextView mWifiName;

			View mLine;
		}
    }

    private void onGoStep1Fragment() {

	DeviceSoftAPStep1GuideFragment mStep1GuideFragment = new DeviceSoftAPStep1GuideFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, mStep1GuideFragment);
        transaction.commitAllowingStateLoss();
    }

    private void onReplaceFragment(BaseFragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSetDeviceSSIDResult(int result) {

    	// The dialog is hidden before the isAdded check, so it is also dismissed when the result
    	// is dropped.
    	hindProgressDialog();
    	// A result that comes after the user has left this step is dropped.
    	if (!isAdded()) {
    		return;
    	}

    	// Only 1 counts as success. -1 shows a toast, and any other value does nothing beyond
    	// hiding the dialog, which leaves the user on this list.
    	if (result == 1) {

        	showToast(R.string.emap_save_success);

        	DeviceSoftAPStep7ConfirmNetFragment mStep7 = new DeviceSoftAPStep7ConfirmNetFragment();
            mStep7.setArguments(mBundle);

            onReplaceFragment(mStep7);

        } else if (result == -1) {

        	showToast(R.string.emap_save_failed);
        }
    }
}
