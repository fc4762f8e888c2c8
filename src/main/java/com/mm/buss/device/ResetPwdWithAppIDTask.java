/*
 * On a background thread, asks Easy4IpComponentApi to reset a device security code, using the code
 * given to the constructor and this class's app id. The JSON reply becomes 1 or -1. The listener
 * receives that code, the reply's Data and, on failure, its ErrorCode on the UI thread.
 */
package com.mm.buss.device;

import android.os.AsyncTask;
import android.util.Log;

import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdWithAppIDTask extends AsyncTask<String, Integer, Integer> {
    private ResetPwdWithAppIDListener mListener;
    private String mCode;
    private String mResultData;
    private String errorCode;
    private final String appId = "YOUR_APP_ID";

    public ResetPwdWithAppIDTask(ResetPwdWithAppIDListener listener, String code) {
        mListener = listener;
        mCode = code;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        String result = Easy4IpComponentApi.instance().ResetSecurityCode(mCode, "YOUR_RESET_KEY", 1, 2, appId, true);
        Log.i("new_reset", result);
        return onParseResult(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onResetPwdResult(result, mResultData, errorCode);
        }
    }

    /**
     * Data is kept before Success is checked, and ErrorCode is read only when Success is false, so
     * it stays null on success. Text that is not JSON, or that lacks Success, Data or a needed
     * ErrorCode, gives -1, and any field not yet reached stays null.
     */
    private int onParseResult(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            boolean Success = resultObj.getBoolean("Success");
            mResultData = resultObj.getString("Data");
            Log.i("new email reset", " Success=" + Success + " Data: " + resultObj.getString("Data"));
            if (Success) {
                return 1;
            } else {
                errorCode = resultObj.getString("ErrorCode");
                return -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public interface ResetPwdWithAppIDListener {
        void onResetPwdResult(int result, String termAndCondit, String errorCode);
    }
}
