package com.mm.buss.versioncontrol;

/**
 * Entry point of the update check: each call starts one GetVersionInfoTask.
 */
public class VersionControlModule {
    private static VersionControlModule mInstance;

    public static synchronized VersionControlModule instance() {
        if (mInstance == null) {
            mInstance = new VersionControlModule();
        }
        return mInstance;
    }

    /**
     * @param verType  VerPlus, VerLite, OverSeaPlus or OverSeaLite
     * @param platform the client kind, e.g. "Phone"
     */
    public void getVerSionInfo(GetVersionInfoTask.OnGetVersionInfoResultListener listener, String verType,
                               String platform) {
        new GetVersionInfoTask(listener).execute(verType, platform);
    }
}
