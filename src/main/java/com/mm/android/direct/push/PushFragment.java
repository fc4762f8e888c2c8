/*
 * Shows the stored push alarm messages as a list filtered by alarm type, and lets the user open an
 * alarm, mark it read, delete one, or clear all of the current type. Each message is a
 * "::"-separated string from PushMessageManager. InitData splits each one into a map, drops rows
 * whose device is no longer known, and sorts the rest by push id, and myAdapter draws those maps.
 * refreshList rebuilds the list for mCurrentType and runs on resume, on a type change, after
 * deletions and when CCTVDataCenter reports a new message. Tapping a row writes a read flag into
 * the "pushMessage" preferences and, for non-storage alarms, opens PushEventsTabActivity after
 * storage checks.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself with CCTVDataCenter as the receive listener when its view is created, so
 * onReceive runs when a push arrives; onDestroy clears the registration.
 */
public class PushFragment extends BaseFragment implements C2DMReciveListenter {
    private Activity mActivity;
    private View mPushConfigBtn;

    private AlarmTypePopWindow mPopupWindow;

    private myAdapter mAdapter;

    /**
     * Alarm type key the list is filtered by. It starts as "all" and the popup sets it to "all",
     * "FaceDetection", "VideoMotion" or "other". It also decides which messages clear-all removes.
     */
    private String mCurrentType;

    /**
     * InitData replaces this with a new list on each call; myAdapter reads this field directly,
     * not the list it was constructed with.
     */
    private List<Map<String, String>> mDeviceList; // 列表显示的消息

    /**
     * Log tag used by the adapter's download callback and its thumbnail logging.
     */
    private static final String TAG = "DownFacePictureTask";
    private ProgressDialog mProgressDialog;

    /**
     * Holds the most recently decoded and scaled face thumbnail. Each row that loads a thumbnail
     * overwrites it, and onDestroy recycles whatever it holds last.
     */
    private Bitmap mBitmap;
    private BitmapFactory.Options mOptions;
    // 存储路径
    private String mFacePicturePath;
    private static final String PREFERENCE = "pushMessage";

    /**
     * Overrides the base handler with an empty body, so messages sent to this fragment are
     * ignored.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setRequestedOrientation(false);
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
    }

    /**
     * Builds the view in a fixed order. The filter and face path come first. InitData then creates
     * mDeviceList before InitUI hands it to the adapter. The receive listener is registered next,
     * and checkPush runs last so a push passed in the arguments can jump straight to its events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_fragment_layout, container,
                false);

        // Each new view starts unfiltered, matching the "all" title set in initTitle.
        mCurrentType = "all";

        mOptions = new BitmapFactory.Options();
        int inSampleSize = 1;
        mOptions.inSampleSize = inSampleSize;

        // The face picture directory is resolved only when the main activity instance exists;
        // otherwise mFacePicturePath stays null.
        if (CCTVMainActivity.instance != null) {
            CCTVMainActivity.instance.setSelectedMenu(0, 2);
            // 存储路径
            mFacePicturePath = SDCardUtil.getFacePicturePath(getActivity());
        }

        // 从PushMessageManager获取数据
        InitData(PushMessageManager.instance(getActivity())
                .getMsgsByAlarmType(mCurrentType));

        InitUI(view);// 初始化界面
        CCTVDataCenter.instance().setReciveListener(this);

        checkPush();

        return view;
    }

    /**
     * Handles arguments passed with a push. If the message's device and channel still exist and
     * both isPushEvent and isGoToPushTab are true, it opens PushEventsTabActivity directly,
     * skipping the SD card checks that a row tap goes through.
     */
    private void checkPush() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Returns early when there is no "msg" argument or its device or channel is gone.
            if (onCheckDeviceExist(bundle)) {

            } else {
                return;
            }

