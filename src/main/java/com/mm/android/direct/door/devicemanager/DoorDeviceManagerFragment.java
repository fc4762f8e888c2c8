/*
 * Shows the locally stored door devices in a list with per-row edit and delete actions, plus a
 * "device card" mode where the user picks up to ten devices and opens a QR code built from them.
 * Both list adapters share the mDevices list, which initData loads in onCreate and updateDevices
 * reloads on every resume and after each delete. mSelectDevice carries the row chosen by a click
 * or an edit callback into the delete dialogs, so a row must be selected before a delete runs.
 * goDeviceCardMode swaps the two title bars and the two lists, and resets the card selection when
 * leaving card mode. Deleting a subscribed device first sends a stop-push request on a worker
 * thread, then removes its channels, push records and messages and refreshes both lists.
 */
package com.mm.android.direct.door.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.devicemanager.QRCodeActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorDeviceConnectTypeActivity;
import com.mm.android.direct.door.DoorDeviceDetailActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceManagerFragment extends BaseFragment implements DoorDeviceManagerAdapter.OnDoorDeviceMenuBtnClicked {
    private View mTitleView;
    private ImageView mTitleLeftBtn;
    private ImageView mTitleRightBtn;
    private View mDeviceCardTitleView;
    private View mDeviceCardCreateBtn;
    private ImageView mDeviceCardTitleLeftBtn;
    private ImageView mDeviceCardTitleRightBtn;
    private ListView mDoorDeviceList;
    /**
     * Shared by both adapters and replaced as a whole by initData, so the adapters only see a new
     * list when updateDevices hands it to them.
     */
    private List<Device> mDevices;
    /**
     * Device targeted by edit and delete; set by a row click or onEditClicked, and read later by
     * the dialogs and worker threads.
     */
    private Device mSelectDevice;
    /**
     * Built by initDetailMenuWindow and null until then, which is why onDestroy checks it before
     * use.
     */
    private PopupWindow mDetailWoWindow;//弹窗布局
    private DoorDeviceManagerAdapter mDoorDeviceManagerAdapter;
    private ListView mDoorDeviceCardList;
    private DoorDeviceCardSelectAdapter mDoorDeviceCardSelectAdapter;
    /**
     * True while the card list and card title are shown; decides whether the create button builds
     * a QR code or enters card mode.
     */
    private boolean mIsDeviceCardMode = false;

    /**
     * Messages delivered through BaseFragment are ignored here.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads devices before onCreateView runs, so the adapters are built over a filled list.
        initData();
    }

    @Override
    public void onResume() {
        // Reloads devices each time the fragment resumes, which is how changes made by the add and
        // edit screens (request code 8) show up, since onActivityResult has no branch for that
        // code.
        updateDevices();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.door_device_manager, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Closes a still-open popup so it is not left attached to the window after the fragment is
        // destroyed.
        if (mDetailWoWindow != null && mDetailWoWindow.isShowing()) {
            mDetailWoWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 means the returned intent's extras describe what to preview; they are
        // passed unchanged to a new DoorPreviewFragment, which replaces the content area when the
        // host is a DoorActivity.
        if (resultCode == 100) {
            Fragment doorPreviewFragment = new DoorPreviewFragment();
            doorPreviewFragment.setArguments(data.getExtras());
            if (getActivity() instanceof DoorActivity) {
                ((DoorActivity) getActivity()).switchFragment(doorPreviewFragment, R.id.content);
            }
            // DoorActivity.instance is used directly here, outside the host check above.
            DoorActivity.instance.setSelectedMenu(0, 0);
        }
        // Request code 300 is the QR code screen; whatever its result, coming back leaves card
        // mode and clears the selection.
        if (requestCode == 300) {
            goDeviceCardMode(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        // Argument 1 is passed as is to the device store; the returned list replaces mDevices
        // rather than being merged into it.
        mDevices = DeviceManager.instance().getAllDevice(1);
    }

    private void initUI(View view) {
        initTitle(view);
        // This button has two roles: outside card mode it enters card mode, and inside it builds
        // the QR code for the selected devices.
        mDeviceCardCreateBtn = view.findViewById(R.id.door_device_card_layout_btn);
        mDeviceCardCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDeviceCardMode) {
                    // The returned values are positions in mDevices, used below as indexes into
                    // the list both adapters share.
                    ArrayList<Integer> deviceIds = mDoorDeviceCardSelectAdapter.getSeletedList();
                    // An empty selection does nothing; the handlers also keep the button disabled
                    // in that state.
                    if (!deviceIds.isEmpty()) {
                        // At most ten devices go into one code: with 11 selected, only the toast
                        // is shown and no screen opens.
                        if (deviceIds.size() > 10) {
                            showToast(R.string.dev_ouput_max);
                        } else {
                            ArrayList<Device> devices = new ArrayList<>();
                            for (int i = 0; i < deviceIds.size(); i++) {
                                devices.add(mDevices.get(deviceIds.get(i)));
                            }
                            // Devices are encoded in the order the selection list returns them;
                            // for example, positions [2, 0] give the third device and then the
                            // first.
                            String encodeResult = DeviceModule.instance().creatQRCodeString(devices);
                            Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                            intent.putExtra("encodeResult", encodeResult);
                            // Request code 300 makes onActivityResult leave card mode when the QR
                            // screen returns.
                            startActivityForResult(intent, 300);
                        }
                    }
                } else {
                    goDeviceCardMode(true);
                }
            }
        });

        mDoorDeviceList = (ListView) view.findViewById(R.id.door_device_list);
        // Both adapters wrap the same mDevices list object.
        mDoorDeviceManagerAdapter = new DoorDeviceManagerAdapter(mDevices, getActivity(), this);
        mDoorDeviceList.setAdapter(mDoorDeviceManagerAdapter);
        mDoorDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Remembers the clicked device for the edit and delete actions and marks its row
                // as the open one in the adapter.
                mSelectDevice = (Device) mDoorDeviceManagerAdapter.getItem(position);
                mDoorDeviceManagerAdapter.setOpenPosition(position);
            }
        });

        mDoorDeviceCardList = (ListView) view.findViewById(R.id.door_device_card_list);
        mDoorDeviceCardSelectAdapter = new DoorDeviceCardSelectAdapter(mDevices, getActivity());
        mDoorDeviceCardList.setAdapter(mDoorDeviceCardSelectAdapter);
        mDoorDeviceCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Toggles the tapped row, then syncs the select-all button and the create button
                // with the new selection.
                mDoorDeviceCardSelectAdapter.updateSelectItem(position);
                boolean isAllSelected = mDoorDeviceCardSelectAdapter.getIsAllSelected();
                // The select-all handler reads this selected flag as its state, so the flag must
                // follow the adapter here.
                mDeviceCardTitleRightBtn.setSelected(isAllSelected);
                if (isAllSelected) {
                    mDeviceCardTitleRightBtn.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
                } else {
                    mDeviceCardTitleRightBtn.setBackgroundResource(R.drawable.title_btn_selectall_selector);
                }
                // Create is enabled only when at least one row is picked; otherwise it is disabled
                // and faded with the alpha animation.
                if (mDoorDeviceCardSelectAdapter.getSeletedList().size() > 0) {
                    mDeviceCardCreateBtn.setEnabled(true);
                    mDeviceCardCreateBtn.clearAnimation();
                } else {
                    mDeviceCardCreateBtn.setEnabled(false);
                    mDeviceCardCreateBtn.setAnimation(UIUtility.changeAlpha());
                }
            }
        });
    }

    private void initTitle(View view) {
        mTitleView = view.findViewById(R.id.door_device_real_title);
        TextView titleText = (TextView) mTitleView.findViewById(R.id.title_center);
        titleText.setText(getString(R.string.fun_dev_manage));
        mTitleLeftBtn = (ImageView) mTitleView.findViewById(R.id.title_left_image);
        mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtility.showLeftMainMenu(DoorDeviceManagerFragment.this);
            }
        });

        mTitleRightBtn = (ImageView) mTitleView.findViewById(R.id.title_right_image);
        mTitleRightBtn.setBackgroundResource(R.drawable.title_add_btn);
        mTitleRightBtn.setVisibility(View.VISIBLE);
        mTitleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DoorDeviceConnectTypeActivity.class);
                // Request code 8 has no branch in onActivityResult; a newly added device appears
                // through the reload in onResume.
                startActivityForResult(intent, 8);
            }
        });
        // Second title bar, shown only in card mode by goDeviceCardMode.
        mDeviceCardTitleView = view.findViewById(R.id.door_device_card_title);
        TextView deviceCardTitleText = (TextView) mDeviceCardTitleView.findViewById(R.id.title_center);
        deviceCardTitleText.setText(getString(R.string.dev_device_card_title));
        mDeviceCardTitleLeftBtn = (ImageView) mDeviceCardTitleView.findViewById(R.id.title_left_image);
        // In card mode the left button cancels card mode instead of opening the main menu.
        mDeviceCardTitleLeftBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
        mDeviceCardTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDeviceCardMode(false);
            }
        });

        mDeviceCardTitleRightBtn = (ImageView) mDeviceCardTitleView.findViewById(R.id.title_right_image);
        mDeviceCardTitleRightBtn.setBackgroundResource(R.drawable.title_btn_selectall_selector);
        mDeviceCardTitleRightBtn.setVisibility(View.VISIBLE);
        mDeviceCardTitleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own selected flag records whether everything is selected, so each
                // tap flips it and applies the matching icon, adapter state and create-button
                // state together.
                if (mDeviceCardTitleRightBtn.isSelected()) {
                    mDeviceCardTitleRightBtn.setSelected(false);
                    mDeviceCardTitleRightBtn.setBackgroundResource(R.drawable.title_btn_selectall_selector);
                    mDoorDeviceCardSelectAdapter.changeAllSelected(false);
                    mDeviceCardCreateBtn.setEnabled(false);
                    mDeviceCardCreateBtn.setAnimation(UIUtility.changeAlpha());
                } else {
                    mDeviceCardTitleRightBtn.setSelected(true);
                    mDeviceCardTitleRightBtn.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
                    mDoorDeviceCardSelectAdapter.changeAllSelected(true);
                    mDeviceCardCreateBtn.setEnabled(true);
                    mDeviceCardCreateBtn.clearAnimation();
                }
            }
        });
    }

    private void updateDevices() {
        // Reloads from the store first, then hands the new list to each adapter; the null checks
        // cover a call made before onCreateView has built them.
        initData();
        if (mDoorDeviceManagerAdapter != null) {
            mDoorDeviceManagerAdapter.updateDevices(mDevices);
        }
        if (mDoorDeviceCardSelectAdapter != null) {
            mDoorDeviceCardSelectAdapter.updateDevices(mDevices);
        }
    }

    private void goDeviceCardMode(boolean state) {
        // The flag is set first so the create button's next click takes the matching branch.
        mIsDeviceCardMode = state;
        if (state) {
            mTitleView.setVisibility(View.GONE);
            mDoorDeviceList.setVisibility(View.GONE);
            mDoorDeviceCardList.setVisibility(View.VISIBLE);
            mDeviceCardTitleView.setVisibility(View.VISIBLE);
            // Card mode starts with nothing picked, so create stays disabled and faded until a row
            // is chosen.
            mDeviceCardCreateBtn.setEnabled(false);
            mDeviceCardCreateBtn.setAnimation(UIUtility.changeAlpha());
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mDoorDeviceList.setVisibility(View.VISIBLE);
            mDoorDeviceCardList.setVisibility(View.GONE);
            mDeviceCardTitleView.setVisibility(View.GONE);
            // Leaving re-enables the button because, outside card mode, it is the way back into
            // card mode.
            mDeviceCardCreateBtn.setEnabled(true);
            mDeviceCardCreateBtn.clearAnimation();
            // Clears the picks so the next card session starts empty.
            mDoorDeviceCardSelectAdapter.changeAllSelected(false);
        }
    }

    private void initDetailMenuWindow() {
        View contentView = View.inflate(getActivity(), R.layout.door_device_manager_menu, null);
        mDetailWoWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setFocusable lets touches outside the popup dismiss
        // it.
        mDetailWoWindow.setBackgroundDrawable(new BitmapDrawable());
        mDetailWoWindow.setFocusable(true);
        mDetailWoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, whether by a button or an outside touch, sets the adapter's open
                // position back to -1.
                mDoorDeviceManagerAdapter.setOpenPosition(-1);
            }
        });
        LinearLayout channelEdit = (LinearLayout) contentView.findViewById(R.id.door_devicemanager_rename);
        channelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "edit");
                // The edit screen receives the device's id and name, and is started with request
                // code 8, like the add button.
                intent.putExtra("id", mSelectDevice.getId());
                intent.putExtra("name", mSelectDevice.getDeviceName());
                intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
                startActivityForResult(intent, 8);
                mDetailWoWindow.dismiss();
            }
        });
        LinearLayout deleteDev = (LinearLayout) contentView.findViewById(R.id.door_devicemanager_delete);
        deleteDev.setOnClickListener(new DeleteListener());
    }

    @Override
    public void onEditClicked(int position) {
        // Selects by position in mDevices, so the position must come from the adapter built over
        // that same list.
        mSelectDevice = mDevices.get(position);
        Intent intent = new Intent();
        intent.putExtra("type", "edit");
        intent.putExtra("id", mSelectDevice.getId());
        intent.putExtra("name", mSelectDevice.getDeviceName());
        intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
        // Uses the same extras and request code as the popup's rename entry.
        startActivityForResult(intent, 8);
    }

    @Override
    public void onDeleteClicked() {
        CmobDialog deleteDialog = new CmobDialog(getContext(), new CmobDialog.OnOkClickListener() {
            @Override
            public void OnOkClicked() {
                // The cast requires the selected Device to be a DoorDevice; a subscribe value of 1
                // sends it down the path that first asks the device to stop push alarms.
                boolean state = ((DoorDevice) mSelectDevice).getSubscribe() == 1;
                if (state) {
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    getActivity().getSharedPreferences("com.google.android.c2dm", 0);
                    // The Firebase token is read on the UI thread and captured for the worker
                    // thread as the registration id to unsubscribe.
                    final String REGISITERID = FirebaseInstanceId.getInstance().getToken();
                    new Thread() {
                        public void run() {
                            // Network work runs off the UI thread, using the existing login handle
                            // for this device to send the stop request.
                            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mSelectDevice);
                            long handle = loginHandle.handle;
                            IN_PushAlarmStop inParam = new IN_PushAlarmStop();
                            // The request carries protocol version 2, this app's package name and
                            // the token read above.
                            inParam.nProtocolVersion = 2;
                            inParam.strAppID = getActivity().getPackageName();
                            inParam.strRegisterID = REGISITERID;
                            // The local deletion below runs whatever value ret holds.
                            int ret = PushConfigServer.instance().stopPushAlarm(handle, inParam);
                            if (ret == 0) {
                            }
                            // Database removal and the list refresh are posted to the UI thread
                            // because updateDevices touches the adapters.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Removal order: the device row, then its channels, push
                                    // records and door messages, all keyed by the device id, and
                                    // then the reload.
                                    DeviceManager.instance().delDeviceById(mSelectDevice.getId());
                                    ChannelManager.instance().deleteChannelsByDid(mSelectDevice.getId());
                                    PushManager.instance().delPushByDeviceId(mSelectDevice.getId());
                                    DoorMessageManager.instance().deleteMsgsByDeviceId(getActivity(), mSelectDevice.getId());
                                    updateDevices();
                                }
                            });
                            // Logout runs after the stop request has used the login handle; the
                            // progress dialog shown before the thread started is then hidden.
                            LoginModule.instance().logOut(mSelectDevice.getId());
                            hindProgressDialog();
                        }
                    }.start();
                } else {
                    // Without a subscription no stop request is sent, so logout and removal of the
                    // pre-login entry go to a worker thread while the local records are deleted at
                    // once on the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            LoginModule.instance().logOut(mSelectDevice.getId());
                            INameSolution.instance().deletePreLoginDevice(String.valueOf(mSelectDevice.getId()));
                        }
                    }.start();
                    DeviceManager.instance().delDeviceById(mSelectDevice.getId());
                    ChannelManager.instance().deleteChannelsByDid(mSelectDevice.getId());
                    PushManager.instance().delPushByDeviceId(mSelectDevice.getId());
                    DoorMessageManager.instance().deleteMsgsByDeviceId(getActivity(), mSelectDevice.getId());
                    updateDevices();
                }
            }

            @Override
            public void OnCancelClicked() {
            }
        });
        deleteDialog.show();
        deleteDialog.setContent(R.string.dev_msg_delete);
        deleteDialog.setTitle(R.string.common_msg_title);
        deleteDialog.setDialogWithTwoBtn();
    }

    /**
     * Delete entry of the popup menu: runs the same deletion as onDeleteClicked behind a standard
     * non-cancelable confirmation, and dismisses the popup on either answer.
     */
    private class DeleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dev_msg_delete)
                    .setTitle(R.string.common_msg_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Same two paths as onDeleteClicked: subscribed devices are
                                    // unsubscribed on a worker thread before local removal, and
                                    // the others are logged out in the background and removed at
                                    // once.
                                    boolean state = ((DoorDevice) mSelectDevice).getSubscribe() == 1;
                                    if (state) {
                                        showProgressDialog(getString(R.string.common_msg_wait), false);
                                        final String REGISITERID = FirebaseInstanceId.getInstance().getToken();
                                        new Thread() {
                                            public void run() {
                                                LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mSelectDevice);
                                                long handle = loginHandle.handle;
                                                IN_PushAlarmStop inParam = new IN_PushAlarmStop();
                                                inParam.nProtocolVersion = 2;
                                                inParam.strAppID = getActivity().getPackageName();
                                                inParam.strRegisterID = REGISITERID;
                                                int ret = PushConfigServer.instance().stopPushAlarm(handle, inParam);
                                                if (ret == 0) {
                                                }
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        DeviceManager.instance().delDeviceById(mSelectDevice.getId());
                                                        ChannelManager.instance().deleteChannelsByDid(mSelectDevice.getId());
                                                        PushManager.instance().delPushByDeviceId(mSelectDevice.getId());
                                                        DoorMessageManager.instance().deleteMsgsByDeviceId(getActivity(), mSelectDevice.getId());
                                                        updateDevices();
                                                    }
                                                });
                                                LoginModule.instance().logOut(mSelectDevice.getId());
                                                hindProgressDialog();
                                            }
                                        }.start();
                                    } else {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                LoginModule.instance().logOut(mSelectDevice.getId());
                                                INameSolution.instance().deletePreLoginDevice(String.valueOf(mSelectDevice.getId()));
                                            }
                                        }.start();
                                        DeviceManager.instance().delDeviceById(mSelectDevice.getId());
                                        ChannelManager.instance().deleteChannelsByDid(mSelectDevice.getId());
                                        PushManager.instance().delPushByDeviceId(mSelectDevice.getId());
                                        DoorMessageManager.instance().deleteMsgsByDeviceId(getActivity(), mSelectDevice.getId());
                                        updateDevices();
                                    }
                                    // Dismisses the popup right away, even while a subscribed
                                    // device may still be deleting on its worker thread.
                                    mDetailWoWindow.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    // Cancelling closes both the dialog and the popup, which also
                                    // resets the open row through the dismiss listener.
                                    dialog.dismiss();
                                    mDetailWoWindow.dismiss();
                                }
                            }).show();
        }
    }
}
