/*
 * Shows a dropdown popup listing a device's alarm outputs and controls them through the
 * AlarmOutModule singleton. The caller sets a device id, then showPopWindow inflates an empty list
 * and asks the module for trigger modes. The answer arrives in onQueryAlarmTriggerMode, which
 * either builds rows with three options (off, manual, auto) or, for one result code, falls back to
 * queryStates so that onQueryStates builds on/off switch rows. A click copies the confirmed array
 * into its pending twin, changes one entry and sends the whole array. onIOContril and
 * onSetAlarmTriggerMode then either commit the pending array or restore it from the confirmed one.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that lists a device's alarm outputs and lets the user switch them. It registers itself as
 * the single AlarmOutModule callback when built and each time it is shown, so the shown window
 * receives every query and set result. Each m... array holds the last values the device confirmed, and its mTemp...
 * twin holds the pending request.
 */
public class AlarmPopWindow implements AlarmOutModule.AlarmOutCallBack {
    /**
     * Container inside the popup layout that receives one row per alarm channel. Child index
     * equals channel position, which showTriggerMode relies on when it looks a row up with
     * getChildAt.
     */
    private LinearLayout mParent;
    private Context mContext;
    /**
     * Switch icon of the row tapped last, kept so onIOContril knows which image to flip once the
     * device accepts the change.
     */
    private ImageView mCurCheckBox;
    /**
     * Caller's listener. It gets onDismiss when the popup closes and onResult whenever a query
     * answer arrives.
     */
    private AlarmOutCallBack mListener;
    private PopupWindow pw;
    /**
     * Allocated in onQueryStates with the same length as mAlarmControls. Both stay null when the
     * device answers on the trigger-mode path.
     */
    private ALARM_CONTROL[] mTempAlarmControls;
    private ALARM_CONTROL[] mAlarmControls;
    /**
     * Allocated in onQueryAlarmTriggerMode with the same length as mAlarmTriggerModes. Both stay
     * null when the device answers on the plain-state path.
     */
    private TRIGGER_MODE_CONTROL[] mTempAlarmTriggerModes;
    private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;
    /**
     * The id exactly as the caller gave it, including the offset form. It is also the key under
     * which AlarmChannelManager stores this device's channels.
     */
    private int mDeviceId;
    private Device mDevice;

    public void setDismissListener(AlarmOutCallBack listener) {
        mListener = listener;
    }

    public interface AlarmOutCallBack {
        void onDismiss();

        void onResult();
    }

    public AlarmPopWindow(Context context) {
        mContext = context;
        AlarmOutModule.instance().setCallback(this);
    }

    /**
     * Resolves mDevice from one of two stores, chosen by the id range. It must run before
     * showPopWindow, which sends no query while mDevice is null. Example: 1000005 looks up entity
     * 5 in the "default" table, while 42 is looked up in DeviceManager.
     */
    public void setDeviceId(int devId) {
        mDeviceId = devId;
        // ids from 1000000 upwards refer to devices stored in the "default" device table
        if (mDeviceId >= 1000000) {
            DeviceDao dao = DeviceDao.getInstance(mContext, "default");
            // When no entity matches, mDevice is cleared.
            DeviceEntity entity = dao.getDeviceById(devId - 1000000);
            if (entity != null) {
                mDevice = entity.toDevice();
            } else {
                mDevice = null;
            }
        } else {
            mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        }
    }

