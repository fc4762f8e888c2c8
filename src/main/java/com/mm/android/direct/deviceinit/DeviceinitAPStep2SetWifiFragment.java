/*
 * Shows the second step of the soft-AP setup flow: the SSID of the Wi-Fi network the phone is on,
 * a shortcut to the system Wi-Fi settings, and a Next button. A connectivity broadcast receiver
 * registered in onCreate calls onNetworkChange, which refreshes the label on the UI thread, so the
 * label follows joins and drops while the screen is shown. The last SSID read is cached in
 * mNowSSID, where the empty string means no usable network, and that cached value decides whether
 * Next may proceed. The receiver is unregistered and its listener cleared in onDestroy.
 */
package com.mm.android.direct.deviceinit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.utility.NetWorkUtility;

public class DeviceinitAPStep2SetWifiFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeListener
{
    /**
     * Registered against the host activity in initData and unregistered in onDestroy; the two
     * calls must stay paired on the same activity.
     */
    private NetworkChangeReceiver mRececiver;
    private TextView              mCurrentWifi;
    /**
     * Quote-stripped SSID from the last refresh. It is empty when Wi-Fi is off, no connection info
     * was returned, or the platform hides the name, and it stays null until onCreateView has run.
     */
    private String                mNowSSID;

    public DeviceinitAPStep2SetWifiFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initUI must run before initUIData because the label refresh writes into mCurrentWifi,
        // which initUI looks up.
        View view = inflater.inflate(R.layout.device_init_ap_step2_setwifi, container, false);
        initUI(view);
        initUIData();
        return view;
    }

    @Override
    public void onDestroy()
    {
        if (getActivity() != null)
        {
            // Broadcasts are stopped first, then the listener is cleared so the receiver keeps no
            // reference back to this fragment.
            getActivity().unregisterReceiver(mRececiver);
            mRececiver.setNetworkChangeListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg)
    {

    }

    private void initData()
    {
        // Tells the host which step is showing; the host is cast to DeviceInitAPActivity, so this
        // fragment only works inside that activity.
        if (getActivity() != null)
        {
            ((DeviceInitAPActivity) getActivity()).onSetCurrentFragment(this);
        }
        mRececiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // getActivity() is used here without the null check above, so the fragment must already be
        // attached when onCreate runs.
        getActivity().registerReceiver(mRececiver, intentFilter);
        mRececiver.setNetworkChangeListener(this);
    }

    private void initUI(View view)
    {
        View titleView = view.findViewById(R.id.deivce_init_ap_step2_setwifi_title);
        TextView title = (TextView) titleView.findViewById(R.id.title_center);
        title.setText(R.string.device_soft_ap_config);
        ImageView backBtn = (ImageView) titleView.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        backBtn.setOnClickListener(this);
        View goWifiConfig = view.findViewById(R.id.deivce_init_ap_step2_setwifi_go_wifi_config);
        TextView wifiConnectedNext = (TextView) view
                .findViewById(R.id.deivce_init_ap_step2_setwifi_wifi_connected_next);
        goWifiConfig.setOnClickListener(this);
        wifiConnectedNext.setOnClickListener(this);
        mCurrentWifi = (TextView) view.findViewById(R.id.deivce_init_ap_step2_setwifi_current_wifi);
    }

    private void initUIData()
    {
        onUpdateWifiText();
    }

    @Override
    public void onClick(View v)
    {
        // Taps that UIUtility reports as a fast double click are dropped, so a double tap cannot
        // push two fragment swaps or open the settings screen twice.
        if (!UIUtility.isFastDoubleClick())
        {
            int id = v.getId();
            switch (id)
            {
                case R.id.title_left_image:
                    // Back goes to the guide step by replacing this fragment in place instead of
                    // popping a back stack.
                    DeviceInitAPStep1GuideFragment step1 = new DeviceInitAPStep1GuideFragment();
                    onReplaceFragment(step1);
                    break;
                case R.id.deivce_init_ap_step2_setwifi_wifi_connected_next:
                    // Next is refused while no SSID is known; the check reads the value cached by
                    // the last refresh rather than querying Wi-Fi again.
                    if ("".equals(mNowSSID))
                    {
                        showToast(R.string.device_soft_ap_step2_no_wifi);
                        break;
                    }
                    ((DeviceInitAPActivity) getActivity()).gotoInit();
                    break;
                case R.id.deivce_init_ap_step2_setwifi_go_wifi_config:
                    Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // The system Wi-Fi settings screen is opened for a result with request code
                    // 99; network changes made there reach this screen through the connectivity
                    // receiver.
                    startActivityForResult(wifiSettingIntent, 99);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formats the DHCP gateway as dotted decimal, taking the lowest byte as the first octet and
     * working upward. For a gateway of 0x0101A8C0 the bytes read are 0xC0, 0xA8, 0x01, 0x01,
     * giving 192.168.1.1.
     */
    public String getIp()
    {
        WifiManager mWifiManager = (WifiManager) getActivity().getSystemService("wifi");
        long gatewayIps = mWifiManager.getDhcpInfo().gateway;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(String.valueOf((int) (gatewayIps & 0xff)));
        stringBuffer.append('.');
        stringBuffer.append(String.valueOf((int) (gatewayIps >> 8 & 0xff)));
        stringBuffer.append('.');
        stringBuffer.append(String.valueOf((int) (gatewayIps >> 16 & 0xff)));
        stringBuffer.append('.');
        stringBuffer.append(String.valueOf((int) (gatewayIps >> 24 & 0xff)));
        return stringBuffer.toString();
    }

    private void onReplaceFragment(BaseFragment f)
    {
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost of the change not surviving a state restore.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.device_init_ap_content, f);
        ft.commitAllowingStateLoss();
    }

    private void onUpdateWifiText()
    {
        // When NetWorkUtility reports no Wi-Fi, the label shows the no-Wi-Fi text and the SSID is
        // cleared without asking WifiManager at all.
        if (!NetWorkUtility.checkWIFI(getActivity()))
        {
            mCurrentWifi
                    .setText(getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
            mNowSSID = "";
            return;
        }
        WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        mNowSSID = "";
        if (wifiInfo != null)
        {
            // getSSID returns a readable name wrapped in double quotes, so "Home" becomes Home;
            // every quote is removed, including any inside the name.
            mNowSSID = wifiInfo.getSSID().replaceAll("\"", "");
        }
        // The platform returns this placeholder when the name is not available to the app, so it
        // is handled the same as having no network.
        if (mNowSSID.equals("<unknown ssid>"))
        {
            mNowSSID = "";
        }
        if ("".equals(mNowSSID))
        {
            mCurrentWifi
                    .setText(getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
        }
        else
        {
            mCurrentWifi.setText(getString(R.string.device_soft_ap_current_wifi) + mNowSSID);
        }
    }

    @Override
    public void onNetworkChange()
    {
        // Broadcasts can arrive after the fragment is detached; with no activity the refresh is
        // skipped.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onUpdateWifiText();
                }
            });
        }
    }

}
