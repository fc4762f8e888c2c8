/*
 * Turns numeric and text error codes from device, binding, talk and email-reset operations into
 * localized messages, looked up through a Context's string resources. Each method compares its
 * code with a fixed set of cases, picks one resource id, and falls back to a default message when
 * nothing matches. It then resolves that id with Context.getString. The app's own codes sit just
 * above BASE_CUSTOM_ERROR, so they are positive and cannot collide with the large negative codes
 * that getError handles.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;

public class ErrorHelper
{
    /**
     * Base for the app-defined codes; each constant below is this value plus a small offset, so
     * GET_CONFIG_ERROR is 20003.
     */
    public static final int BASE_CUSTOM_ERROR = 20000;

    public static final int UNKNOW_ERROR = BASE_CUSTOM_ERROR + 1;

    /**
     * Offset 2 is not defined, so code 20002 reaches the default branch of getError and shows the
     * connection-failed text.
     */
    public static final int GET_CONFIG_ERROR = BASE_CUSTOM_ERROR + 3;

    public static final int SET_CONFIG_ERROR = BASE_CUSTOM_ERROR + 4;
    
    public static final int NO_ALARMOUT_CHANNEL = BASE_CUSTOM_ERROR + 5;

    /**
     * Returns "" for a null context and a resource string in every other case. The value -1 marks
     * "no case matched" and is never passed to getString.
     */
    public static String getError(int error, Context context)
    {
        if (null == context)
        {
            return "";
        }
        int strId = -1;

        switch (error)
        {
            // The negative codes must match exactly; several different codes share one message,
            // and three of them map to the no-permission text.
            case -2147483624:
                strId = R.string.pb_no_record;
                break;
            case -2147483623:
                strId = R.string.common_msg_no_permission;
                break;
            case -2147483569:
                strId = R.string.common_msg_dev_not_supported;
                break;
            case -2147483562:
                strId = R.string.common_msg_pwd_modify_exceed_times;
                break;
            // These two codes fall through to the same login-error message, which is also used by
            // the next case.
            case -2147483548:
            case -2147483531:
                strId = R.string.common_msg_pwd_modify_login_error;
                break;
            case -2147483547:
                strId = R.string.common_msg_pwd_modify_login_error;
                break;
            case -2147483546:
                strId = R.string.login_timeout;
                break;
            case -2147483545:
                strId = R.string.login_user_logined;
                break;
            case -2147483544:
                strId = R.string.login_user_locked;
                break;
            case -2147483543:
                strId = R.string.login_user_in_black_list;
                break;
            case -2147483542:
                strId = R.string.login_system_busy;
                break;
            case -2147483541:
                strId = R.string.login_timeout;
                break;
            case -2147483540:
                strId = R.string.common_connect_failed;
                break;
            case -2147483538:
                strId = R.string.login_out_of_max_con;
                break;
            case -2147483499:
                strId = R.string.common_msg_pwd_modify_not_allowed;
                break;
            case -2147483498:
                strId = R.string.common_msg_pwd_modify_pwd_error;
                break;
            case -2147483497:
                strId = R.string.common_msg_pwd_modify_dif_pwd;
                break;
            case -2147483269:
                strId = R.string.common_msg_no_permission;
                break;
            case -2147483136:
                strId = R.string.common_msg_no_permission;
                break;
            case -2147483135:
                strId = R.string.common_msg_pwd_modify_low_safe;
                break;
            case ErrorHelper.UNKNOW_ERROR:
                strId = R.string.common_msg_unknow_error;
                break;
            case ErrorHelper.GET_CONFIG_ERROR:
                strId = R.string.common_msg_get_cfg_failed;
                break;
            case ErrorHelper.SET_CONFIG_ERROR:
                strId = R.string.common_msg_save_cfg_failed;
                break;
            case ErrorHelper.NO_ALARMOUT_CHANNEL:
                strId = R.string.remote_no_alarm_out;
                break;
            // An unknown code is logged twice, once raw and once masked to its low 16 bits. For
            // example, 20002 logs "20002" both times, while a negative code's masked form loses
            // its high bits.
            default:
                strId = -1;
                LogHelper.d("errorcode", "" + error, null);
                LogHelper.d("errorcode", "" + (error & 0xFFFF), null);
                break;
        }
        // Any unmatched code, 20002 included, produces the connection-failed message, not the
        // unknown-error one.
        return strId == -1 ? context.getString(R.string.common_connect_failed) : context.getString(strId);

    }

    /**
     * Codes 1 to 3 pick a specific message; any other code, including 0 and negative values, keeps
     * the unknown-error default set before the switch.
     */
    public static String getInstaonDeleteError(int erro, Context context)
    {
        if (null == context)
        {
            return "";
        }
        int error = R.string.common_msg_unknow_error;
        switch (erro)
        {
            case 1:
                error = R.string.empty_username;
                break;
            case 2:
                error = R.string.empty_sn;
                break;
            case 3:
				error = R.string.delete_failed;     //删除失败
				break;
			default:
				break;
        }
        return context.getString(error);
    }

    /**
     * Same shape as the delete lookup but with five known codes. Codes 1 and 2 share their
     * messages with it, and anything outside 1 to 5 gives the unknown-error text.
     */
    public static String getInstaonAddError(int erro, Context context)
    {
        if (null == context)
        {
            return "";
        }
        int error = R.string.common_msg_unknow_error;
        switch (erro)
        {
            case 1:
                error = R.string.empty_username;
                break;
            case 2:
                error = R.string.empty_sn;
                break;
            case 3:
                error = R.string.device_not_exist;  //设备不存在
                break;
            case 4:
                error = R.string.device_dound;  //设备已被绑定
                break;
            case 5:
                error = R.string.add_failed;    //添加失败
                break;
            default:
                break;
        }
        return context.getString(error);
    }

    /**
     * The context must be non-null because getString is called on it directly. Codes 1 and 5, and
     * every unknown code, all give the same generic talk-failure text; only 2, 3 and 4 have their
     * own messages.
     */
    public static String getTalkError(int error, Context context)
    {
        int strId = -1;
        switch (error)
        {
            case 1:
                strId = R.string.preview_talk_failed;
                break;
            case 2:
                strId = R.string.preview_talk_not_supportd;
                break;
            case 3:
                strId = R.string.preview_talk_format_not_support;
                break;
            case 4:
                strId = R.string.talk_session_existed;
                break;
            case 5:
                strId = R.string.preview_talk_failed;
                break;
            default:
                strId = R.string.preview_talk_failed;
                break;
        }

        return context.getString(strId);

    }
    
    /**
     * The generic reset-failure text is the default. Each check calls equals on the literal, so a
     * null code matches nothing and keeps the default. The literals all differ, so at most one
     * check can match and their order has no effect. The context must be non-null.
     */
    public static String getEmailError(String error,Context context){
		int strId=-1;
    	strId=R.string.email_reset_failed;

		if("E001".equals(error)){
				strId=R.string.email_reset_appid_error;
    	}

		if("E002".equals(error)){
			strId=R.string.email_reset_code_error;
    	}

		if("E003".equals(error)){
			strId=R.string.email_reset_request_error;
    	}

		if("E101".equals(error)){
			strId=R.string.email_reset_code_length_error;
    	}

		if("E102".equals(error)){
			strId=R.string.email_reset_factory_match_error;
    	}

		if("E103".equals(error)){
			strId=R.string.email_reset_CKMS_error;
    	}

		if("E104".equals(error)){
			strId=R.string.email_reset_times_overtop;
    	}

		if("E105".equals(error)){
			strId=R.string.email_reset_code_security_error;
    	}

		if("E901".equals(error)){
			strId=R.string.email_reset_Eaddr_error;
    	}
        
		return context.getString(strId);
  }

}