    /**
     * Builds the popup at the given size, shows it below parent at the given offset, then starts
     * the query chain. It returns false when there is no context, in which case nothing is shown.
     * It also returns false when no device is resolved, in which case the empty popup stays shown
     * and no query is sent.
     */
    public boolean showPopWindow(View parent, int w, int h, int xOff, int yOff) {
        if (mContext == null) {
            return false;
        }
        View layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.alarm_list, null);
        mParent = (LinearLayout) layout.findViewById(R.id.alarm_layout);
        pw = new PopupWindow(layout, w, h);
        // A non-null background together with focusability lets the back key and touches outside
        // the popup close it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.update();
        pw.showAsDropDown(parent, xOff, yOff);
        // Any close, whether through dismiss(), an error dialog or an outside touch, is forwarded
        // to the caller's onDismiss.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
        if (mDevice == null) {
            return false;
        }
        // Registered again because constructing another AlarmPopWindow takes over the module's
        // single callback. The answer to this query has to reach this instance.
        AlarmOutModule.instance().setCallback(this);
        // The chain always starts with the trigger-mode query. The plain state query is only sent
        // from onQueryAlarmTriggerMode.
        AlarmOutModule.instance().queryAlarmOutMode(mDevice);
        return true;
    }

    public void dismiss() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }

    /**
     * Handles a tap on an on/off row. The state is read before the pending array is rebuilt from
     * the confirmed one, so only this row differs from what the device last confirmed. Example:
     * confirmed states [0, 1, 0] and a tap on position 0 send [1, 1, 0]. A state other than 0 or 1
     * is sent unchanged.
     */
    private void checkBoxClick(ImageView iv, int position) {
        mCurCheckBox = iv;
        int state = mTempAlarmControls[position].state;
        for (int i = 0; i < mTempAlarmControls.length; i++) {
            mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
        }
        switch (state) {
            case 0:
                mTempAlarmControls[position].state = 1;
                break;
            case 1:
                mTempAlarmControls[position].state = 0;
                break;

            default:
                break;
        }
        AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
    }

    /**
     * Handles a tap on one trigger option. It rebuilds the pending modes from the confirmed ones,
     * sets this row's mode and sends the whole array. Example: confirmed [0, 2] with manual (1)
     * chosen on position 0 sends [1, 2].
     */
    private void checkBoxClick(int position, int triggerMode) {
        for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
            mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
        }
        mTempAlarmTriggerModes[position].mode = (short) triggerMode;
        AlarmOutModule.instance().setAlarmTriggerMode(mDevice, mTempAlarmTriggerModes);
    }

    /**
     * Repaints one row's three options from the confirmed mode. This undoes the selection the
     * click handler made before a set that then failed. Nothing happens when the row view is
     * absent.
     */
    private void showTriggerMode(int position) {
        View item = mParent != null ? mParent.getChildAt(position) : null;
        if (item == null) {
            return;
        }
        short mode = mAlarmTriggerModes[position].mode;
        item.findViewById(R.id.device_alarm_trigger_auto).setSelected(mode == 2);
        item.findViewById(R.id.device_alarm_trigger_manual).setSelected(mode == 1);
        item.findViewById(R.id.device_alarm_trigger_off).setSelected(mode == 0);
    }

    /**
     * Modal message whose only button also closes the popup. The dialog cannot be cancelled with
     * the back key.
     */
    private void showMyDialog(String content, final boolean isFinish) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.common_msg_title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlarmPopWindow.this.dismiss();
                    }
                }).show();
        CommonUtils.setAlertButtonCenter(dialog, 0);
    }

    /**
     * Answer to queryStates, which is reached only through the fallback in
     * onQueryAlarmTriggerMode.
     */
    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] alarmCtrls) {
        // The listener is told about every answer, success or failure, before the result is
        // examined.
        if (mListener != null) {
            mListener.onResult();
        }

        if (result == 0) {
            // An empty list closes the popup and reports through a toast that the device has no
            // alarm outputs.
            if (alarmCtrls.length <= 0) {
                pw.dismiss();
                Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
            } else {
                List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
                int i;
                // The device's array becomes the confirmed state, and each pending entry starts as
                // a clone of it.
                mAlarmControls = alarmCtrls;
                mTempAlarmControls = new ALARM_CONTROL[mAlarmControls.length];
                for (i = 0; i < mAlarmControls.length; i++) {
                    mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(mAlarmControls[i].index);
                    alarmChannel.setState(mAlarmControls[i].state);
                    alarmChannels.add(alarmChannel);
                }
                // The channels are stored in AlarmChannelManager under mDeviceId and then read
                // back. Row names come from the read-back list, while clicks index the device
                // arrays by the same position.
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, alarmChannels, mContext.getString(R.string.remote_alarm_out));
                List<AlarmChannel> mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
                if (mAlarmItems != null) {
                    for (i = 0; i < mAlarmItems.size(); i++) {
                        final int position = i;
                        final RelativeLayout item = (RelativeLayout) View.inflate(mContext, R.layout.alarm_item, null);
                        TextView name = (TextView) item.findViewById(R.id.device_alarm_name);
                        name.setText(mAlarmItems.get(position).getName());
                        ImageView iv = (ImageView) item.findViewById(R.id.device_push_icon);
                        iv.setVisibility(View.VISIBLE);
                        // The tag records which drawable is shown. onIOContril can then flip the
                        // image without asking the device for its state again.
                        if (mAlarmItems.get(position).getState() == 1) {
                            iv.setTag(R.drawable.common_body_switchon_n);
                            iv.setImageResource(R.drawable.common_body_switchon_n);
                        } else {
                            iv.setTag(R.drawable.common_body_switchoff_n);
                            iv.setImageResource(R.drawable.common_body_switchoff_n);
                        }
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                checkBoxClick((ImageView) v, position);
                            }
                        });
                        // Tapping anywhere on the row acts like tapping its switch icon.
                        item.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ImageView icon = (ImageView) item.findViewById(R.id.device_push_icon);
                                checkBoxClick(icon, position);
                            }
                        });
                        if (mParent != null) {
                            mParent.addView(item);
                        }
                    }
                }
            }
        } else if (result == -2147483623) {
            // This one code is shown with its own message. Every other nonzero result is reported
            // through ErrorHelper code 20003.
            showMyDialog(ErrorHelper.getError(result, mContext), true);
        } else {
            showMyDialog(ErrorHelper.getError(20003, mContext), true);
        }

    }

    /**
     * Answer to ioControl. It is ignored once the popup is no longer showing.
     */
    @Override
    public void onIOContril(int result, ALARM_CONTROL[] alarmCtrol) {
        if (pw != null && pw.isShowing()) {
            // On failure the pending states go back to the confirmed ones, and the icon keeps its
            // old image, so the row still shows what the device reports.
            if (result != 0) {
                Toast.makeText(mContext, ErrorHelper.getError(20004, mContext), Toast.LENGTH_SHORT).show();
                for (int i = 0; i < mAlarmControls.length; i++) {
                    mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
                }
            } else {
                // On success the icon of the row tapped last is flipped according to its tag. The
                // pending states then become the confirmed ones, so the next click starts from
                // them.
                int resId = (Integer) mCurCheckBox.getTag();
                switch (resId) {
                    case R.drawable.common_body_switchoff_n:
                        mCurCheckBox.setTag(R.drawable.common_body_switchon_n);
                        mCurCheckBox.setImageResource(R.drawable.common_body_switchon_n);
                        break;
                    case R.drawable.common_body_switchon_n:
                        mCurCheckBox.setTag(R.drawable.common_body_switchoff_n);
                        mCurCheckBox.setImageResource(R.drawable.common_body_switchoff_n);
                        break;

                    default:
                        break;
                }
                for (int i = 0; i < mTempAlarmControls.length; i++) {
                    mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
                }
            }
        }
    }

    /**
     * Answer to the trigger-mode query started by showPopWindow.
     */
    @Override
    public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerMode) {
        // trigger modes unsupported: fall back to querying plain alarm-out states
        if (result == -2147483569) {
            AlarmOutModule.instance().queryStates(mDevice);
        } else {
            // The fallback branch above does not notify the listener; onQueryStates does that when
            // its own answer comes.
            if (mListener != null) {
                mListener.onResult();
            }

            if (result == 0) {
                // An empty list closes the popup, just as in onQueryStates.
                if (alarmTriggerMode.length <= 0) {
                    pw.dismiss();
                    Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
                } else {
                    List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
                    int i;
                    // Mirrors onQueryStates, except that the mode (0, 1 or 2) is stored as the
                    // channel state.
                    mAlarmTriggerModes = alarmTriggerMode;
                    mTempAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmTriggerModes.length];
                    for (i = 0; i < mAlarmTriggerModes.length; i++) {
                        mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
                        AlarmChannel alarmChannel = new AlarmChannel();
                        alarmChannel.setNum(mAlarmTriggerModes[i].index);
                        alarmChannel.setState(mAlarmTriggerModes[i].mode);
                        alarmChannels.add(alarmChannel);
                    }
                    AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, alarmChannels, mContext.getString(R.string.remote_alarm_out));
                    List<AlarmChannel> mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);

                    if (mAlarmItems != null) {
                        for (i = 0; i < mAlarmItems.size(); i++) {
                            final int position = i;
                            View item = View.inflate(mContext, R.layout.alarm_item, null);
                            TextView name = (TextView) item.findViewById(R.id.device_alarm_name);
                            name.setText(mAlarmItems.get(position).getName());

                            final TextView triggerAutoMode = (TextView) item.findViewById(R.id.device_alarm_trigger_auto);
                            final TextView triggerManualMode = (TextView) item.findViewById(R.id.device_alarm_trigger_manual);
                            final TextView triggerOffMode = (TextView) item.findViewById(R.id.device_alarm_trigger_off);
                            triggerAutoMode.setVisibility(View.VISIBLE);
                            triggerManualMode.setVisibility(View.VISIBLE);
                            triggerOffMode.setVisibility(View.VISIBLE);

                            // 2 = auto, 1 = manual, 0 = off
                            if (mAlarmItems.get(position).getState() == 2) {
                                triggerAutoMode.setSelected(true);
                                triggerManualMode.setSelected(false);
                                triggerOffMode.setSelected(false);
                            } else if (mAlarmItems.get(position).getState() == 1) {
                                triggerAutoMode.setSelected(false);
                                triggerManualMode.setSelected(true);
                                triggerOffMode.setSelected(false);
                            } else if (mAlarmItems.get(position).getState() == 0) {
                                triggerAutoMode.setSelected(false);
                                triggerManualMode.setSelected(false);
                                triggerOffMode.setSelected(true);
                            }

                            // Each option selects itself in its row at once, before the device
                            // answers. onSetAlarmTriggerMode repaints the row from the confirmed
                            // modes if the set fails.
                            triggerAutoMode.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    triggerAutoMode.setSelected(true);
                                    triggerManualMode.setSelected(false);
                                    triggerOffMode.setSelected(false);
                                    checkBoxClick(position, 2);
                                }
                            });
                            triggerManualMode.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    triggerAutoMode.setSelected(false);
                                    triggerManualMode.setSelected(true);
                                    triggerOffMode.setSelected(false);
                                    checkBoxClick(position, 1);
                                }
                            });
                            triggerOffMode.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    triggerAutoMode.setSelected(false);
                                    triggerManualMode.setSelected(false);
                                    triggerOffMode.setSelected(true);
                                    checkBoxClick(position, 0);
                                }
                            });
                            // Rows are added in list order, so the row at index i matches position
                            // i in the mode arrays.
                            if (mParent != null) {
                                mParent.addView(item);
                            }
                        }
                    }
                }
            } else if (result == -2147483623) {
                showMyDialog(ErrorHelper.getError(result, mContext), true);
            } else {
                showMyDialog(ErrorHelper.getError(20003, mContext), true);
            }
        }

    }

    /**
     * Answer to setAlarmTriggerMode. It is ignored once the popup is no longer showing.
     */
    @Override
    public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
        if (pw != null && pw.isShowing()) {
            if (result != 0) {
                Toast.makeText(mContext, ErrorHelper.getError(20004, mContext), Toast.LENGTH_SHORT).show();
                // On failure, the pending copy is reset from the confirmed one.
                for (int i = 0; i < mAlarmTriggerModes.length; i++) {
                    mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
                    showTriggerMode(i);
                }
            } else {
                // On success the pending modes become the confirmed ones. The rows already show
                // the new selection from the click, so nothing is repainted.
                for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
                    mAlarmTriggerModes[i] = CloneUtils.clone(mTempAlarmTriggerModes[i]);
                }
            }
        }
    }
}
