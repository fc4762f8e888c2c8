/*
 * Runs two device queries off the UI thread for a logged-in device and reports an alarm-input
 * count and a flash-light flag to a listener. doInBackground gets the login handle, asks
 * CommonConfigServer for IO status and then for the alarm caps config, and stores the results in
 * fields. onPostExecute reads those fields on the UI thread. It releases the device from
 * LoginManager before calling the listener, whichever path doInBackground took.
 */
package com.mm.android.direct.remoteconfig;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;

public class QueryAlarmCapsTask extends AsyncTask<String, Integer, Integer> {
    private Device mLoginDevice;
    private OnQueryAlarmCapsResultListener mListener;
    private int mAlarmInCount = 0;
    private boolean mHasFlash = false;

    public interface OnQueryAlarmCapsResultListener {
        void OnQueryAlarmCapsResult(int resultCode, int alarmIn, boolean hasFlash);
    }

    public QueryAlarmCapsTask(Device loginDevice, OnQueryAlarmCapsResultListener listener) {
        this.mLoginDevice = loginDevice;
        this.mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        // A zero handle means login failed, so its error code becomes the result and both fields
        // keep their defaults of 0 and false.
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }

        IN_QueryIOControlState inParams = new IN_QueryIOControlState();
        inParams.nEmType = 1;
        inParams.objects = null;
        OUT_QueryIOControl outParams = new OUT_QueryIOControl();
        if (CommonConfigServer.instance().queryIOStatus(loginHandle.handle, inParams, outParams))
        {
            mAlarmInCount = outParams.nIOCount;
        } else {
            mAlarmInCount = 0;
        }

        IN_GetNewDevConfig inParams1 = new IN_GetNewDevConfig();
        inParams1.nChannelID = 0;
        inParams1.nStrCommand = "alarm.getAlarmCaps";
        OUT_GetNewDevConfig outParams1 = new OUT_GetNewDevConfig();
        // The cast on the success path below relies on this out object being a CFG_CAP_ALARM_INFO.
        outParams1.outData = new CFG_CAP_ALARM_INFO();

        if (CommonConfigServer.instance().queryNewSystemInfo(loginHandle.handle, inParams1, outParams1)) {
            mHasFlash = ((CFG_CAP_ALARM_INFO)outParams1.outData).bFlashLight;
        }

        // Query failures don't change the result code; they only leave the count at 0 or the flash
        // flag false.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
        if (mListener != null) {
            mListener.OnQueryAlarmCapsResult(result, mAlarmInCount, mHasFlash);
        }
    }
}
