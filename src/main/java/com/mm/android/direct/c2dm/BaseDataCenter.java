/*
 * Turns a raw push text into a stored message and a notification. handleMessage asks the subclass
 * to parse the text, and for messages tied to a known device it runs the hand-up check, then
 * trimming, packaging and notification, in that order. Subclasses share the current message
 * through msgHolder and report to a single registered listener.
 */
package com.mm.android.direct.c2dm;

import android.content.Context;
import android.util.Log;

import com.mm.android.direct.door.DoorHandUpMessageEvent;
import com.mm.android.direct.gdmssphone.MyApplication;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseDataCenter implements IDataCenter {
    protected C2DMReciveListenter mListener = null;
    protected String pushMsg;
    /**
     * Replaced on every parsePushMsg; the steps after it read the current message from here, so
     * they only ever see the latest one.
     */
    protected PushMsgHolder msgHolder = new PushMsgHolder();

    public void setReciveListener(C2DMReciveListenter listener) {
        mListener = listener;
    }

    /** Clears the listener only if it is still the given one. */
    public void removeReciveListener(C2DMReciveListenter listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }
    
    @Override
    public void handleMessage(Context context, String msg) {
        pushMsg = msg;
        Log.d("C2DM", msg);
        msgHolder = parsePushMsg(msg);
        // A message that does not belong stops here; nothing beyond what parsing did is stored or
        // shown.
        if (msgHolder.mIsBelong) {
            if(!onSendHandUp(context)){
                checkMsgNum(context);
                String packageMsg = packageAndsavePushMsg(context);
                showNotification(context, packageMsg);
            }
        }
    }

    protected abstract void checkMsgNum(Context context);

    protected abstract String packageAndsavePushMsg(Context context);

    protected abstract void showNotification(Context context, String packageMsg);

    protected abstract PushMsgHolder parsePushMsg(String msg);
    
    /**
     * Returns true only for "IgnoreInvite", which posts a DoorHandUpMessageEvent and skips the
     * notification. A call ("CallNoAnswered", "NoAnswerCall") only updates the per-UID maps and
     * still goes on to notify.
     */
    private boolean onSendHandUp(Context context){
        Log.i("nxw_type",msgHolder.mStrAlarmType);
        // Both call types mark the UID as not really answered and as a call in the
        // application-wide maps.
        if (msgHolder.mStrAlarmType.equals("CallNoAnswered") || msgHolder.mStrAlarmType.equals("NoAnswerCall")){
            MyApplication.getInstance().getRealAnsweredVTO().put(msgHolder.mStrUID,false);
            MyApplication.getInstance().getCallOrIgnore().put(msgHolder.mStrUID,true);
        }
        if(msgHolder.mStrAlarmType.equals("IgnoreInvite")){
            //门禁
            MyApplication.getInstance().getCallOrIgnore().put(msgHolder.mStrUID,false);
            EventBus.getDefault().post(new DoorHandUpMessageEvent(msgHolder.mStrUID));
            return true;
        }
        return false;
    }
}