            boolean isPushEvent = bundle.getBoolean("isPushEvent", false);
            boolean isGotoPushTab = bundle.getBoolean("isGoToPushTab", false);
            if (isPushEvent && isGotoPushTab) {
                goPushTabActivity(bundle.getString("msg"),
                        bundle.getInt("pushType"));
            }
        }
    }

    /**
     * Splits msg on "::" and uses field 1 as the device id and field 2 as the channel number. Ids
     * of 1000000 or more are DeviceDao records at id minus 1000000, and the channel is found by
     * that device's SN. Smaller ids go through ChannelManager. For example "Cam::1000005::0::..."
     * checks DeviceDao record 5 and its channel 0. A null msg returns false; fewer than three
     * fields or non-numeric ids throw.
     */
    private boolean onCheckDeviceExist(Bundle bundle) {
        String msg = bundle.getString("msg");
        boolean deviceExist = false;
        if (null != msg) {
            String[] pushMsg = msg.split("::");
            String strDevID = pushMsg[1];
            String strChnNum = pushMsg[2];

            int deviceId = Integer.parseInt(strDevID);
            if (deviceId >= 1000000) {
                DeviceEntity dd = DeviceDao
                        .getInstance(getActivity(), "default")
                        .getDeviceById(deviceId - 1000000);
                if (dd != null) {
                    ChannelEntity cc = ChannelDao
                            .getInstance(getActivity(),
                                    "default")
                            .getChannelBySNAndNum(dd.getSN(),
                                    Integer.parseInt(strChnNum));
                    if (cc != null) {
                        deviceExist = true;
                    }
                }
            } else {
                Channel channel = ChannelManager.instance()
                        .getChannelByDIDAndNum(Integer.parseInt(strDevID),
                                Integer.parseInt(strChnNum));
                if (channel != null) {
                    deviceExist = true;
                }
            }
        }
        return deviceExist;
    }

    @Override
    public void onResume() {
        // Rebuilds the list from stored messages each time the fragment returns to the foreground.
        refreshList();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no onReceive reaches a destroyed fragment, then closes any
        // clear-all progress dialog and recycles the last thumbnail bitmap.
        CCTVDataCenter.instance().setReciveListener(null);
        dismissDialog();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    private void InitUI(View view) {
        initTitle(view);

        mPushConfigBtn = view.findViewById(R.id.push_config);
        mPushConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DevicePushActivity with a slide transition.
                Intent intent = new Intent();
                intent.setClass(mActivity, DevicePushActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_right,
                        R.anim.activity_left);
            }
        });

        // The adapter receives mDeviceList, but refreshList later replaces that field with a new
        // list. myAdapter overrides getCount and reads mDeviceList in getView, so it follows the
        // current field.
        mAdapter = new myAdapter(getActivity(), R.layout.push_message_item,
                mDeviceList);
        PullToRefreshListView listView = (PullToRefreshListView) view
                .findViewById(R.id.device_listview);
        listView.setAdapter(mAdapter);

        // Row taps depend on the push_id TextView carrying the full message as its hint and the
        // push type as its text, as getView sets them.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 更新已读状态，并跳转
                TextView idText = (TextView) view.findViewById(R.id.push_id);
                String msg = idText.getHint().toString();
                try {
                    SharedPreferences sharePer = PushFragment.this
                            .getActivity().getSharedPreferences("pushMessage",
                                    Context.MODE_PRIVATE);
                    // Only messages with a push id at field 7 are marked read. The text after the
                    // last "::" is replaced with "1", and the result is saved under that push id
                    // in the "pushMessage" preferences, so a message ending "::0" is stored again
                    // ending "::1".
                    String[] pushMsg = msg.split("::");
                    if (pushMsg.length > 7) {
                        String strPushId = pushMsg[7];
                        String newMsg = msg.substring(0, msg.lastIndexOf("::"))
                                + "::1";
                        SharedPreferences.Editor editor = sharePer.edit();
                        editor.putString(strPushId, newMsg);
                        editor.commit();
                    }

                    // Storage alarms (missing, low space, failure) have nothing to open, so the
                    // list is refreshed to show the read state and the tap ends. A message with
                    // fewer than four fields throws here; the exception is only logged and the tap
                    // goes on to open the tab.
                    String alarmType = pushMsg[3];

                    if (alarmType.equals("StorageNotExist")
                            || alarmType
                                    .equals("StorageLowSpace")
                            || alarmType
                                    .equals("StorageFailure")) {
                        // 需要刷新列表
                        refreshList();

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Push type defaults to 0 when the text is not a number, and openPushTabActivity
                // then applies the SD card space check for type 0.
                int pushType = 0;
                try {
                    pushType = Integer.parseInt(idText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                openPushTabActivity(msg, pushType);
            }
        });

        // The list id is used as an index into mDeviceList, matching ArrayAdapter's position-based
        // ids. The key is the row's push id, the same key the click handler stores the message
        // under.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // id为唯一标识，id的位置是0-list.size()的
                final String key = mDeviceList.get((int) id).get("alarmKey")
                        .toString(); // 用InitData里面的key
                // 弹出是否删除的对话框，确认后删除，并刷新
                CmobDialog deleteDialog = new CmobDialog(getContext(),
                        new CmobDialog.OnOkClickListener() {
                            @Override
                            public void OnOkClicked() {
                                // 同时删除本地文件
                                SharedPreferences sharePer = PushFragment.this.getActivity()
                                        .getSharedPreferences("pushMessage",
                                                Context.MODE_PRIVATE);
                                // When the stored message is found, its image files are removed
                                // before the entry. The push-image folder is named from field 5
                                // and from field 4 as converted by TimeUtils, and the face
                                // pictures from the same two values.
                                String deleteMsg = sharePer.getString(key, null);
                                if (deleteMsg != null) {
                                    String[] delelePushMsg = deleteMsg
                                            .split("::");

                                    String deleteDateTime = delelePushMsg[4];
                                    String pushId = delelePushMsg[5];
                                    // 以包名最后一段作为目录名
                                    String path = PushFragment.this.getActivity().getPackageName();
                                    // The substring from the last dot keeps the dot, so a package
                                    // "a.b.c" gives the folder ".c".
                                    path = path.substring(path.lastIndexOf("."));

                                    SharedPreferences sharedPreferences = PushFragment.this.getActivity()
                                            .getSharedPreferences("demoDevice",
                                                    Context.MODE_PRIVATE);
                                    // The push-image path also includes the "pushId" value kept in
                                    // the "demoDevice" preferences.
                                    String isInit = sharedPreferences.getString("pushId", null);
                                    String alarmTime = TimeUtils.getConStringByString(deleteDateTime,
                                            "yyyy-MM-dd HH:mm:ss");
                                    String filePath = "sdcard/" + path + "/pushImage/" + isInit
                                            + "/" + pushId + "/" + alarmTime + "/";
                                    // 删除目录下的文件
                                    UIUtility.DeleteFolder(filePath);

                                    // Three face files share the converted time as their name
                                    // stem: the plain, "bp" and "thumb" pictures.
                                    String facePath = mFacePicturePath + pushId + "/";
                                    // 删除图片
                                    UIUtility.deleteFile(facePath + alarmTime + ".jpg");
                                    UIUtility.deleteFile(facePath + alarmTime + "bp.jpg");
                                    UIUtility.deleteFile(facePath + alarmTime + "thumb.jpg");
                                }

                                // The preference entry is removed even when no stored message was
                                // found, and the list is then rebuilt from PushMessageManager.
                                SharedPreferences.Editor editor = sharePer.edit();
                                editor.remove(key);
                                editor.commit();

                                PushFragment.this.refreshList();
                            }

                            @Override
                            public void OnCancelClicked() {
                                // do nothing
                            }
                        });
                deleteDialog.show();
                deleteDialog.setContent(R.string.common_msg_del_confirm);
                deleteDialog.setTitle(R.string.common_msg_title);
                deleteDialog.setDialogWithTwoBtn();
                deleteDialog.setTitleIconVisible(false);

                return true;
            }
        });
    }

    /**
     * Wires the title bar. The left image opens the main menu, the centre opens the alarm type
     * popup, and the right image clears all messages of the current type. It also builds
     * mPopupWindow, which exists before the centre can be tapped.
     */
    private void initTitle(View view) {
        final RelativeLayout titleLayout = (RelativeLayout) view
                .findViewById(R.id.title);

        ImageView left = (ImageView) titleLayout
                .findViewById(R.id.title_left_image);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示左侧主菜单
                UIUtility.showLeftMainMenu(PushFragment.this);
            }
        });

        final TextView titleText = (TextView) titleLayout
                .findViewById(R.id.title_center);
        titleText.setText(com.mm.android.direct.g_CMOB_XU.R.string.push_all_alarm);
        final ImageView centerImage = (ImageView) view
                .findViewById(R.id.title_center_image);
        centerImage.setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_center_parent).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 弹出告警类型选择框
                        centerImage.setSelected(true);
                        // showPopBg here is paired with hindPopBg in the popup's onDismiss.
                        mPopupWindow.showAsDropDown(titleLayout, 0, 0);
                        CCTVMainActivity.instance.showPopBg();
                    }
                });
        ImageView right = (ImageView) view
                .findViewById(R.id.title_right_image);
        right.setBackgroundResource(R.drawable.title_btn_clearall);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is listed, a toast is shown instead of the confirm dialog.
                if (mDeviceList == null || mDeviceList.size() == 0) {
                    showToast(R.string.push_no_data);
                } else {
                    CmobDialog quitDialog = new CmobDialog(getContext(),
                            new CmobDialog.OnOkClickListener() {
                                @Override
                                public void OnOkClicked() {

                                    // The progress dialog cannot be cancelled, so it stays until
                                    // dismissDialog runs at the end of the worker thread.
                                    mProgressDialog = ProgressDialog.show(
                                            PushFragment.this.getActivity(),
                                    getString(R.string.common_msg_wait),
                                            getString(R.string.common_msg_wait));
                                    mProgressDialog.setCancelable(false);

                                    // Deletion runs off the UI thread. Only refreshList is posted
                                    // back with runOnUiThread, because it updates the adapter.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // 清空当前类型的消息
                                                PushMessageManager.instance(PushFragment.this.getActivity())
                                                        .detMsgsByAlarmType(mCurrentType);

                                                // 同时删除本地数据
                                                String path = PushFragment.this.getActivity().getPackageName();
                                                path = path.substring(path
                                                        .lastIndexOf("."));
                                                // The whole pushImage folder is deleted whatever
                                                // type is selected, using the same
                                                // last-package-segment folder name as single
                                                // deletes.
                                                String filePath = "sdcard/"
                                                        + path + "/pushImage/";

                                                // 删除目录下的文件
                                                UIUtility.DeleteFolder(filePath);

                                                // Face pictures are cleared only when the type is
                                                // "FaceDetection" or "all".
                                                if (mCurrentType
                                                        .equals("FaceDetection")
                                                        || mCurrentType
                                                                .equals("all")) {
                                                    // 删除目录下的文件
                                                    UIUtility.DeleteFolder(mFacePicturePath);
                                                }

                                            dismissDialog();

                                            PushFragment.this.getActivity().setResult(0, null);

                                            PushFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshList();
                                                }
                                            });
                                        }
                                    }.start();
                                }

                                @Override
                                public void OnCancelClicked() {
                                    // donothing
                                }
                            });
                    quitDialog.show();
                    quitDialog
                            .setContent(R.string.common_msg_del_allpush_confirm);
                    quitDialog.setTitle(R.string.common_msg_title);
                    quitDialog.setDialogWithTwoBtn();
                    quitDialog.setTitleIconVisible(false);
                }
            }
        });

        // Popup entries pair a display label with the key passed to PushMessageManager. "all" and
        // "other" use fixed strings, and the two concrete types use StringUtility's label for
        // their key.
        ArrayList<AlarmTypeItem> alarmItems = new ArrayList<AlarmTypeItem>();

        AlarmTypeItem allAlarmType = new AlarmTypeItem();
        allAlarmType.setShowType(getString(R.string.push_all_alarm));
        allAlarmType.setKeyType("all");
        alarmItems.add(allAlarmType);

        AlarmTypeItem faceAlarmType = new AlarmTypeItem();
        faceAlarmType
                .setShowType(StringUtility.getAlarmStringByType(getActivity(), "FaceDetection"));
        faceAlarmType.setKeyType("FaceDetection");
        alarmItems.add(faceAlarmType);

        AlarmTypeItem videoAlarmType = new AlarmTypeItem();
        videoAlarmType
                .setShowType(StringUtility.getAlarmStringByType(getActivity(), "VideoMotion"));
        videoAlarmType.setKeyType("VideoMotion");
        alarmItems.add(videoAlarmType);

        AlarmTypeItem otherAlarmType = new AlarmTypeItem();
        otherAlarmType.setShowType(getString(R.string.push_other_alarm));
        otherAlarmType.setKeyType("other");
        alarmItems.add(otherAlarmType);

        mPopupWindow = new AlarmTypePopWindow(getActivity(), alarmItems,
                -1, getResources().getDimensionPixelOffset(
                        R.dimen.alarmtype_list_height));
        mPopupWindow
                .setAlarmTypeListPopListener(new AlarmTypePopWindow.AlarmTypeListPopListener() {

                    @Override
                    public void onDismiss() {
                        centerImage.setSelected(false);
                        CCTVMainActivity.instance.hindPopBg();
                    }

                    // Choosing a type updates the title, stores its key in mCurrentType and
                    // rebuilds the list, so later refreshes and clear-all use that filter.
                    @Override
                    public void onClick(AlarmTypeItem alarmItem) {
                        titleText.setText(alarmItem.getShowType());
                        mCurrentType = alarmItem.getKeyType();
                        refreshList();
                    }
                });
    }

    /**
     * Multiplies available blocks by block size to get free bytes on external storage. It requires
     * more than 31457280 bytes, which is 30 x 1024 x 1024 (30 MiB), so exactly 30 MiB free counts
     * as not enough. Both factors are longs, so the product is computed in long arithmetic.
     */
    private boolean checkSDCard() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        if (availCount * blockSize > 31457280L) {
            return true;
        }
        return false;
    }

    /**
     * Chooses by push type. Types 2 and 3 open the events tab with no storage check. Type 0 needs
     * mounted external storage and more than 30 MiB free, and type 1 needs only mounted storage.
     * Any other type does nothing when storage is mounted. Without mounted storage, every type
     * except 2 and 3 shows the missing-card toast. For example, a type 0 push with 10 MiB free
     * shows the card-full toast.
     */
    private void openPushTabActivity(String msg, int pushType) {

        if (pushType == 2 || pushType == 3) {
            goPushTabActivity(msg, pushType);
            return;
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            switch (pushType) {
            case 0:
                if (checkSDCard()) {
                    goPushTabActivity(msg, pushType);
                } else {
                    showToast(R.string.common_msg_sdcard_full);
                }
                break;
            case 1:
                goPushTabActivity(msg, pushType);
                break;

                default:break;
            }
        } else {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }

    /**
     * Passes the raw message and push type to PushEventsTabActivity as the "msg" and "pushType"
     * extras.
     */
    private void goPushTabActivity(String msg, int pushType) {
        Intent i = new Intent();
        i.putExtra("msg", msg);
        i.putExtra("pushType", pushType);
        i.setClass(getActivity(), PushEventsTabActivity.class);
        startActivity(i);
    }

    /**
     * Clears mProgressDialog only when it was showing; a later call with no dialog does nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /** 根据消息队列生成列表数据 */
    private void InitData(ArrayList<String> strings) {
        // Replaces mDeviceList with a new list rather than clearing it, which is why the adapter
        // reads the field and not its own copy.
        mDeviceList = null;
        mDeviceList = new ArrayList<Map<String, String>>();

        // Fields are read by position: 0 device name, 1 device id, 2 zero-based channel, 3 alarm
        // type key, 4 time, 5 alarm id, 6 push type, 7 push id, and 8 read flag (10 for unanswered
        // calls).
        for (int i = 0; i < strings.size(); i++) {
            final String msg = strings.get(i);

            String[] pushMsg = msg.split("::");
            String strKeyAlarmType = pushMsg[3]; // 告警类型KEY
            String strDevName = pushMsg[0];// 设备名称
            String strChnNum = pushMsg[2];// 通道号
            // Channels are stored zero-based and shown one-based, so "0" becomes "1"; getView
            // subtracts 1 again before downloading a face picture.
            strChnNum = String.valueOf(Integer.parseInt(strChnNum) + 1);
            // 告警类型显示名称
            String strShowAlarmType = "";
            // Without an attached context, the display label stays empty.
            if(null != getContext()){
                strShowAlarmType = StringUtility.getAlarmStringByType(getContext(), strKeyAlarmType);
            }
            String strPushTime = pushMsg[4];// 告警时间
            String strPushType = "0";
            String strPushId = "0";
            String strPushRead = "0";
            // Optional fields default to "0". Field 7 is read first, so a message with only seven
            // fields keeps push id, type and read flag all "0". A message with field 7 but no
            // field 8 takes its type from field 6 and stays unread. Unanswered calls always get
            // push type 3 and take the read flag from field 10.
            try {
                strPushId = pushMsg[7];

                if (strKeyAlarmType.equals("NoAnswerCall")
                        || strKeyAlarmType
                                .equals("CallNoAnswered")) {// 无应答来电
                    strPushType = String.valueOf(3);
                    strPushRead = pushMsg[10];
                } else {
                    strPushType = pushMsg[6];
                    strPushRead = pushMsg[8];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, String> showMap = new HashMap<String, String>();
            showMap.put("alarmKey", strPushId);
            showMap.put("alarmType", strShowAlarmType); // 告警类型显示
            showMap.put("alarmKeyType", strKeyAlarmType);// 告警类型实际存KEY
            // Storage alarms show only the device name; other rows read as the name, " - ", the
            // channel label and the one-based number.
            if (pushMsg[3].equals("StorageNotExist")
                    || pushMsg[3]
                            .equals("StorageLowSpace")
                    || pushMsg[3].equals("StorageFailure")) {// 本地存储
                // 设备。只显示设备名称
                showMap.put("alarmDevice", strDevName);
            } else {
                showMap.put("alarmDevice", strDevName + " - "
                        + this.getString(R.string.remote_chn_num) + " "
                        + strChnNum);
            }
            showMap.put("channelNum", strChnNum);
            showMap.put("deviceId", pushMsg[1]);

            showMap.put("alarmTime", strPushTime);
            // The full message is kept so getView can put it in the row's hint for the click
            // handler.
            showMap.put("alarmMsg", msg);
            showMap.put("alarmPushType", strPushType);// 推送类型
            showMap.put("alarmId", pushMsg[5]);
            showMap.put("alarmRead", strPushRead);

            // 查看deviceEntity是否存在
            int did = Integer.valueOf(pushMsg[1]);

            if (did > 1000000) {
                DeviceEntity device = DeviceDao.getInstance(getActivity(),
                        "default").getDeviceById(
                        did - 1000000);
                if (device == null) {
                    continue;
                }
            } else {
                Device device = DeviceManager.instance().getDeviceByID(
                        Integer.valueOf(pushMsg[1]));
                if (device == null) {
                    continue;
                }
            }

            mDeviceList.add(showMap);
        }
        // Sorting happens after filtering, so only the kept rows are ordered.
        sort(mDeviceList);
    }

    /**
     * Sorts in place by numeric alarmKey, largest first. Each pass moves the smallest remaining
     * key to the end; for keys 3, 7, 5 the first pass gives 7, 5, 3. Equal keys, such as several
     * defaulted to "0", are never swapped and keep their order. A non-numeric key throws
     * NumberFormatException.
     */
    private void sort(List<Map<String, String>> deviceList) {
        for (int i = 0; i < deviceList.size(); i++) {
            // 用冒泡法按alarmKey降序排序，如果j项小于j+1项则交换
            for (int j = 0; j < deviceList.size() - i - 1; j++) {
                int key0 = Integer
                        .parseInt(deviceList.get(j).get("alarmKey"));
                int key1 = Integer.parseInt(deviceList.get(j + 1).get(
                        "alarmKey"));
                if (key0 < key1) {
                    Map<String, String> tempMap = deviceList.get(j);
                    deviceList.set(j, deviceList.get(j + 1));
                    deviceList.set(j + 1, tempMap);
                }
            }
        }
    }

    // 接收消息
    @Override
    public void onReceive() {

        // The refresh is posted to the UI thread because it updates the adapter. It is skipped
        // until InitUI has created the adapter, and any exception during it is swallowed.
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshList();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Does nothing while the fragment has no context; otherwise it reloads the messages for
     * mCurrentType and notifies the adapter.
     */
    private void refreshList() {
        if (null != getContext()) {
            InitData(PushMessageManager.instance(getContext()).getMsgsByAlarmType(mCurrentType));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders mDeviceList maps into push_message_item rows. For face alarms it shows a saved
     * thumbnail or starts a DownFacePictureTask, and it receives that task's completion callback.
     */
    private class myAdapter extends ArrayAdapter<Object> implements
            DownFacePictureTask.OnDownLoadFacePicListener {

        private int mResouce;// 配置文件resource
        private LayoutInflater mInflater;

        /**
         * Counts the current mDeviceList rather than the list given to the constructor, which
         * InitData replaces on every refresh.
         */
        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        /**
         * Only logs the outcome: 0 means downloaded, -1 means the file was already there, and any
         * other value is a failure code.
         */
        @Override
        public void OnDownLoadFacePic(int result, String facePicPath,
                String facePicThumbPath) {
            if (result == 0) {
                LogHelper.d(TAG, "下载图片成功", null);
            } else if (result == -1) {
                LogHelper.d(TAG, "图片已存在，不重复下载", null);
            } else {
                LogHelper.d(TAG, "下载图片失败：" + result, null);
            }
        }

        /**
         * Reuses the ViewHolder kept in the tag of a recycled view; otherwise it inflates the
         * layout and caches the child views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                viewHolder.AlarmMsg = (TextView) convertView
                        .findViewById(R.id.push_id);
                viewHolder.AlarmName = (TextView) convertView
                        .findViewById(R.id.push_device);
                viewHolder.AlarmTime = (TextView) convertView
                        .findViewById(R.id.push_time);
                viewHolder.AlarmType = (TextView) convertView
                        .findViewById(R.id.push_type_name);
                viewHolder.AlarmIcon = (ImageView) convertView
                        .findViewById(R.id.push_type);
                viewHolder.AlarmFace = (ImageView) convertView
                        .findViewById(R.id.push_img);
                viewHolder.line = convertView.findViewById(R.id.line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the last row hides its divider line.
            if (position == getCount() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            String deviceId = mDeviceList.get(position).get("deviceId")
                    .toString();
            String channelNum = mDeviceList.get(position).get("channelNum")
                    .toString();

            String alarmId = mDeviceList.get(position).get("alarmId")
                    .toString();

            String alarmName = mDeviceList.get(position).get("alarmDevice")
                    .toString();
            String alarmTime = mDeviceList.get(position).get("alarmTime")
                    .toString();
            String alarmShowType = mDeviceList.get(position).get("alarmType")
                    .toString();
            String alarmKeyType = mDeviceList.get(position)
                    .get("alarmKeyType").toString();
            // get alarmRead type
            String alarmRead = mDeviceList.get(position)
                    .get("alarmRead").toString();

            // Read rows ("1") get the read icon and grey text. Any other value, including the
            // default "0", gets the new-message icon and white text. Both branches set every
            // colour because a recycled row may carry the other state.
            if(alarmRead.equals("1")){
                viewHolder.AlarmIcon
                        .setImageResource(com.mm.android.direct.g_CMOB_XU.R.drawable.push_message_s);
                viewHolder.AlarmName
                        .setTextColor(Color.rgb(0x7f, 0x7f, 0x7f));
                viewHolder.AlarmTime.setTextColor(Color.rgb(0x7f, 0x7f,
                        0x7f));
                viewHolder.AlarmType.setTextColor(Color.rgb(0x7f, 0x7f,
                        0x7f));
            }else {
                viewHolder.AlarmIcon
                        .setImageResource(com.mm.android.direct.g_CMOB_XU.R.drawable.push_newmessage_s);
                viewHolder.AlarmName
                        .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                viewHolder.AlarmTime.setTextColor(Color.rgb(0xff, 0xff,
                        0xff));
                viewHolder.AlarmType.setTextColor(Color.rgb(0xff, 0xff,
                        0xff));
            }

            String msg = mDeviceList.get(position).get("alarmMsg").toString(); // 内容

            // 去掉年份
            String pushTime = alarmTime.substring(alarmTime.indexOf("-") + 1);

            String alarmPushType = mDeviceList.get(position)
                    .get("alarmPushType").toString(); // 推送类型

            // The hint carries the full message and the text carries the push type; the item click
            // handler reads both back from this view.
            viewHolder.AlarmMsg.setHint(msg); // 完整消息

            viewHolder.AlarmMsg.setText(alarmPushType); // 推送类型
            viewHolder.AlarmName.setText(alarmName); // 设备名称--通道号
            viewHolder.AlarmTime.setText(pushTime); // 告警时间
            viewHolder.AlarmType.setText(alarmShowType); // 告警类型

            // 隐藏人脸小图
            viewHolder.AlarmFace.setVisibility(View.GONE);

            // Only FaceDetection and FaceOverHeating rows show a face image. The row position
            // becomes the image view's tag and is also passed to the download task.
            if (alarmKeyType.equals("FaceDetection")
                    || alarmKeyType.equals("FaceOverHeating")) {
                viewHolder.AlarmFace.setVisibility(View.VISIBLE);

                viewHolder.AlarmFace
                        .setImageResource(com.mm.android.direct.g_CMOB_XU.R.drawable.eventlist_face);
                String tag = String.valueOf(position);
                viewHolder.AlarmFace.setTag(tag);

                // The alarm time is reformatted as yyyyMMddHHmmss for file names. If it does not
                // parse, the calendar keeps the current time, and the names use that instead.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date alarmDate = null;

                try {
                    alarmDate = sf.parse(alarmTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar c = Calendar.getInstance();
                if (null != alarmDate) {
                    c.setTime(alarmDate);
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);

                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                String dateTime = String.format("%04d%02d%02d%02d%02d%02d",
                        year, month, day, hour, minute, second);

                // Face files sit in a folder per alarm id under the face directory, as <time>.jpg
                // and <time>thumb.jpg.
                String basePath = mFacePicturePath + alarmId + "/";
                final String facePicPath = basePath + dateTime + ".jpg";
                final String facePicThumbPath = basePath + dateTime
                        + "thumb.jpg";

                File oldFile = new File(facePicThumbPath);

                // A saved thumbnail is decoded and scaled to 64 x 64 pixels; if decoding returns
                // null, the placeholder face icon stays.
                if (oldFile.exists()) {
                    mBitmap = BitmapFactory
                            .decodeFile(facePicThumbPath, null);
                    if (mBitmap != null) {
                        LogHelper.d(TAG, "alarmId：" + alarmId
                                + ",本地缩略图已存在，直接显示"
                                + mBitmap.getWidth() + ","
                                + mBitmap.getHeight(), null);
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, 64,
                                64, false);
                        viewHolder.AlarmFace.setImageBitmap(mBitmap);
                    }
                } else {
                    // Without a thumbnail, a download task starts for this row with the zero-based
                    // channel (shown number minus 1) and both target paths.
                    Integer devID = Integer.parseInt(deviceId);
                    // Ids from 1000000 up are DeviceDao records, as in the list built above.
                    Device device = devID >= 1000000
                            ? DeviceDao.getInstance(getActivity(), "default").getDeviceById(devID - 1000000).toDevice()
                            : DeviceManager.instance().getDeviceByID(devID);

                    DownFacePictureTask task = new DownFacePictureTask(10,
                            viewHolder.AlarmFace, device,
                            Integer.parseInt(channelNum) - 1, tag,
                            basePath, facePicPath, facePicThumbPath,
                            alarmTime, this);
                    task.execute(new String[0]);
                }
            } else {
                viewHolder.AlarmFace.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Keeps the item layout id for inflation in getView.
         */
        public myAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        /**
         * Caches a row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            TextView AlarmMsg; // 完整消息(hint)及推送类型(text)
            TextView AlarmName;
            TextView AlarmTime;
            TextView AlarmType;
            ImageView AlarmIcon;// AlarmTypeIcon
            ImageView AlarmFace;// 显示人脸图
            View line;
        }
    }
}
