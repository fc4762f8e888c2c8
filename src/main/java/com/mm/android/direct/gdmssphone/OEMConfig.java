package com.mm.android.direct.gdmssphone;

/**
 * What this build of the app offers, as "true"/"false" texts, and the keys of its push account.
 */
public class OEMConfig {
    private static OEMConfig sInstance;

    /** The analytics opt-in row of About is shown. */
    private String mEnableFlurry = "true";
    /** Door stations can be added and are pushed. */
    private String mEnableVTO = "true";
    /** The overseas edition (its own update channel and DDNS). */
    private String mIsOSVersion = "true";
    /** The push account of the app; left empty here, the push stand-in needs none. */
    private String mSenderId = "";
    private String mApiKey = "";

    public static synchronized OEMConfig instance() {
        if (sInstance == null) {
            sInstance = new OEMConfig();
        }
        return sInstance;
    }

    public String getEnableFlurry() {
        return mEnableFlurry;
    }

    public String getEnableVTO() {
        return mEnableVTO;
    }

    public String getIsOSVersion() {
        return mIsOSVersion;
    }

    public String getSender_ID() {
        return mSenderId;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
