package com.mm.buss.init;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_PWD_SPECI;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.logic.utility.StringUtility;

/**
 * Asks a not yet initialised LAN device, by its MAC address, which passwords it accepts. The
 * listener gets 20000 and the rules, or the SDK's error.
 */
public class GetPwdSpecificationMacTask extends AsyncTask<String, Integer, Integer> {
    public static final int RESULT_OK = 20000;

    private final String mMac;
    private final GetPwdSpecificationMacListener mListener;
    private final NET_OUT_PWD_SPECI mPwdSpeci = new NET_OUT_PWD_SPECI();

    public GetPwdSpecificationMacTask(String mac, GetPwdSpecificationMacListener listener) {
        mMac = mac;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        NET_IN_PWD_SPECI in = new NET_IN_PWD_SPECI();
        StringUtility.StringToByteArray(mMac, "UTF-8", in.szMac);
        return INetSDK.GetPwdSpecification(in, mPwdSpeci, 5000, null) ? RESULT_OK : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onGetPwdSpecificationMacResult(result, mPwdSpeci);
        }
    }
}
