package com.mm.android.direct.gdmssphone.baseclass;

/**
 * An EventBus event carrying one text; the base screens subscribe to it.
 */
public class MessageEvent {
    private String mMessage;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getmMessage() {
        return mMessage;
    }
}
