/*
 * Static helpers for a device client: converting channel lists to and from 32-bit word bitmasks,
 * mapping alarm event type strings to localized labels, checking email and device password input,
 * scoring password strength, and turning raw bytes into text or bits. No state is shared between
 * calls. checkDevPwd reports its verdict with the PASSWORD_VALID constants and relies on
 * isChineseStr for its forbidden-character test. intArrayToMask and getUseFulChns work as a pair
 * over a mask of 16 ints.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.direct.g_CMOB_XU.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtility {
    
    /**
     * Return codes of checkDevPwd, one per failing rule plus the success value.
     */
    public final static int PASSWORD_VALID_DIFFERENT = 60001;
    public final static int PASSWORD_VALID_OK = 60000;
    public final static int PASSWORD_VALID_SPECIAL = 60002;
    public final static int PASSWORD_VALID_LENGTH = 60003;

    /**
     * Writes the mask into the caller's array in place and returns that same array. Each channel
     * sets bit (channel % 32) of word (channel / 32); for example, channel 37 gives word 1, bit 5,
     * so maskArray[1] becomes 32. Channels must be non-negative and below 32 * maskArray.length,
     * or the index goes out of bounds. Duplicate channels are harmless because OR is idempotent.
     */
    public static int[] intArrayToMask(int[] intArray, int[] maskArray) {
        for (int i = 0; i < maskArray.length; i++) {
            // Clearing first keeps bits from earlier contents of the reused array out of the
            // result.
            maskArray[i] = 0;
        }
        // 16*32=512 512个bit位代表至多512个通道
        for (int i = 0; i < intArray.length; i++) {
            final int deviation = intArray[i] / 32;// 换算为多少个int偏移
            final int position = intArray[i] % 32;// 换算为二进制位数
            maskArray[deviation] = maskArray[deviation]
                    | (1 << position);// 代表哪一路有效
            // 存在这个位置
        }

        return maskArray;
    }

    /**
     * Reads exactly 16 words, so maskArray needs at least 16 entries. It walks word by word and
     * bit by bit, so channels come out in ascending order. For example, maskArray[1] == 32 yields
     * [37]. A round trip through intArrayToMask therefore returns the channels sorted and without
     * duplicates.
     */
    public static int[] getUseFulChns(int[] maskArray) {
        int[] chnIndex = new int[512];// 512bit位
        int idx = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 32; j++) {
                // Bit 31 is tested with a negative int (1 << 31), which still works with &.
                if (((maskArray[i] & (1 << j)) != 0)) {
                    chnIndex[idx] = i * 32 + j;
                    idx++;
                }
            }
        }
        // Trims the 512-slot scratch array to the number found; an all-zero mask yields a
        // zero-length array.
        int[] chnName = new int[idx];
        System.arraycopy(chnIndex, 0, chnName, 0, idx);
        return chnName;
    }

    /**
     * Matches the exact, case-sensitive type name and returns a label, either from the push_type
     * array or from a dedicated string resource. Some names share one label
     * (NoAnswerCall/CallNoAnswered, FaceComparision/FaceDetection). A null value throws
     * NullPointerException at the first equals call.
     */
    public static final String getAlarmStringByType(Context context,
            String value) {

        // Loaded on every call; the branches below index entries 0 to 7, so the array must have at
        // least 8 items.
        String[] mPushTypes = context.getResources().getStringArray(
                R.array.push_type);
        
        if (value.equals("AlarmLocal")) {
            return mPushTypes[3];
        } else if (value.equals("VideoMotion")) {
            return mPushTypes[0];
        } else if (value.equals("VideoBlind")) {
            return mPushTypes[1];
        } else if (value.equals("StorageNotExist")) {
            return mPushTypes[5];
        } else if (value.equals("StorageLowSpace")) {
            return mPushTypes[6];
        } else if (value.equals("StorageFailure")) {
            return mPushTypes[7];
        } else if (value.equals("NoAnswerCall")) {
            return mPushTypes[4];
        } else if (value.equals("CallNoAnswered")) {
            return mPushTypes[4];
        } else if (value.equals("FaceComparision")) {
            return mPushTypes[2];
        } else if (value.equals("FaceDetection")) {
            return mPushTypes[2];
        } else if (value.equals("PreventRemove")) {
            return context.getString(R.string.push_type_prevent_remove);
        } else if (value.equals("ActiveInfrared")) {
            return context.getString(R.string.push_type_active_infrared);
        } else if (value.equals("GasSensor")) {
            return context.getString(R.string.push_type_gas_sensor);
        } else if (value.equals("SmokingSensor")) {
            return context.getString(R.string.push_type_smoking_sensor);
        } else if (value.equals("UrgencyButton")) {
            return context.getString(R.string.push_type_urgency_button);
        } else if (value.equals("DoorMagnetism")) {
            return context.getString(R.string.push_type_door_magnetism);
        } else if (value.equals("Steal")) {
            return context.getString(R.string.push_type_steal);
        } else if (value.equals("Perimeter")) {
            return context.getString(R.string.push_type_perimeter);
        } else if (value.equals("DoorBell")) {
            return context.getString(R.string.push_type_door_bell);
        } else if (value.equals("HeatImagingTemper")) {
            return context.getString(R.string.push_type_temperature);
        } else if (value.equals("FireWarning")) {
            return context.getString(R.string.push_type_firewaring);
        } else if (value.equals("VideoUnFocus")) {
            return context.getString(R.string.push_type_unfocus_detection);
        } else if (value.equals("CrossLineDetection")) {
            return context.getString(R.string.push_type_crossLine_detection);
        } else if (value.equals("CrossRegionDetection")) {
            return context.getString(R.string.push_type_crossregion_detection);
        } else if (value.equals("LeftDetection")) {
            return context.getString(R.string.push_type_left_detection);
        } else if (value.equals("TakenAwayDetection")) {
            return context.getString(R.string.push_type_takenaway_detection);
        } else if (value.equals("SceneChange")) {
            return context.getString(R.string.push_type_scenechange);
        } else if (value.equals("AudioAnomaly")) {
            return context.getString(R.string.push_type_audio_detection);
        } else if (value.equals("BetweenRulesTemperDiffAlarm")) {
            return context.getString(R.string.push_type_difference_in_temperature);
        } else if (value.equals("HotSpotWarning")) {
            return context.getString(R.string.push_type_hotspot_warning);
        } else if (value.equals("ColdSpotWarning")) {
            return context.getString(R.string.push_type_coldspot_warning);
        } else if (value.equals("FaceOverHeating")) {
            return context.getString(R.string.push_type_fever_warning);
        } else if (value.equals("RCEmergencyCall")) {
            return context.getString(R.string.push_type_alarmbox_rcemergencycall);
        } else if (value.equals("WireLessDevLowPower")) {
            return context.getString(R.string.push_type_alarmbox_wireLessDevLowPower);
        } else if (value.equals("SensorAbnormal")) {
            return context.getString(R.string.push_type_alarmbox_SensorAbnormal);
        } else if (value.equals("ModuleLost")) {
            return context.getString(R.string.push_type_alarmbox_ModuleLost);
        } else if (value.equals("SmartMotionHuman") || value.equals("smdHuman")) {
            return context.getString(R.string.push_type_smartmotionhuman);
        } else if (value.equals("SmartMotionVehicle") || value.equals("smdVehicle")) {
            return context.getString(R.string.push_type_smartmotionvehicle);
        } else if (value.equals("smdHumanAndVehicle")) {
            return context.getString(R.string.push_type_smartmotionvehicleandperson);
        } else {
            // Every unmatched value, including an empty string, falls back to this label.
            return context.getString(R.string.remote_type_alarm_PIR);
        }
    }

    public static boolean checkEmail(String str) {
        final String EMAIL_REGEX = "^[a-z0-9A-Z][\\w\\._]*[a-z0-9A-Z]+@[a-z0-9A-Z-_]+\\.([A-Za-z]{2,4})";
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher mat = pattern.matcher(str);

        return mat.find();
    }

    /**
     * The rules are checked in a fixed order and the first failure wins: the two entries differ,
     * then a forbidden character, then too short or built from a single character class. For
     * example, "abc 1234" gives SPECIAL, "abcdefgh" gives LENGTH (all lowercase), and "abcd1234"
     * gives OK. Two empty strings pass the first two tests and get LENGTH.
     */
    public static int checkDevPwd(String pwd1, String pwd2) {
        int passwordCount = 0;
        int strLen = pwd1.length();
        int digitNum = 0;
        int narrowcaseCount = 0;
        int bigcaseCount = 0;
        // Character.isDigit and the case tests are Unicode-aware, so non-ASCII letters and digits
        // count in their classes.
        for (int i = 0; i < strLen; i++) {
            if (Character.isDigit(pwd1.charAt(i))) {
                digitNum++;
            } else if (Character.isLowerCase(pwd1.charAt(i))) {
                narrowcaseCount++;
            } else if (Character.isUpperCase(pwd1.charAt(i))) {
                bigcaseCount++;
            }
        }
        // Everything that is not a digit, lowercase or uppercase letter counts as a symbol.
        int specialCount = strLen - narrowcaseCount - bigcaseCount - digitNum;
        if (!pwd1.equals(pwd2)) {
            passwordCount = PASSWORD_VALID_DIFFERENT;
        } else if (pwd1.contains(" ")
                || pwd1.contains("'")
                || pwd1.contains("\"") || pwd1.contains(";")
                || pwd1.contains(":") || pwd1.contains("&")
                || StringUtility.isChineseStr(pwd1)) {
            passwordCount = PASSWORD_VALID_SPECIAL;
        } else if (pwd1.length() < 8 || strLen == narrowcaseCount
                || strLen == bigcaseCount || strLen == digitNum
                || strLen == specialCount) {
            passwordCount = PASSWORD_VALID_LENGTH;
        } else {
            passwordCount = PASSWORD_VALID_OK;
        }
        return passwordCount;
    }

    /**
     * 对字符进行匹配，检索出是否有特殊字符中文。 str 需要进行匹配的字符串
     * 
     * @return 是否包含中文字符或中文标点
     * @throws PatternSyntaxException
     */
    public static boolean isChineseStr(String str) throws PatternSyntaxException {
        // Matches any single character from the CJK unified ideograph range 4E00 to 9FA5 or one of
        // the listed punctuation code points; one such character anywhere makes find() return
        // true.
        String regEx = "[\\u4e00-\\u9fa5\\u3002\\uff1b\\uff0c\\uff1a\\u201c\\u201d\\uff08\\uff09\\u3001\\uff1f\\u300a\\u300b]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 按长度、字母大小写、数字、符号及其组合计算密码强度分数
     */
    public static int getPwdStrength(String password) {
        int strength = 0;
        int i;
        int m = 0, n = 0, l = 0;
        int A = 0, B = 0, C = 0, D = 0, E = 0;
        for (i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                m++;
            } else if (Character.isLowerCase(password.charAt(i))) {
                n++;
            } else if (Character.isUpperCase(password.charAt(i))) {
                l ++;
            }
        }
        // Symbols are the remainder, so spaces and any other non-alphanumeric characters count
        // here.
        int p = password.length() - m - n -l;

        // 判断长度
        // A、密码长度小于等于4
        if (password.length() <= 4) {
            A = 5;
        }
        // B、密码长度在5-7之间
        else if (password.length() <= 7) {
            A = 10;
        }
        // C、密码长度在8及以上
        else if (password.length() >= 8) {
            A = 25;
        }
        // 判断字母的大小写：如果密码中存在字母
        if (n != 0 || l != 0) {
            // 如果密码中存在小写或者大写中的任意一种，加10分
            B = 10;
            // 如果密码中同时存在大小写，加20分
            if (n > 0 && l > 0) {
                B += 10;
            }
        }
        // 判断数字
        // A、密码中存在一个数字
        if (m == 1) {
            C = 10;
        }
        // B、密码中存在大于或者等于2个数字
        else if (m > 1) {
            C = 20;
        }
        // 判断符号
        // A、密码中存在一个符号
        if (p == 1) {
            D = 10;
        }
        // B、密码中存在大于或者等于2个符号
        else if (p > 1) {
            D = 25;
        }
        // 奖励
        // A、密码中同时包含数字、大小写、符号，加5分
        if (m > 0 && n > 0 && l > 0 && p > 0) {
            E = 5;
        }
        // B、密码中包含任意三项都会额外加3分
        // A:数字，B:小写，C:大写，D:符号
        else {
            boolean A1 = false, B1 = false, C1 = false, D1 = false;
            if (m > 0) {
                A1 = true;
            }
            if (n > 0) {
                B1 = true;
            }
            if (l > 0) {
                C1 = true;
            }
            if (p > 0) {
                D1 = true;
            }
            if ((A1 && B1 && C1) || (A1 && B1 && D1) || (A1 && C1 && D1)
                    || (B1 && C1 && D1)) {
                E = 3;
            }// C、密码中包含两项额外加2分,A:数字,B:小写,C:大写,D:符号
            else if ((A1 && B1) || (A1 && C1) || (A1 && D1) || (B1 && C1)
                    || (B1 && D1) || (C1 && D1)) {
                E = 2;
            }
        }
        strength = A + B + C + D + E;
        return strength;
    }
    
    /**
     * Decodes a fixed-size, zero-padded buffer: the UTF-8 text is cut at the first NUL, so
     * {'a','b',0,0} becomes "ab". UTF-8 is a charset every Java platform must support, so the
     * catch does not run in practice. A null array throws.
     */
    public static String byteArray2String(byte[] temp) {
        String str = "";
        try {
            str = new String(temp,"utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        int i = str.indexOf('\0');
        if (i != -1) {
            str = str.substring(0, i);
        }
        return str;
    }
    
    /**
     * Fills the array from index 7 down, so index 0 holds the most significant bit; 5 gives
     * [0,0,0,0,0,1,0,1]. Only 8 shifts happen, so sign extension of negative bytes never reaches
     * the output.
     */
    public static byte[] getByteArray(byte Byte) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (Byte & 1);
            Byte >>= 1;
        }
        return array;
    }
    
    /**
     * Same most-significant-first order as getByteArray, but as text; (byte) 0x81 gives
     * "10000001". The & 0x1 keeps each term at 0 or 1 even for negative bytes.
     */
    public static String byteToBit(byte b) {
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }
    
}
