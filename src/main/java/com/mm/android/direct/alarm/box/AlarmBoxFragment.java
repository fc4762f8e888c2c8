/*
 * Shows one alarm box's arm state and the list of its parts, and lets the user change the arm
 * mode. A load starts in getDeviceConfig, which asks ConfigManager for the "CommGlobal" config;
 * onGetNewDevConfigResult stores it in currentInfo and draws the state through updateBoxState. A
 * worker thread then fetches the parts, records each part's state in mPartsState and saves the
 * parts through AlarmPartManager before refreshPartList runs QueryParListTask.
 * onQueryParListResult merges the stored parts with the returned wireless info into data, which
 * feeds both adapters. changeMode sends an arm/disarm command and then restarts the same load, so
 * currentInfo and mScene are always set before a part-list result is merged.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmbox.QueryParListTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Receives callbacks from four sources: pull-to-refresh, ConfigManager config results,
 * QueryParListTask results, and the mode chosen in BoxModeChangeFragment.
 */
public class AlarmBoxFragment extends BaseFragment implements View.OnClickListener, QueryParListTask.OnQueryParListListener, SwipeRefreshLayout.OnRefreshListener, ConfigManager.ConfigCallback, BoxModeChangeFragment.ChangeModeListener {
    /**
     * Box being shown. It is set from the fragment arguments, from the first stored device, or
     * through updateBoxInfo. Several methods cast it to AlarmBoxDevice, so it must be that
     * subclass.
     */
    private Device mDevice;
    /**
     * changeModeLayout is visible only when the merged part list is non-empty. username_error is
     * shown only when a config load fails with one of the two login-rejected codes.
     */
    private View changeModeLayout, username_error;
    private ScrollView mScrollView;
    private RecyclerView recyclerViewGrid, recyclerViewList;
    /**
     * Both adapters receive the same data list. Only the recycler that matches mode is visible, so
     * switching views needs no reload.
     */
    private AlarmPartAdapter mAdapterGrid, mAdapterList;
    private View girdMode, listMode;
    /**
     * Starts at 0, which matches grid_mode being marked selected in initView.
     */
    private int mode;//0，表示馆格模式，１表示列表模式
    /**
     * girdMode1 and girdMode2 are the slot layouts that setDataMode1 and setDataMode2 fill. They
     * are hidden when list mode is chosen and on every successful part-list result.
     */
    private View girdMode1, girdMode2, noParts;
    /**
     * Last CommGlobal config received. It is null until the first successful load, and
     * updateBoxState does nothing while it is null.
     */
    private CFG_COMMGLOBAL_INFO currentInfo;
    /**
     * Merged part list that is rebuilt on each successful query. The detail clicks in setDataMode1
     * and setDataMode2 read indices 0 and 1 of this field, not their parameter.
     */
    private List<AlarmPart> data = new ArrayList<>();
    /**
     * Part states in the order getAlarmPartList returned them. It is filled on the worker thread
     * and cleared only when that list is non-empty.
     */
    private List<Boolean> bEables = new ArrayList<>();
    /**
     * Serial name mapped to state, taken from the latest non-empty getAlarmPartList result. It
     * overrides a part's state only for parts that also appear in the wireless query result.
     */
    private HashMap<String, Boolean> mPartsState = new HashMap<>();
    /**
     * Size of data after each merge. Zero shows noParts and hides the mode switch.
     */
    private int mPartCount;
    /**
     * Root view, kept so that later callbacks can look up views by id.
     */
    private View view;
    private Handler mHandler = new Handler();

