/*
 * Tests EncodeConfigModule the way the stream screen uses it, with this class as its callback.
 * getEncodeConfigEX returns the config, caps, video standard and channel names in one callback,
 * and this class keeps each in a field. getEncodeCaps checks the edited config against the caps,
 * and setEncodeConfigEX saves it together with a channel name. Every callback appends its result
 * to one list, so "[0, 0, 0, 0]" shows four successful calls in order.
 */
package com.mm.buss.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.buss.commonconfig.StandInDevice;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncodeConfigModuleTest implements EncodeConfigModule.EncodeCallback {
    private final List<Integer> mResults = new ArrayList<Integer>();
    /**
     * Replaced by each get callback; between calls it is edited in place and handed back to the
     * module.
     */
    private CFG_ENCODE_INFO mInfo;
    private EncodeCapabilities mCaps;
    private VideoStandar mStandard;
    private List<String> mNames;

    @Before
    public void setUp() {
        StandInDevice.setUp();
        EncodeConfigModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    /**
     * As the stream screen does: read with caps and channel names, pick 720P at 30 fps, have it
     * checked against the caps, save it with a new channel name, read again.
     */
    @Test
    public void encodeConfigIsReadWithCapsAndSavedWithAChannelName() {
        Device device = StandInDevice.create();
        EncodeConfigModule.instance().getEncodeConfigEX(device, 0);
        StandInDevice.deliver();
        assertEquals(4, mNames.size());
        assertEquals("Channel 01", mNames.get(0));
        assertTrue(mCaps.mainFormat[0].VideoResolutionTypes.contains("720P"));
        assertEquals(25, mCaps.mainFormat[0].FPSMax);

        CFG_VIDEO_FORMAT format = mInfo.stuMainStream[0].stuVideoFormat;
        // Turns "720P" into a width and height for the current video standard; the values saved
        // later are 1280 and 720.
        int[] size = ResolutionTransform.GetWidthHeight("720P", mStandard.videoStandar);
        format.nWidth = size[0];
        format.nHeight = size[1];
        // 30 fps is above the FPSMax of 25 asserted above, so the caps check has something to
        // correct.
        format.nFrameRate = 30;
        EncodeConfigModule.instance().getEncodeCaps(device, 0, mInfo);
        StandInDevice.deliver();
        // past the PAL top of 25 fps: the caps check brings it back
        assertEquals(25, (int) mInfo.stuMainStream[0].stuVideoFormat.nFrameRate);

        // "Gate" replaces the first channel name, so the next read returns it in place of "Channel
        // 01".
        EncodeConfigModule.instance().setEncodeConfigEX(device, 0, mInfo, "Gate");
        StandInDevice.deliver();
        EncodeConfigModule.instance().getEncodeConfigEX(device, 0);
        StandInDevice.deliver();
        assertEquals("[0, 0, 0, 0]", mResults.toString());
        assertEquals("Gate", mNames.get(0));
        CFG_VIDEO_FORMAT saved = mInfo.stuMainStream[0].stuVideoFormat;
        // The width and height survive the save, and the rate is the 25 left by the caps check,
        // not the 30 that was picked.
        assertArrayEquals(new int[]{1280, 720, 25}, new int[]{saved.nWidth, saved.nHeight, (int) saved.nFrameRate});
        // Mapping 1280x720 back gives the same name, "720P".
        assertEquals("720P", ResolutionTransform.getImageSizeStr(saved.nWidth, saved.nHeight));
    }

    /**
     * Keeps only the config; caps, standard and names stay as the last EX read left them.
     */
    @Override
    public void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps,
            VideoStandar standard) {
        mResults.add(result);
        mInfo = info;
    }

    @Override
    public void onSetEncodeConfigResult(int result) {
        mResults.add(result);
    }

    @Override
    public void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps,
            VideoStandar standard, ArrayList<String> names) {
        mResults.add(result);
        mInfo = info;
        mCaps = caps;
        mStandard = standard;
        mNames = names;
    }

    @Override
    public void onSetEncodeConfigEXResult(int result) {
        mResults.add(result);
    }
}
