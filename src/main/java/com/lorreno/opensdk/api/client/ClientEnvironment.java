package com.lorreno.opensdk.api.client;

/**
 * Process-wide client settings sent with, or used for, every request: the client's safe code, its
 * system and version, and the CA to trust (mode 1: strCaInfo is a PEM certificate; otherwise the
 * system's CAs).
 */
public class ClientEnvironment {
    private static int sCaMode;
    private static String sCaInfo;
    private static String sSafeCode = "";
    private static String sSystem = "";
    private static String sSystemVersion = "";

    public static void setCaInfo(int nMode, String strCaInfo) {
        sCaMode = nMode;
        sCaInfo = strCaInfo;
    }

    public static void setClientSafeCode(String strSafeCode) {
        sSafeCode = strSafeCode;
    }

    public static void setSystem(String strSystem, String strSystemVersion) {
        sSystem = strSystem;
        sSystemVersion = strSystemVersion;
    }

    public static String getCaInfo() {
        return sCaMode == 1 ? sCaInfo : null;
    }

    public static String getClientSafeCode() {
        return sSafeCode;
    }

    public static String getSystem() {
        return sSystem;
    }

    public static String getSystemVersion() {
        return sSystemVersion;
    }
}