    /**
     * Each setRefreshing call is posted to the view's queue so it runs on the UI thread, including
     * calls made from worker threads.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * No action; any message passed to this hook is dropped.
     */
    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root.
        view = inflater.inflate(R.layout.alarm_box, null);
        // initView must run here because onActivityCreated and every callback use refreshLayout
        // and the views found here.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here, or this line throws.
        mDevice = (Device) getArguments().getSerializable("alarmBoxInfo");
        if (mDevice != null) {
            // Shows the spinner while the config loads; onGetNewDevConfigResult clears it.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            getDeviceConfig(mDevice);
        } else {
            // With no box passed in, the first device of type 2 from DeviceManager is used.
            List<Device> devices = DeviceManager.instance().getAllDevice(2);
            if (devices != null && devices.size() > 0) {
                mDevice = devices.get(0);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                getDeviceConfig(mDevice);
            } else {
                // With no box at all, the state image shows the add-box drawable at wrap_content
                // size. Its tag is set to 1, so a tap opens AddAlarmBoxActivity (see onClick).
                ImageView state_img = (ImageView) view.findViewById(R.id.state_img);
                ViewGroup.LayoutParams ps = state_img.getLayoutParams();
                ps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                state_img.setLayoutParams(ps);
                state_img.setImageResource(R.drawable.alarmbox_body_addbox_n);
                ((TextView) view.findViewById(R.id.state_text)).setText(R.string.alarmbox_no_list);
                ((ImageView) view.findViewById(R.id.state_img)).setTag(Integer.valueOf(1));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the ConfigManager callback on every resume, so that results
        // of getDeviceConfig arrive in onGetNewDevConfigResult.
        ConfigManager.instance().setCallback(this);
    }

    /**
     * Wires pull-to-refresh, the two part recyclers, the grid/list toggles and the change_pwd
     * button. The state image's tag starts at -1, so taps do nothing until a config arrives.
     */
    private void initView(View view) {
        changeModeLayout = view.findViewById(R.id.change_mode_layout);
        mScrollView = (ScrollView) view.findViewById(R.id.my_scrollview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light);
        recyclerViewGrid = (RecyclerView) view.findViewById(R.id.recyclerView_grid);
        mAdapterGrid = new AlarmPartAdapter(getActivity());
        mAdapterGrid.setListener(new AlarmPartAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final AlarmPart data) {
                // isFastClick drops repeated taps. Request code 110 only matters because
                // onActivityResult reloads everything on any result.
                if (!UIUtility.isFastClick()) {
                    Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmPartInfo", data);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 110);
                }
            }
        });
        recyclerViewGrid.setAdapter(mAdapterGrid);
        // The grid uses 2 columns.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(), 2);
        recyclerViewGrid.setLayoutManager(manager);

