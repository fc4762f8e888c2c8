/*
 * Shows the on/off list of one alarm box's parts for one mode. initView reads the device and the
 * mode from the arguments and reloads the box's parts from AlarmPartManager by its IP. refresh
 * then applies any mode states the setting activity cached and hands the parts to the adapter.
 * getChilds returns the parts with the switch edits made in the list.
 */
package com.mm.android.direct.alarm.box;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BoxModeFragment extends BaseFragment {
    AlarmBoxDevice mCurAlarmBox;
    BoxModeChildAdapter mAdapter;
    TextView mNoInfo;
    ListView mListView;
    SharedPreferences mPrefs;

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.alarmbox_mode_content, null);
        initView(mainView);
        return mainView;
    }

    private void initView(View mainView) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mListView = (ListView) mainView.findViewById(R.id.child_device_list);
        mAdapter = new BoxModeChildAdapter(getActivity());

        Bundle bundle = getArguments();
        mCurAlarmBox = (AlarmBoxDevice) bundle.getSerializable("alarmBoxInfo");

        AlarmBoxHelper.AlarmBoxMode mode = (AlarmBoxHelper.AlarmBoxMode) bundle.getSerializable("mode");
        // This first fill shows the parts the device arrived with; switchContent below replaces
        // them with the reloaded list.
        mAdapter.updateData(mCurAlarmBox.getChildDevices(), mode);
        mListView.setAdapter(mAdapter);
        mNoInfo = (TextView) mainView.findViewById(R.id.child_no_info);

        // Replaces the child list on the device object, so the list the adapter was given just
        // above no longer matches until refresh runs.
        ArrayList<AlarmPart> list = (ArrayList<AlarmPart>) AlarmPartManager.instance().getAlarmPartByType(mCurAlarmBox.getIp());
        mCurAlarmBox.setChildDevices(list);
        switchContent(bundle);
    }

    private void switchContent(Bundle bundle) {
        AlarmBoxHelper.AlarmBoxMode mode = (AlarmBoxHelper.AlarmBoxMode) bundle.getSerializable("mode");
        refresh(mCurAlarmBox.getChildDevices(), mode);
        // Only the three listed modes change the label; any other value leaves the text as
        // inflated.
        switch (mode) {
            case HOME:
                mNoInfo.setText("home");
                break;
            case OUTSIDE:
                mNoInfo.setText("outside");
                break;
            case CUSTOM:
                mNoInfo.setText("custom");
                break;
        }
    }

    public void refresh(ArrayList<AlarmPart> list, AlarmBoxHelper.AlarmBoxMode mode) {
        // getActivity is null once the fragment is detached, and the cache is applied only under
        // BoxModeSettingActivity; otherwise the parts keep the mode states they already have.
        Activity a = getActivity();
        if (a instanceof BoxModeSettingActivity) {
            BoxModeSettingActivity parent = ((BoxModeSettingActivity) a);
            // apply the mode states cached by the setting activity, keyed by serial name
            HashMap<String, Integer> cache = parent.getCacheByMode(mode);
            if (mCurAlarmBox.getChildDevices() != null) {
                for (AlarmPart item : mCurAlarmBox.getChildDevices()) {
                    item.setModeState(cache.get(item.getSnName()));
                }
            }
        }
        mAdapter.updateData(mCurAlarmBox.getChildDevices(), mode);
    }

    public ArrayList<AlarmPart> getChilds() {
        return mAdapter.getChilds();
    }
}
