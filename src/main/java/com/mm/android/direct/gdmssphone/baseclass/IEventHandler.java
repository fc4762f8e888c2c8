package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Bundle;

/**
 * A host activity that passes a message to the fragment shown in one of its containers.
 */
public interface IEventHandler {
    void handlerFragmentEvent(int msgId, Bundle args, int fragmentId);
}
