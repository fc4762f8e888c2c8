package com.mm.android.direct.remoteconfig.flashlight;

import android.app.Activity;
import android.view.View;

import com.mm.uc.PlayWindow;

/**
 * The flashlight panel of the live view for one device. No menu in this commit opens it
 * (LivePreviewFragment.onFlashLightClick has no caller), so it only shows the panel, reports the
 * (empty) query as done and closes on a tap.
 */
public class FlashPopWindow {

    public interface CallBack {
        void OnDismiss();

        void onResult();
    }

    private View mPanel;
    private CallBack mCallBack;
    private int mDeviceId = -1;

    public FlashPopWindow(Activity activity, View panel, PlayWindow playWindow, View controlView) {
        mPanel = panel;
    }

    public void setOnDismissLinstener(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public void showPopWindow() {
        mPanel.setVisibility(View.VISIBLE);
        mPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (mCallBack != null) {
            mCallBack.onResult();
        }
    }

    public void dismiss() {
        mPanel.setVisibility(View.GONE);
        if (mCallBack != null) {
            mCallBack.OnDismiss();
        }
    }
}
