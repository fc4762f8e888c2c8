/*
 * On a background thread, turns a JSON reply holding a boolean Success and a string Data into 1 or
 * -1. That code and Data are then passed to the listener on the UI thread.
 */
package com.mm.buss.device;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdTask extends AsyncTask<String, Integer, Integer> {
    private ResetPwdListener mListener;
    private String mCode;
    private String mResultData;

    public ResetPwdTask(ResetPwdListener listener, String code) {
        mListener = listener;
        mCode = code;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        String res = "";
        Log.i("nxw_reset", res + "");
        return onParseResult(res);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onResetPwdResult(result, mResultData);
        }
    }

    /**
     * Data is stored before Success is acted on, so it reaches the listener even when Success is
     * false. A reply that is not JSON, or that lacks Success or Data, gives -1 and leaves
     * mResultData as it was.
     */
    private int onParseResult(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            boolean Success = resultObj.getBoolean("Success");
            mResultData = resultObj.getString("Data");
            Log.i("nxw", " Success=" + Success + " Data: " + resultObj.getString("Data"));
            return Success ? 1 : -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public interface ResetPwdListener {
        void onResetPwdResult(int result, String termAndCondit);
    }
}
