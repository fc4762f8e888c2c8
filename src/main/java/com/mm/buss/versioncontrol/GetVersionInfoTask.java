package com.mm.buss.versioncontrol;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the version server for the newest package of a version type in the background. The
 * listener gets 1 with the package and its version code, or 0 when the server gives no answer or
 * one that cannot be read.
 */
public class GetVersionInfoTask extends AsyncTask<String, Integer, Integer> {
    private OnGetVersionInfoResultListener mListener;
    private Package mPackage;
    private int mVerCode;

    public GetVersionInfoTask(OnGetVersionInfoResultListener listener) {
        mListener = listener;
    }

    /** strings[0] is the version type, strings[1] the platform. */
    @Override
    protected Integer doInBackground(String... strings) {
        String answer = VersionServer.getNewestVersion(strings[0], strings[1]);
        if (answer == null) {
            return 0;
        }
        try {
            JSONObject obj = new JSONObject(answer);
            mVerCode = obj.getInt("VerCode");
            Package info = new Package();
            info.setmURL(obj.getString("URL"));
            JSONArray markets = obj.optJSONArray("Markets");
            for (int i = 0; markets != null && i < markets.length(); i++) {
                info.getmMarkets().add(markets.getString(i));
            }
            mPackage = info;
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnGetEncodeInfoResult(result, mPackage, mVerCode);
        }
    }

    public interface OnGetVersionInfoResultListener {
        void OnGetEncodeInfoResult(int result, Package info, int verCode);
    }
}
