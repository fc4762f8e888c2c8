/*
 * Two static helpers that share no state: one turns a string into a lowercase hexadecimal MD5
 * digest, and the other sets an AlertDialog's window to a fixed size and spreads and centres its
 * negative and positive buttons.
 */
package com.mm.logic.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * Hashes the bytes from the platform default charset, so non-ASCII text can hash differently
     * where that charset differs. Returns an empty string if no MD5 provider exists.
     */
    public static String MD5Password(String passwordStr) {
        String signStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            byte[] digest = messageDigest.digest(passwordStr.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                // Masking widens the signed byte without sign extension, so -1 becomes 255 and
                // gives "ff" rather than "ffffffff".
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                // Pads one-digit values so every byte gives two characters and a successful result
                // is 32 characters long; for example 0x0A gives "a", stored as "0a".
                if (str.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(str);
            }
            signStr = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signStr;
    }

    /**
     * The window size is in pixels. Both buttons are fetched from the dialog, so it must already
     * be shown or they are missing. Weight 1 makes the two buttons share the row equally, and a
     * buttonType outside 0 to 2 leaves gravity unchanged.
     */
    public static void setAlertButtonCenter(AlertDialog alertDialog, int buttonType) {
        alertDialog.getWindow().setLayout(1040, 1200);
        Button mNegativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button mPositiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams mNegativeButtonLL = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
        mNegativeButtonLL.weight = 1;
        LinearLayout.LayoutParams mPositiveButtonLL = (LinearLayout.LayoutParams) mPositiveButton.getLayoutParams();
        mPositiveButtonLL.weight = 1;
        // 0: negative button, 1: positive button, 2: both
        switch (buttonType) {
            case 0:
                mNegativeButtonLL.gravity = Gravity.CENTER;
                mNegativeButton.setLayoutParams(mNegativeButtonLL);
                break;
            case 1:
                mPositiveButtonLL.gravity = Gravity.CENTER;
                mPositiveButton.setLayoutParams(mPositiveButtonLL);
                break;
            case 2:
                mNegativeButtonLL.gravity = Gravity.CENTER;
                mNegativeButton.setLayoutParams(mNegativeButtonLL);
                mPositiveButtonLL.gravity = Gravity.CENTER;
                mPositiveButton.setLayoutParams(mPositiveButtonLL);
                break;
        }
    }
}
