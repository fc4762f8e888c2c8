package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;

/**
 * Device queries on a login: user rights, IO states and system capabilities. Runs on the caller's
 * thread.
 */
public class CommonConfigServer {
    /** OUT_QueryRights.nErrorCode when the rights could not be read at all. */
    public static final int QUERY_RIGHTS_FAILED = -7777;
    private static final int BUFFERLEN = 1024 * 30;

    private static CommonConfigServer mServer;

    public static CommonConfigServer instance() {
        if (mServer == null) {
            mServer = new CommonConfigServer();
        }
        return mServer;
    }

    /**
     * True when the user holds the right; false without it, or with out.nErrorCode -7777 when the
     * device could not be asked.
     */
    public boolean queryRights(long loginId, IN_QueryRights in, OUT_QueryRights out) {
        boolean[] hasRight = new boolean[1];
        if (!INetSDK.QueryUserRight(loginId, in.nUserName, in.right, hasRight, 5000)) {
            out.nErrorCode = QUERY_RIGHTS_FAILED;
            return false;
        }
        return hasRight[0];
    }

    public boolean queryPTZRights(long loginId, IN_QueryRights in, OUT_QueryRights out) {
        return queryRights(loginId, in, out);
    }

    /** Counts the IOs of kind in.nEmType, filling in.objects when given. */
    public boolean queryIOStatus(long loginId, IN_QueryIOControlState in, OUT_QueryIOControl out) {
        Integer count = new Integer(0);
        if (!INetSDK.QueryIOControlState(loginId, in.nEmType, in.objects, count, 5000)) {
            out.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        out.nIOCount = count.intValue();
        return true;
    }

    /** Reads a system capability by name (e.g. "alarm.getAlarmCaps") into out.outData. */
    public boolean queryNewSystemInfo(long loginId, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
        Integer error = new Integer(0);
        char[] buffer = new char[BUFFERLEN];
        if (!INetSDK.QueryNewSystemInfo(loginId, in.nStrCommand, in.nChannelID, buffer, BUFFERLEN, error, 5000)
                || !INetSDK.ParseData(in.nStrCommand, buffer, out.outData, null)) {
            out.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        return true;
    }
}
