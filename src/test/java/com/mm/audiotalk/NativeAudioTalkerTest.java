/*
 * Takes a native audio talker through create, start and stop (each of which returns 0) and
 * destroy, and then checks that starting it on the old handle returns -1.
 */
package com.mm.audiotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeAudioTalkerTest {

    @Test
    public void talkerStartsAndStops() {
        long talker = NativeAudioTalker.createAudioTalker("admin");
        // The test treats a zero handle as a failed create.
        assertTrue(talker != 0);
        assertEquals(0, NativeAudioTalker.startTalk(talker));
        assertEquals(0, NativeAudioTalker.stopTalk(talker));
        NativeAudioTalker.destroyAudioTalker(talker);
        assertEquals(-1, NativeAudioTalker.startTalk(talker));
    }
}