        recyclerViewList = (RecyclerView) view.findViewById(R.id.recyclerView_list);
        mAdapterList = new AlarmPartAdapter(getActivity());
        // The list adapter is switched to mode 1; the grid adapter keeps its default mode.
        mAdapterList.setMode(1);
        mAdapterList.setListener(new AlarmPartAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final AlarmPart data) {
                if (!UIUtility.isFastClick()) {
                    Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmPartInfo", data);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 110);
                }
            }
        });
        recyclerViewList.setAdapter(mAdapterList);
        FullyLinearLayoutManager manager2 = new FullyLinearLayoutManager(getActivity());
        recyclerViewList.setLayoutManager(manager2);

        girdMode = view.findViewById(R.id.gird_mode);
        girdMode.setOnClickListener(this);
        listMode = view.findViewById(R.id.list_mode);
        listMode.setOnClickListener(this);
        girdMode.setSelected(true);
        view.findViewById(R.id.state_img).setOnClickListener(this);
        girdMode1 = view.findViewById(R.id.mode1);
        girdMode2 = view.findViewById(R.id.mode2);
        ImageView stateView = (ImageView) view.findViewById(R.id.state_img);
        // Tag -1 is the "not loaded" value that onClick ignores.
        stateView.setImageResource(-1);
        stateView.setTag(Integer.valueOf(-1));
        noParts = view.findViewById(R.id.no_part);
        username_error = view.findViewById(R.id.username_error);
        view.findViewById(R.id.change_pwd).setOnClickListener(this);
    }

    /**
     * Turns currentInfo into the state image, the state text and mScene. Scene 1 maps to
     * stuScense[1], scene 8 to stuScense[2], and scene 2 or any other value to stuScense[0]. For
     * example, bEnable true with emCurrentScene 8 shows the custom image and picks stuScense[2]. A
     * disarmed box sets mScene to null.
     */
    private void updateBoxState() {
        if (currentInfo == null || getActivity() == null) {
            return;
        }

        ImageView stateImg = (ImageView) view.findViewById(R.id.state_img);
        ViewGroup.LayoutParams ps = stateImg.getLayoutParams();
        // The loaded state is drawn as a 100dp square, while the add-box state uses wrap_content.
        ps.height = UIUtility.dip2px(getActivity(), 100);
        ps.width = UIUtility.dip2px(getActivity(), 100);
        stateImg.setLayoutParams(ps);
        TextView stateText = (TextView) view.findViewById(R.id.state_text);
        // Tag 0 makes a tap open BoxModeChangeFragment instead of the add-box screen.
        stateImg.setTag(Integer.valueOf(0));
        if (currentInfo.bEnable) {
            // 1: outdoor, 2: at home, 8: custom scene
            switch (currentInfo.emCurrentScene) {
                case 1:
                    stateImg.setImageResource(R.drawable.alarmbox_body_out_n);
                    stateText.setText(R.string.alarmbox_state_outdoor);
                    mScene = currentInfo.stuScense[1];
                    break;
                case 8:
                    stateImg.setImageResource(R.drawable.alarmbox_body_add_n);
                    stateText.setText(R.string.alarmbox_state_mystyle);
                    mScene = currentInfo.stuScense[2];
                    break;
                case 2:
                    stateImg.setImageResource(R.drawable.alarmbox_body_home_n);
                    stateText.setText(R.string.alarmbox_state_indoor);
                    mScene = currentInfo.stuScense[0];
                    break;
                // Unknown scene values are shown as at-home.
                default:
                    stateImg.setImageResource(R.drawable.alarmbox_body_home_n);
                    stateText.setText(R.string.alarmbox_state_indoor);
                    mScene = currentInfo.stuScense[0];
                    break;
            }

        } else {
            stateImg.setImageResource(R.drawable.alarmbox_body_disarm_n);
            stateText.setText(R.string.alarmbox_state_disarm);
            // A null mScene makes onQueryParListResult use an empty alarm-channel array.
            mScene = null;
        }

    }
    /**
     * Scene entry chosen in updateBoxState and read in onQueryParListResult. It must be set before
     * a part-list result is merged.
     */
    private CFG_SCENE_INFO mScene;

    /**
     * Pull-to-refresh restarts the whole chain, config first and then parts. Without a device it
     * only stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (mDevice != null) {
            getDeviceConfig(mDevice);
        } else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Starts QueryParListTask, which reports back to onQueryParListResult. onGetNewDevConfigResult
     * calls this from its worker thread.
     */
    private void refreshPartList() {
        if (mDevice != null) {
            QueryParListTask queryParListTask = new QueryParListTask(mDevice, this);
            queryParListTask.execute("");
        } else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The state image dispatches on its tag: 1 opens the add-box screen, -1 does nothing, and
        // any other value opens the mode dialog.
        switch (view.getId()) {
            case R.id.state_img:
                if (view.getTag() != null && ((Integer) (view.getTag())) == 1) {
                    Intent intent = new Intent(getActivity(), AddAlarmBoxActivity.class);
                    startActivityForResult(intent, 110);
                } else if (view.getTag() != null && ((Integer) (view.getTag())) == -1) {
                    // state not loaded yet, nothing to do
                } else {
                    // Passes the box and the current config to the mode dialog. Its listener is
                    // this fragment, so the chosen mode arrives in changeMode.
                    Bundle b = new Bundle();
                    b.putSerializable("alarmBoxInfo", (AlarmBoxDevice) mDevice);
                    b.putSerializable("alarmBoxStateInfo", currentInfo);
                    BoxModeChangeFragment boxModeChangeFragment = new BoxModeChangeFragment();
                    boxModeChangeFragment.setListener(this);
                    boxModeChangeFragment.setArguments(b);
                    boxModeChangeFragment.show(getChildFragmentManager(), "1");
                }
                break;
            case R.id.gird_mode:
                // Taps on the mode already active are ignored. The adapters already hold the data,
                // so only visibility and selection change.
                if (mode != 0) {
                    girdMode.setSelected(true);
                    listMode.setSelected(false);
                    mode = 0;
                    recyclerViewGrid.setVisibility(View.VISIBLE);
                    recyclerViewList.setVisibility(View.GONE);
                }
                break;
            case R.id.list_mode:
                if (mode != 1) {
                    girdMode.setSelected(false);
                    listMode.setSelected(true);
                    mode = 1;
                    recyclerViewList.setVisibility(View.VISIBLE);
                    recyclerViewGrid.setVisibility(View.GONE);
                    // List mode also hides both slot layouts.
                    girdMode1.setVisibility(View.GONE);
                    girdMode2.setVisibility(View.GONE);
                }
                break;
            case R.id.change_pwd:
                gotoEditPage();
                break;
        }
    }

    /**
     * Opens the box edit screen, passing the box IP under the "sn" key. It is started without a
     * result, so returning does not reload. mDevice must be non-null.
     */
    private void gotoEditPage() {
        Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        intent.putExtra("name", mDevice.getDeviceName());
        intent.putExtra("sn", mDevice.getIp());
        intent.putExtra("id", mDevice.getId());
        intent.putExtra("type", mDevice.getDeviceType());
        intent.putExtra("action", AlarmBoxHelper.EDIT_ACTION);
        startActivity(intent);
    }

    /**
     * Builds data in three passes. First, stored parts of type 9 are added with an enable flag
     * taken from the arm mode. Next, stored parts whose serial appears in the result are added
     * with their online, state and power flags. Last, stored parts that were not added are
     * deleted. For example, with stored parts A (type 9), B and C and a result listing only B,
     * data becomes [A, B] and C is deleted.
     */
    @Override
    public void onQueryParListResult(int msgId, int deviceID, List<NET_WIRELESS_DEVICE_INFO> result) {
        // Returns early when the fragment is detached or the result is null, and the spinner is
        // left as it is in that case.
        if (getActivity() == null || result == null) {
            return;
        }
        Log.i("info", "result=" + msgId);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });

        // On a query error the previous data and views are kept; only a toast is shown.
        if (msgId != 0) {
            showToast(ErrorHelper.getError(msgId, getActivity()));
        } else {
            // Stored parts for this box, keyed by serial name. The passes below update these same
            // objects.
            Map<String, AlarmPart> parts = AlarmPartManager.instance().getAlarmPartMapByBoxSn(mDevice.getIp());
            for (Map.Entry<String, AlarmPart> entry : parts.entrySet()) {
                Log.i("info", "1:" + entry.getKey());
            }
            // Cleared so that repeated refreshes do not duplicate entries.
            data.clear();
            int[] mAlarmCount = new int[0];
            // Holds the first nRetAlarmInChannelsCount channels of the chosen scene, or stays
            // empty when the box is disarmed. It is only logged.
            if (mScene != null) {
                mAlarmCount = ArrayUtils.subarray(mScene.pnAlarmInChannels, 0, mScene.nRetAlarmInChannelsCount);
            }
            Log.i("info", ArrayUtils.toString(mAlarmCount));

            Log.i("info", "a=" + bEables.size() + ",b=" + result.size());
            List<AlarmPart> partsList = AlarmPartManager.instance().getAlarmPartByBoxSn(mDevice.getIp());
            for (int i = 0; i < partsList.size(); i++) {
                AlarmPart d = partsList.get(i);
                // Parts of type 9 come from the stored list, not from the wireless result, so they
                // appear whether or not the query returned them.
                if (partsList.get(i).getPartType() == 9) {
                    AlarmPart alarmPart = parts.get(d.getSnName());
                    // Defaults to HOME, so any scene other than 1 or 8 is treated as home.
                    AlarmBoxHelper.AlarmBoxMode mMode = AlarmBoxHelper.AlarmBoxMode.HOME;
                    if (currentInfo.bEnable) {
                        switch (currentInfo.emCurrentScene) {
                            case 1:
                                mMode = AlarmBoxHelper.AlarmBoxMode.OUTSIDE;
                                break;
                            case 8:
                                mMode = AlarmBoxHelper.AlarmBoxMode.CUSTOM;
                                break;
                            case 2:
                                mMode = AlarmBoxHelper.AlarmBoxMode.HOME;
                                break;
                        }
                        // While armed, each type-9 part is enabled according to AlarmBoxHelper's
                        // rule for the current mode. While disarmed, all of them are disabled.
                        alarmPart.setEnable(AlarmBoxHelper.isAlarmPartEnableInMode(mMode, partsList.get(i)));
                    } else {
                        alarmPart.setEnable(false);
                    }

                    // State is forced to true for these parts.
                    alarmPart.setState(true);
                    data.add(alarmPart);
                }
            }
            for (int i = 0; i < result.size(); i++) {
                NET_WIRELESS_DEVICE_INFO deviceInfo = result.get(i);
                // The key is built from the whole szSerialNumber array using the platform default
                // charset. It must equal a stored serial name exactly for the part to be listed.
                String sn = new String(deviceInfo.szSerialNumber);
                Log.i("info", "2:" + sn);
                AlarmPart d = parts.get(sn);
                if (d != null) {
                    // A part counts as online only when emOnlineState is 2. Serials with no stored
                    // part are skipped.
                    d.setEnable(deviceInfo.emOnlineState == 2);
                    // State is overridden only when the background fetch recorded this serial;
                    // otherwise the stored value stays.
                    if (mPartsState.containsKey(d.getSnName())) {
                        d.setState(mPartsState.get(d.getSnName()));
                    }

                    // A power state of 2 sets the flag that makes the slot views show the
                    // low-power tag.
                    d.setPowerState(deviceInfo.emPowerState == 2);
                    data.add(d);
                }
            }
            // Any stored part not added by the two passes above is removed from the database,
            // judged by data.contains.
            for (AlarmPart p : parts.values()) {
                if (!data.contains(p)) {
                    AlarmPartManager.instance().delAlarmPartBySn(p.getSnName(), p.getAlarmboxsn());
                }
            }
            mPartCount = data.size();

            // Hides every content view first, then shows only the recycler for the current mode.
            username_error.setVisibility(View.GONE);
            noParts.setVisibility(View.GONE);
            girdMode1.setVisibility(View.GONE);
            girdMode2.setVisibility(View.GONE);
            recyclerViewGrid.setVisibility(View.GONE);
            recyclerViewList.setVisibility(View.GONE);
            if (mode == 0) {
                recyclerViewGrid.setVisibility(View.VISIBLE);
            } else {
                recyclerViewList.setVisibility(View.VISIBLE);
            }
            mAdapterGrid.setData(data);
            mAdapterList.setData(data);
            // With zero parts, the empty message replaces the mode switch.
            if (mPartCount > 0) {
                Log.i("info", "mPartCount=" + mPartCount);
                noParts.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.VISIBLE);
            } else {
                noParts.setVisibility(View.VISIBLE);
                changeModeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws one part into slot 0. Types 5, 3 and 7 get the siren, control and panic-button
     * drawables and are selected when enabled. Type 4 gets the door drawable, type 6 the infra-red
     * drawable, and all other types the PIR drawable; these are selected only when enabled and in
     * state true.
     */
    private void setDataMode1(AlarmPart data) {
        ImageView img = (ImageView) view.findViewById(R.id.state_img0);
        ImageView tagImg = (ImageView) view.findViewById(R.id.state_tagimg0);
        if (data.getPartType() == 5) {
            img.setImageResource(R.drawable.alarm_body_siren);
            if (data.isEnable()) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }
        } else if (data.getPartType() == 3) {
            img.setImageResource(R.drawable.alarm_body_control);
            if (data.isEnable()) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }
        } else if (data.getPartType() == 7) {
            img.setImageResource(R.drawable.alarm_body_panicbtn_selector);
            if (data.isEnable()) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }
        } else {
            if (data.getPartType() == 4) {
                img.setImageResource(R.drawable.alarm_body_door);
            } else if (data.getPartType() == 6) {
                img.setImageResource(R.drawable.alarm_body_infra_red);
            } else {
                img.setImageResource(R.drawable.alarm_body_pir);
            }
            if (data.isEnable() && data.getState()) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }
        }
        // A disabled part shows the offline tag. An enabled part shows the low-power tag only when
        // its power flag is set.
        if (data.isEnable()) {
            if (data.getPowerState()) {
                tagImg.setImageResource(R.drawable.alarmlist_body_lowpower);
                tagImg.setVisibility(View.VISIBLE);
            } else {
                tagImg.setVisibility(View.GONE);
            }
        } else {
            tagImg.setImageResource(R.drawable.alarmlist_body_offline);
            tagImg.setVisibility(View.VISIBLE);
        }
        TextView name = (TextView) view.findViewById(R.id.location_text0);
        name.setText(data.getName());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UIUtility.isFastClick()) {
                    Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the detail screen for the field data's first entry, which is not
                    // necessarily the part passed in.
                    bundle.putSerializable("alarmPartInfo", AlarmBoxFragment.this.data.get(0));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 110);
                }
            }
        });
    }

    /**
     * Draws the first two parts into slots 1 and 2 using the same image and tag rules as
     * setDataMode1. The list must have at least two entries, or get(1) throws.
     */
    private void setDataMode2(List<AlarmPart> data) {
        ImageView img1 = (ImageView) view.findViewById(R.id.state_img1);
        ImageView img2 = (ImageView) view.findViewById(R.id.state_img2);
        ImageView tagImg1 = (ImageView) view.findViewById(R.id.state_tagimg1);
        ImageView tagImg2 = (ImageView) view.findViewById(R.id.state_tagimg2);
        TextView name1 = (TextView) view.findViewById(R.id.location_text1);
        name1.setText(data.get(0).getName());
        if (data.get(0).getPartType() == 5) {
            img1.setImageResource(R.drawable.alarm_body_siren);
            if (data.get(0).isEnable()) {
                img1.setSelected(true);
            } else {
                img1.setSelected(false);
            }
        } else if (data.get(0).getPartType() == 3) {
            img1.setImageResource(R.drawable.alarm_body_control);
            if (data.get(0).isEnable()) {
                img1.setSelected(true);
            } else {
                img1.setSelected(false);
            }
        } else if (data.get(0).getPartType() == 7) {
            img1.setImageResource(R.drawable.alarm_body_panicbtn_selector);
            if (data.get(0).isEnable()) {
                img1.setSelected(true);
            } else {
                img1.setSelected(false);
            }
        } else {
            if (data.get(0).getPartType() == 4) {
                img1.setImageResource(R.drawable.alarm_body_door);
            } else if (data.get(0).getPartType() == 6) {
                img1.setImageResource(R.drawable.alarm_body_infra_red);
            } else {
                img1.setImageResource(R.drawable.alarm_body_pir);
            }
            if (data.get(0).isEnable() && data.get(0).getState()) {
                img1.setSelected(true);
            } else {
                img1.setSelected(false);
            }
        }
        if (data.get(0).isEnable()) {
            if (data.get(0).getPowerState()) {
                tagImg1.setImageResource(R.drawable.alarmlist_body_lowpower);
                tagImg1.setVisibility(View.VISIBLE);
            } else {
                tagImg1.setVisibility(View.GONE);
            }
        } else {
            tagImg1.setImageResource(R.drawable.alarmlist_body_offline);
            tagImg1.setVisibility(View.VISIBLE);
        }

        // The second slot follows the same rules, using data.get(1).
        TextView name2 = (TextView) view.findViewById(R.id.location_text2);
        name2.setText(data.get(1).getName());
        if (data.get(1).getPartType() == 5) {
            img2.setImageResource(R.drawable.alarm_body_siren);
            if (data.get(1).isEnable()) {
                img2.setSelected(true);
            } else {
                img2.setSelected(false);
            }
        } else if (data.get(1).getPartType() == 3) {
            img2.setImageResource(R.drawable.alarm_body_control);
            if (data.get(1).isEnable()) {
                img2.setSelected(true);
            } else {
                img2.setSelected(false);
            }
        } else if (data.get(1).getPartType() == 7) {
            img2.setImageResource(R.drawable.alarm_body_panicbtn_selector);
            if (data.get(1).isEnable()) {
                img2.setSelected(true);
            } else {
                img2.setSelected(false);
            }
        } else {
            if (data.get(1).getPartType() == 4) {
                img2.setImageResource(R.drawable.alarm_body_door);
            } else if (data.get(1).getPartType() == 6) {
                img2.setImageResource(R.drawable.alarm_body_infra_red);
            } else {
                img2.setImageResource(R.drawable.alarm_body_pir);
            }
            if (data.get(1).isEnable() && data.get(1).getState()) {
                img2.setSelected(true);
            } else {
                img2.setSelected(false);
            }
        }
        if (data.get(1).isEnable()) {
            if (data.get(1).getPowerState()) {
                tagImg2.setImageResource(R.drawable.alarmlist_body_lowpower);
                tagImg2.setVisibility(View.VISIBLE);
            } else {
                tagImg2.setVisibility(View.GONE);
            }
        } else {
            tagImg2.setImageResource(R.drawable.alarmlist_body_offline);
            tagImg2.setVisibility(View.VISIBLE);
        }
        // The slot clicks open the field data's entries 0 and 1, not this method's parameter.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UIUtility.isFastClick()) {
                    Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmPartInfo", AlarmBoxFragment.this.data.get(0));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 110);
                }
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UIUtility.isFastClick()) {
                    Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmPartInfo", AlarmBoxFragment.this.data.get(1));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 110);
                }
            }
        });
    }

    /**
     * With no device, hides the progress dialog and stops the spinner. Otherwise requests the
     * "CommGlobal" config on channel -1, and the result arrives in onGetNewDevConfigResult.
     */
    private void getDeviceConfig(Device device) {
        if (device == null) {
            hindProgressDialog();
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            CFG_COMMGLOBAL_INFO commInfo = new CFG_COMMGLOBAL_INFO(50);
            ConfigManager.instance().getNewDevConfigAsync(device, -1, "CommGlobal", commInfo);
        }
    }

    /**
     * Handles the config reply. On failure the box is drawn as offline and the part views are
     * hidden. On success the config is stored, synced to the box, drawn, and followed by the part
     * fetch. The progress dialog and spinner are cleared first in every case, which also ends a
     * changeMode request.
     */
    @Override
    public void onGetNewDevConfigResult(int msgID, int nChannelID, Object object) {
        Log.i("info", "result2:" + msgID);
        hindProgressDialog();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        if (msgID != 0) {
            ErrorHelper.getError(msgID, getActivity());
            ((TextView) view.findViewById(R.id.state_text)).setText(R.string.alarmbox_state_offline);
            ImageView state_img = (ImageView) view.findViewById(R.id.state_img);
            state_img.setImageResource(R.drawable.alarmbox_body_outline);
            // Tag -1 makes taps on the offline image do nothing.
            state_img.setTag(Integer.valueOf(-1));
            ViewGroup.LayoutParams ps = state_img.getLayoutParams();
            ps.height = UIUtility.dip2px(getActivity(), 100);
            ps.width = UIUtility.dip2px(getActivity(), 100);
            state_img.setLayoutParams(ps);
            if (msgID == -2147483548 || msgID == -2147483547) {
                // login rejected: show the credentials error and stop pull-to-refresh
                noParts.setVisibility(View.GONE);
                girdMode1.setVisibility(View.GONE);
                girdMode2.setVisibility(View.GONE);
                recyclerViewGrid.setVisibility(View.GONE);
                recyclerViewList.setVisibility(View.GONE);
                username_error.setVisibility(View.VISIBLE);

                changeModeLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
            } else {
                // Other errors hide the same views but leave pull-to-refresh enabled and
                // username_error unchanged.
                noParts.setVisibility(View.GONE);
                girdMode1.setVisibility(View.GONE);
                girdMode2.setVisibility(View.GONE);
                recyclerViewGrid.setVisibility(View.GONE);
                recyclerViewList.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            // A success code with an unexpected object shows a toast and the offline text, and
            // currentInfo is left unchanged.
            if (!(object instanceof CFG_COMMGLOBAL_INFO)) {
                showToast(R.string.common_connect_failed);
                ((TextView) view.findViewById(R.id.state_text)).setText(R.string.alarmbox_state_offline);
            } else {
                // Order matters: currentInfo and mScene must be set before the part result is
                // merged, because onQueryParListResult reads both.
                currentInfo = (CFG_COMMGLOBAL_INFO) object;
                AlarmBoxHelper.syncDataFromNetBox(currentInfo, (AlarmBoxDevice) mDevice);
                updateBoxState();
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                // Runs the part fetch and the database insert on a new thread; refreshPartList is
                // then started from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AlarmPart> list = AlarmBoxHelper.getAlarmPartList(getContext(), LoginModule.instance().getLoginHandle(mDevice), (AlarmBoxDevice) mDevice);
                        // An empty or null list leaves bEables, mPartsState and the database as
                        // they were.
                        if (list != null && list.size() > 0) {
                            bEables.clear();
                            for (AlarmPart a : list) {
                                bEables.add(a.getState());
                            }
                            mPartsState.clear();
                            for (AlarmPart a : list) {
                                mPartsState.put(a.getSnName(), a.getState());
                            }
                            // Saved before refreshPartList, so the stored-part lookups in
                            // onQueryParListResult see these parts.
                            AlarmPartManager.instance().insertAlarmPartList(list);
                        }
                        refreshPartList();
                    }
                }).start();
            }
        }
    }

    /**
     * No action is taken for set-config, system-info or IO-control results.
     */
    @Override
    public void OnSetNewDevConfigResult(int result) {

    }

    @Override
    public void OnQueryNewSystemInfoResult(int result, int channelNum, Object object) {

    }

    @Override
    public void OnQueryIOControlResult(int result, int ioCount, Object object) {

    }

    /**
     * Maps the dialog's choice to an arm request. Choice 0 sends state 0 with scene 2, choice 1
     * state 1 with scene 2, choice 2 state 1 with scene 1, and choice 3 state 1 with scene 6. Any
     * other value leaves both fields at their constructor defaults. On success the config is
     * reloaded, and that reply hides the progress dialog.
     */
    @Override
    public void changeMode(final int mode) {
        showProgressDialog(R.string.alarmbox_state_changing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
                // Handle 0 means there is no usable login, so no command is sent.
                if (loginHandle.handle == 0) {
                    hindProgressDialog();
                    showToast(R.string.common_login_failed);
                    return;
                }
                CTRL_ARM_DISARM_PARAM_EX stuMsg = new CTRL_ARM_DISARM_PARAM_EX();
                stuMsg.stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
                // The device id is the box IP, the same value used elsewhere as the box serial.
                stuMsg.stuIn.szDevID = mDevice.getIp();
                stuMsg.stuIn.szDevPwd = mDevice.getPassWord();
                switch (mode) {
                    case 0:
                        stuMsg.stuIn.emState = 0;
                        stuMsg.stuIn.emSceneMode = 2;
                        break;
                    case 1:
                        stuMsg.stuIn.emState = 1;
                        stuMsg.stuIn.emSceneMode = 2;
                        break;
                    case 2:
                        stuMsg.stuIn.emState = 1;
                        stuMsg.stuIn.emSceneMode = 1;
                        break;
                    case 3:
                        stuMsg.stuIn.emState = 1;
                        stuMsg.stuIn.emSceneMode = 6;
                        break;
                }
                // 265: arm/disarm control command
                boolean result = INetSDK.ControlDevice(loginHandle.handle,
                        265,
                        stuMsg, 5 * 1000);
                // The control call waits up to 5000 ms. A false result hides the dialog here,
                // because no config reload follows.
                if (result) {
                    getDeviceConfig(mDevice);
                } else {
                    hindProgressDialog();
                    showToast(R.string.alarmbox_state_change_failed);
                }
            }
        }).start();


    }

    /**
     * Switches the fragment to another box. It resets the state image to the unloaded tag -1 at
     * 100dp, shows the spinner and reloads. onCreateView must have run first.
     */
    public void updateBoxInfo(Device device) {
        mDevice = device;
        ImageView stateView = (ImageView) view.findViewById(R.id.state_img);
        stateView.setImageResource(-1);
        stateView.setTag(Integer.valueOf(-1));
        ViewGroup.LayoutParams ps = stateView.getLayoutParams();
        ps.height = UIUtility.dip2px(getActivity(), 100);
        ps.width = UIUtility.dip2px(getActivity(), 100);
        stateView.setLayoutParams(ps);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        getDeviceConfig(mDevice);
    }

    /**
     * Any returning activity, whatever its request or result code, triggers a full reload. When
     * mDevice is still null, the first type-2 device present in DeviceManager at that point is
     * picked up, using the same steps as onActivityCreated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDevice != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            getDeviceConfig(mDevice);
        } else {
            List<Device> devices = DeviceManager.instance().getAllDevice(2);
            if (devices != null && devices.size() > 0) {
                mDevice = devices.get(0);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                getDeviceConfig(mDevice);
            } else {
                ImageView state_img = (ImageView) view.findViewById(R.id.state_img);
                ViewGroup.LayoutParams ps = state_img.getLayoutParams();
                ps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                state_img.setLayoutParams(ps);
                state_img.setImageResource(R.drawable.alarmbox_body_addbox_n);
                ((TextView) view.findViewById(R.id.state_text)).setText(R.string.alarmbox_no_list);
                ((ImageView) view.findViewById(R.id.state_img)).setTag(Integer.valueOf(1));
            }
        }
    }
}
