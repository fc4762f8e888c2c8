/*
 * Sits between screens and EncodeConfigModule for a channel's encode settings. It registers itself
 * as the module's callback, keeps two clones of the last fetched CFG_ENCODE_INFO, and forwards
 * each result to the single EncodeCallback set by a screen. mEncodeInfo is the copy given to the
 * screen. mTempEncodeInfo is a working copy: compression, resolution and frame-rate changes go
 * only there before capabilities are queried for it again. Bit rate, quality, rate control and the
 * enable flags go into both copies. The update methods need a successful get to have filled both
 * copies first.
 */
package com.mm.android.direct.remoteconfig.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.buss.encode.EncodeConfigModule;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class EncodeManager implements EncodeConfigModule.EncodeCallback {

    private static EncodeManager mManager = null;

    private EncodeCallback mCallback;

    private CFG_ENCODE_INFO mEncodeInfo;
    private CFG_ENCODE_INFO mTempEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private VideoStandar mVideoStandard;

    /**
     * Registers the new instance with the module as soon as it is built.
     */
    private EncodeManager() {
        EncodeConfigModule.instance().setCallback(this);
    }

    public synchronized static EncodeManager instance() {
        if (mManager == null) {
            mManager = new EncodeManager();
        }
        return mManager;
    }

    /**
     * Clears mManager, so the next instance() call builds a new manager, and its constructor
     * registers again with the module.
     */
    public void unInit() {
        mEncodeInfo = null;
        mTempEncodeInfo = null;
        mEncodeCapabilities = null;
        mVideoStandard = null;
        mCallback = null;
        mManager = null;
    }

    public void setCallback(EncodeCallback callback) {
        this.mCallback = callback;
    }

    public CFG_ENCODE_INFO getEncodeInfo() {
        return mEncodeInfo;
    }

    public EncodeCapabilities getEncodeCapabilities() {
        return mEncodeCapabilities;
    }

    public void getEncodeConfig(Device device, int channel) {
        EncodeConfigModule.instance().getEncodeConfig(device, channel);
    }

    public void getEncodeConfigEx(Device device, int channel){
        EncodeConfigModule.instance().getEncodeConfigEX(device, channel);
    }

    /**
     * The stream type moves to the last argument when passed to the module.
     */
    public void setEncodeConfigEX(Device device, int channel, String type, CFG_ENCODE_INFO mEncodeInfo){
        EncodeConfigModule.instance().setEncodeConfigEX(device, channel, mEncodeInfo, type);
    }

    public void setEncodeConfig(Device device, int channel, CFG_ENCODE_INFO mEncodeInfo) {
        EncodeConfigModule.instance().setEncodeConfig(device, channel, mEncodeInfo);
    }

    /**
     * The value is matched first against compression names, and a match at index i sets
     * emCompression to i. It is then matched against profile names. A profile match forces
     * compression 7, sets abProfile and stores i+1, so the first profile becomes 1. If the value
     * matches neither list, the format is unchanged but capabilities are still queried.
     */
    public void updateEncodeType(Device device, int channel, boolean isMain, String value) {
        CFG_VIDEO_FORMAT streamType = getVideoFormatByStreamType(isMain, mTempEncodeInfo);

        for (int i = 0; i < LocalConfigCapUtil.ECNAME.length; i++) {
            if (LocalConfigCapUtil.ECNAME[i].equals(value)) {
                streamType.emCompression =  i;
                break;
            }
        }

        for (int i =0; i< LocalConfigCapUtil.MODEPROFILE.length; i++) {
            if (LocalConfigCapUtil.MODEPROFILE[i].equals(value)){
                streamType.emCompression = 7;
                streamType.abProfile = true;
                streamType.emProfile = i+1;
                break;
            }
        }
        // Only the working copy has changed; mEncodeInfo is left as it was here.
        EncodeConfigModule.instance().getEncodeCaps(device, channel, mTempEncodeInfo);
    }

    public void updateResolution(Device device, int channel, boolean isMain, String value) {
        CFG_VIDEO_FORMAT streamType = getVideoFormatByStreamType(isMain, mTempEncodeInfo);

        // The resolution text is converted using the video standard from the last successful get,
        // and the result gives the width at index 0 and the height at index 1.
        int[] result = ResolutionTransform.GetWidthHeight(value, mVideoStandard.videoStandar);
        streamType.nWidth = result[0];
        streamType.nHeight = result[1];


        EncodeConfigModule.instance().getEncodeCaps(device, channel, mTempEncodeInfo);
    }

    public void updateFrameRate(Device device, int channel, boolean isMain, int value) {
        CFG_VIDEO_FORMAT streamType = getVideoFormatByStreamType(isMain, mTempEncodeInfo);
        streamType.nFrameRate = value;
        EncodeConfigModule.instance().getEncodeCaps(device, channel, mTempEncodeInfo);
    }

    /**
     * Both copies are changed so they stay in step, and no capability query follows.
     */
    public void updateBitRate(boolean isMain, int value) {
        CFG_VIDEO_FORMAT streamTypeN = getVideoFormatByStreamType(isMain, mEncodeInfo);
        CFG_VIDEO_FORMAT streamTypeT = getVideoFormatByStreamType(isMain, mTempEncodeInfo);
        streamTypeN.nBitRate = value;
        streamTypeT.nBitRate = value;
    }

    public void updateVideoEnable(boolean isMain, boolean value) {
        CFG_VIDEOENC_OPT streamTypeN = getVideoEncOptionByStreamType(isMain, mEncodeInfo);
        CFG_VIDEOENC_OPT streamTypeT = getVideoEncOptionByStreamType(isMain, mTempEncodeInfo);
        streamTypeN.bVideoEnable = value;
        streamTypeT.bVideoEnable = value;

        // Turning video off also turns audio off for that stream, while turning video on leaves
        // audio unchanged.
        if (!value) {
            streamTypeN.bAudioEnable = value;
            streamTypeT.bAudioEnable = value;
        }
    }

    public void updateAudioEnable(boolean isMain, boolean value){
        CFG_VIDEOENC_OPT streamTypeN = getVideoEncOptionByStreamType(isMain, mEncodeInfo);
        CFG_VIDEOENC_OPT streamTypeT = getVideoEncOptionByStreamType(isMain, mTempEncodeInfo);
        streamTypeN.bAudioEnable = value;
        streamTypeT.bAudioEnable = value;
    }

    /**
     * Unlike the other setters, this one writes entries 0, 1 and 2 of the main or extra stream
     * array in both copies, so each array needs at least three entries.
     */
    public void updateAudiosEnable(boolean isMain, boolean value) {
        if (isMain){

            mEncodeInfo.stuMainStream[0].bAudioEnable = value;
            mEncodeInfo.stuMainStream[1].bAudioEnable = value;
            mEncodeInfo.stuMainStream[2].bAudioEnable = value;

            mTempEncodeInfo.stuMainStream[0].bAudioEnable = value;
            mTempEncodeInfo.stuMainStream[1].bAudioEnable = value;
            mTempEncodeInfo.stuMainStream[2].bAudioEnable = value;
        } else {
            mEncodeInfo.stuExtraStream[0].bAudioEnable = value;
            mEncodeInfo.stuExtraStream[1].bAudioEnable = value;
            mEncodeInfo.stuExtraStream[2].bAudioEnable = value;

            mTempEncodeInfo.stuExtraStream[0].bAudioEnable = value;
            mTempEncodeInfo.stuExtraStream[1].bAudioEnable = value;
            mTempEncodeInfo.stuExtraStream[2].bAudioEnable = value;
        }

    }

    public void updateBitRateControl(boolean isMain, int index) {
        CFG_VIDEO_FORMAT streamTypeN = getVideoFormatByStreamType(isMain, mEncodeInfo);
        CFG_VIDEO_FORMAT streamTypeT = getVideoFormatByStreamType(isMain, mTempEncodeInfo);
        streamTypeN.emBitRateControl = index;
        streamTypeT.emBitRateControl = index;
    }

    public void updateQuality(boolean isMain, int index) {
        CFG_VIDEO_FORMAT streamTypeN = getVideoFormatByStreamType(isMain, mEncodeInfo);
        CFG_VIDEO_FORMAT streamTypeT = getVideoFormatByStreamType(isMain, mTempEncodeInfo);
        // The caller's index is zero-based and the stored value is one higher, so index 0 is
        // stored as 1.
        streamTypeN.emImageQuality = index + 1;
        streamTypeT.emImageQuality = index + 1;
    }

    /**
     * These helpers always pick entry 0 of the main or extra stream array.
     */
    private CFG_VIDEO_FORMAT getVideoFormatByStreamType(boolean isMain, CFG_ENCODE_INFO info) {
        CFG_VIDEO_FORMAT streamType;
        if (isMain) {
            streamType = info.stuMainStream[0].stuVideoFormat;
        } else {
            streamType = info.stuExtraStream[0].stuVideoFormat;
        }
        return streamType;
    }

    private CFG_VIDEOENC_OPT getVideoEncOptionByStreamType(boolean isMain, CFG_ENCODE_INFO info) {
        CFG_VIDEOENC_OPT streamType;
        if (isMain) {
            streamType = info.stuMainStream[0];
        } else {
            streamType = info.stuExtraStream[0];
        }
        return streamType;
    }

    @Override
    public void onGetEncodeConfigResult(int errorCode, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar videoStandard) {
        // With no callback set, the result is dropped and the stored state is left unchanged.
        if (mCallback != null) {
            if (errorCode == 0) {
                // Two separate clones are made so that edits to the working copy do not change
                // what the screen holds.
                mEncodeInfo = CloneUtils.clone(info);
                mTempEncodeInfo = CloneUtils.clone(info);
                mEncodeCapabilities = caps;
                mVideoStandard = videoStandard;
            } else {
                // On failure, the screen gets a clone of the working copy, so edits made through
                // the update methods are passed on, while the capabilities and video standard keep
                // their earlier values.
                mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
            }

            mCallback.onGetEncodeConfig(errorCode, mEncodeInfo, mEncodeCapabilities, mVideoStandard);
        }
    }

    @Override
    public void onSetEncodeConfigEXResult(int errorCode) {
        if (mCallback != null) {
            mCallback.onSetEncodeConfigEX(errorCode);
        }
    }

    @Override
    public void onSetEncodeConfigResult(int errorCode) {
        if (mCallback != null) {
            mCallback.onSetEncodeConfig(errorCode);
        }
    }

    @Override
    public void onGetEncodeConfigEXResult(int errorCode, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar videoStandar, ArrayList<String> names) {
        if (mCallback != null) {
            if (errorCode == 0) {
                mEncodeInfo = CloneUtils.clone(info);
                mTempEncodeInfo = CloneUtils.clone(info);
                mEncodeCapabilities = caps;
                mVideoStandard = videoStandar;
            } else {
                mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
            }
            mCallback.onGetEncodeConfigEX(errorCode, mEncodeInfo, mEncodeCapabilities, mVideoStandard, names);
        }
    }


    /**
     * Implemented by a screen and set through setCallback; each method receives the error code,
     * and the get results also receive the manager's current copy and capabilities.
     */
    public interface EncodeCallback {
        void onGetEncodeConfig(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar videoStandar);

        void onSetEncodeConfig(int result);

        void onGetEncodeConfigEX(int result ,CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar videoStandar, ArrayList<String> names);

        void onSetEncodeConfigEX(int result);
    }

}
