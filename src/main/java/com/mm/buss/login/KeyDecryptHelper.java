package com.mm.buss.login;

import android.content.Context;

/**
 * Reads the login configuration shipped in raw/test_encrypt. That configuration is hidden and is
 * not decoded here: the text is handed back as it is.
 */
public class KeyDecryptHelper {
    public static String decode(Context context, String text) {
        return text;
    }
}
