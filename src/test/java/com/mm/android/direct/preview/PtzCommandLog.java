/*
 * Shadows the device SDK's two PTZ control calls. Each call is passed to the unshadowed static
 * method through the Sdk reflector. note then adds one line describing the call to the shared sent
 * list and hands back the device's answer unchanged. Tests read sent to see which commands reached
 * the SDK, and reset empties it between tests.
 */
package com.mm.android.direct.preview;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.company.NetSDK.INetSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notes each PTZ command the app hands the device SDK stand-in, which takes it and keeps nothing,
 * and whether the device took it.
 */
@Implements(INetSDK.class)
public class PtzCommandLog {
    /**
     * Synchronized so that lines added from any thread are not lost; lines stay in call order.
     */
    static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static boolean SDKPTZControlEx(long login, int channel, int command, byte p1, byte p2, int p3,
                                             boolean stop) {
        // The Ex variant differs only in taking an int third parameter, which is not logged.
        return note(reflector(Sdk.class).SDKPTZControlEx(login, channel, command, p1, p2, p3, stop), channel, command, p2, stop);
    }

    @Implementation
    protected static boolean SDKPTZControl(long login, int channel, int command, byte p1, byte p2, byte p3,
                                           boolean stop) {
        return note(reflector(Sdk.class).SDKPTZControl(login, channel, command, p1, p2, p3, stop), channel, command, p2, stop);
    }

    /**
     * Only p2 is logged, as the step. For example, channel 1, command 4, p2 3 and stop false,
     * refused by the device, give "channel 1 command 4 step 3 start refused".
     */
    private static boolean note(boolean taken, int channel, int command, byte step, boolean stop) {
        sent.add("channel " + channel + " command " + command + " step " + step + (stop ? " stop" : " start")
                + (taken ? "" : " refused"));
        return taken;
    }

    /**
     * Robolectric calls this between tests, so no test sees another's lines.
     */
    @Resetter
    public static void reset() {
        sent.clear();
    }

    @ForType(INetSDK.class)
    interface Sdk {
        @Static
        @Direct
        boolean SDKPTZControlEx(long login, int channel, int command, byte p1, byte p2, int p3, boolean stop);

        @Static
        @Direct
        boolean SDKPTZControl(long login, int channel, int command, byte p1, byte p2, byte p3, boolean stop);
    }
}
