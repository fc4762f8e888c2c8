/*
 * Tests the get and set of a channel's video colour through ColorModule, with this class recording
 * each callback result in order. One test reads channel 1, sets the brightness to 72, saves it and
 * reads it back into a fresh object. The other test uses a wrong password and expects only the
 * failed get. deliver() after each call makes the callback run before the next call.
 */
package com.mm.buss.color;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.commonconfig.StandInDevice;
import com.mm.db.Device;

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
public class ColorModuleTest implements ColorModule.ColorCallBack {
    /**
     * Strings tagged "get" or "set" with their result codes.
     */
    private final List<Object> mResults = new ArrayList<Object>();

    @Before
    public void setUp() {
        StandInDevice.setUp();
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    /** As the live view's colour panel does: read, change a value, save, and read it back. */
    @Test
    public void colourIsSetAndReadBack() {
        Device device = StandInDevice.create();
        ColorModule.instance().setCallback(this);
        AV_CFG_ChannelVideoColor color = new AV_CFG_ChannelVideoColor();
        // The get fills the object passed in, which is then edited and sent back by the set.
        ColorModule.instance().getColorConfig(device, 1, color);
        StandInDevice.deliver();
        color.stuColor[0].nBrightness = 72;
        ColorModule.instance().setColorConfig(device, 1, color);
        StandInDevice.deliver();

        // A new object is read, so the 72 can only come from the stored config.
        AV_CFG_ChannelVideoColor read = new AV_CFG_ChannelVideoColor();
        ColorModule.instance().getColorConfig(device, 1, read);
        StandInDevice.deliver();
        assertEquals(72, read.stuColor[0].nBrightness);
        assertEquals("[get 0, set 0, get 0]", mResults.toString());
    }

    @Test
    public void aLoginErrorReachesTheCallbackAndLeavesTheConfig() {
        Device device = StandInDevice.create();
        device.setPassWord("wrong");
        ColorModule.instance().setCallback(this);
        AV_CFG_ChannelVideoColor color = new AV_CFG_ChannelVideoColor();
        ColorModule.instance().getColorConfig(device, 0, color);
        // A failed login still calls onGetColorConfig, and it does so once, giving a single entry.
        StandInDevice.deliver();
        // the SDK's "wrong password" login error
        assertEquals("[get -2147483548]", mResults.toString());
    }

    @Override
    public void onGetColorConfig(int result) {
        mResults.add("get " + result);
    }

    @Override
    public void onSetColorConfig(int result) {
        mResults.add("set " + result);
    }
}
