package com.mm.android.direct.door;

import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;

/**
 * Posted when another phone answered a door call; the message is the uid of the calling door
 * station. It is a MessageEvent, the type the door preview subscribes to.
 */
public class DoorHandUpMessageEvent extends MessageEvent {

    public DoorHandUpMessageEvent(String uid) {
        super(uid);
    }
}
