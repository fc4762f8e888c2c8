/*
 * Formats a time section as zero-padded "HH:MM:SS-HH:MM:SS" text, so 8:00:00 to 17:30:05 gives
 * "08:00:00-17:30:05".
 */
package com.mm.android.direct.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

public class NetSDKUtils {
    public static String sectionTime2Str(CFG_TIME_SECTION ts) {
        return  String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d",
                ts.nBeginHour, ts.nBeginMin, ts.nBeginSec, ts.nEndHour, ts.nEndMin, ts.nEndSec);
    }
}
