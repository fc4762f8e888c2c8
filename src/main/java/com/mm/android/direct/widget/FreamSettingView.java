/*
 * Drives three wheel pickers (resolution, frame rate, bit rate) and a confirm button for one
 * channel's main or extra video stream, all backed by EncodeManager.instance(). getEncodeInfo
 * starts a fetch, and the result arrives in onGetEncodeConfig. On success it stores the encode
 * config and capabilities and calls setData, which fills the wheels and selects the current
 * values. Wheel changes pass the chosen value to EncodeManager, the confirm button sends
 * mEncodeInfo through setEncodeConfig, and onSetEncodeConfig reports the outcome. showProgress
 * raises a progress bar and a click-absorbing overlay, which only the two config callbacks remove.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.widget.wheel.ArrayWheelAdapter;
import com.mm.android.direct.widget.wheel.WheelView;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

public class FreamSettingView implements EncodeManager.EncodeCallback {
    /**
     * Called for fetch results only when they are non-zero, and for every set result; a successful
     * fetch is handled here by refilling the wheels and is not reported.
     */
    public interface FrameSettingCallback {
        void onGetConfigResult(int errorCode);
        void onSetConfigResult(int errorCode);
    }

    /**
     * Capability resolution type strings in wheel order. The wheel shows derived width*height
     * text, but the resolution listener sends the entry from this list at the chosen index.
     */
    private List<String> mResolutionList = new ArrayList<String>();
    private WheelView wv_resolution;
    private ProgressBar progressBar;
    private ArrayWheelAdapter<String> adapter_freamRate;
    private ArrayWheelAdapter<Integer> adapter_bitRate;
    private ArrayWheelAdapter<String> adapter_resolution;
    private FrameSettingCallback mCallback;
    private WheelView wv_freamRate;
    private WheelView wv_bitRate;
    private View emptyView;
    private View view;
    private View mConFirmBtn;
    /**
     * Come from the last successful fetch. setData dereferences them, so they must be set by
     * onGetEncodeConfig with result 0 before it runs.
     */
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    /**
     * True when the constructor's streamType is 2. It selects stuMainStream and mainFormat instead
     * of stuExtraStream and extraFormat, and is passed to every update call.
     */
    private boolean mIsMain;
    private int textSize;
    private Device device;
    private int channelId;

    public void setCallback(FrameSettingCallback mCallback) {
        this.mCallback = mCallback;
    }

    public FreamSettingView(Context context, Device device, int id, int streamType, View view) {
        this.device = device;
        this.mIsMain = streamType == 2;
        this.view = view;
        // All three wheels use one sixth of the stream_view_height dimension, so 240 px gives 40
        // px text.
        this.textSize = context.getResources().getDimensionPixelOffset(R.dimen.stream_view_height) / 6;
        this.channelId = id;
        // Must come after view is assigned, because initView looks up every child from it.
        initView();
    }

    /**
     * Candidate bit rates in ascending order. getBitRateList filters them to the device range and
     * relies on this order to insert the current rate in place.
     */
    public static int[] BITRATE = {1, 4, 9, 10, 20, 32, 48, 64, 80, 96, 128, 160, 192, 224, 256,
        384, 448, 512, 640, 768, 896, 1024, 1280, 1536, 1792, 2048, 4096, 6144, 8192};


    public void initView() {
        // Registers this object to receive the fetch and set results from
        // EncodeManager.instance().
        EncodeManager.instance().setCallback(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        wv_resolution = (WheelView) view.findViewById(R.id.wheel_resolution);
        wv_resolution.setTextSize(textSize);
        wv_resolution.setCyclic(true);
        wv_resolution.setChangeListener(new WheelView.ChangeListener() {
            @Override
            public void onChanged(int now) {
                showProgress();
                // mResolutionList.get throws if the wheel index is past the list, for example
                // before any data arrives; the update is then skipped and the trace printed.
                try {
                    String imageSize = mResolutionList.get(now);
                    EncodeManager.instance().updateResolution(device, channelId, mIsMain, imageSize);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        wv_freamRate = (WheelView) view.findViewById(R.id.wheel_fream_rate);
        wv_freamRate.setTextSize(textSize);
        wv_freamRate.setCyclic(true);
        wv_freamRate.setChangeListener(new WheelView.ChangeListener() {
            @Override
            public void onChanged(int now) {
                showProgress();
                // Wheel entry i shows frame rate i+1 because the list starts at 1, so the index is
                // shifted before sending: index 24 sends 25.
                now++;
                EncodeManager.instance().updateFrameRate(device, channelId , mIsMain, now);
            }
        });
        wv_bitRate = (WheelView) view.findViewById(R.id.wheel_bit_rate);
        wv_bitRate.setTextSize(textSize);
        wv_bitRate.setCyclic(true);
        wv_bitRate.setChangeListener(new WheelView.ChangeListener() {
            @Override
            public void onChanged(int now) {
                // bitRateList stays null until setData has run. After that, the wheel index maps
                // straight to the bit rate at that position.
                if(bitRateList != null && bitRateList.size() > 0) {
                    int bitRate = bitRateList.get(now);
                    EncodeManager.instance().updateBitRate(mIsMain, bitRate);

                }
            }
        });
        emptyView = view.findViewById(R.id.empty_view);
        mConFirmBtn = view.findViewById(R.id.conform);
        mConFirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // Sends the config object stored by the last successful fetch; it is null if no
                // fetch has succeeded yet.
                EncodeManager.instance().setEncodeConfig(device, channelId, mEncodeInfo);
            }
        });
    }

    /**
     * Starts the fetch whose result comes back through onGetEncodeConfig, which initView
     * registered.
     */
    public void getEncodeInfo(){
        showProgress();
        EncodeManager.instance().getEncodeConfig(device, channelId);
    }

    private List<Integer> bitRateList;

    /**
     * Only the first entry of the stream array and the first entry of the capability format array
     * are used.
     */
    public void setData(int videoStandard) {
        CFG_VIDEOENC_OPT videoOpt = null;
        EncodeCapOption ecOption = null;
        if(mIsMain){
            videoOpt = mEncodeInfo.stuMainStream[0];
            ecOption = mEncodeCapabilities.mainFormat[0];
        }else {
            videoOpt = mEncodeInfo.stuExtraStream[0];
            ecOption = mEncodeCapabilities.extraFormat[0];
        }
        int index = 0;
        // Cleared before refilling so that a repeated fetch does not append the resolutions a
        // second time.
        mResolutionList.clear();
        List<String> list_resolution = new ArrayList<String>();
        mResolutionList.addAll(ecOption.VideoResolutionTypes);

        int videoW = videoOpt.stuVideoFormat.nWidth;
        int videoH = videoOpt.stuVideoFormat.nHeight;
        // Turns the current width and height into the same string form as the capability types so
        // they can be compared. With no match, index stays 0 and the first resolution is selected.
        String imageSize =  ResolutionTransform.getImageSizeStr(videoW, videoH);

        for(int i = 0; i < mResolutionList.size(); i++){
            String resolutionType = mResolutionList.get(i);
            // The pixel size is derived under the given video standard only for display text; the
            // type string itself is what gets sent on change.
            int[] width_height = ResolutionTransform.GetWidthHeight(resolutionType, videoStandard);
            int dwVideoWidth = width_height[0];
            int dwVideoHeight = width_height[1];
            list_resolution.add(dwVideoWidth+"*"+dwVideoHeight);
            if (imageSize.equals(resolutionType)) {
                index = i;
            }
        }

        adapter_resolution = new ArrayWheelAdapter<String>(list_resolution);
        wv_resolution.setAdapter(adapter_resolution);

        // When the device reports no resolutions, selection is skipped and the wheel keeps an
        // empty adapter.
        if(ecOption.VideoResolutionTypes.size() > 0){
            wv_resolution.setCurrentItem(index);
        }

        {
            //支持帧率范围
            index = 0;
            List<String> list = new ArrayList<String>();
            // The frame-rate list runs from "1" to FPSMax; an FPSMax of 0 or less gives an empty
            // wheel.
            int maxFPS = ecOption.FPSMax;
            for (int i = 1; i <= maxFPS; i++) {
                list.add(String.valueOf(i));
            }
            adapter_freamRate = new ArrayWheelAdapter<String>(list);
            wv_freamRate.setAdapter(adapter_freamRate);
            //帧率
            int nFramePerSec = (int) videoOpt.stuVideoFormat.nFrameRate;
            // Clamps the current rate into 1..maxFPS and turns it into an index. nFrameRate 60
            // with FPSMax 30 gives index 29, and nFrameRate 0 gives index 0.
            if (nFramePerSec > maxFPS) {
                nFramePerSec = maxFPS;
            }

            if (nFramePerSec - 1 < 0) {
                index = 0;
            } else {
                index = nFramePerSec - 1;
            }
            wv_freamRate.setCurrentItem(index);
        }
        //码率
        {
            index = 0;
            int bitRate = videoOpt.stuVideoFormat.nBitRate;
            int mMinBitRate = ecOption.BitRateMin;
            int mMaxBitRate = ecOption.BitRateMax;
            // getBitRateList always places the current rate in the list, so the search below finds
            // it.
            bitRateList = getBitRateList(mMinBitRate, mMaxBitRate, bitRate);
            adapter_bitRate = new ArrayWheelAdapter<Integer>(bitRateList);
            wv_bitRate.setAdapter(adapter_bitRate);

            // The first match wins. Duplicates occur only in the empty-range fallback, for example
            // when the current rate equals the minimum.
            for(int i = 0; i < bitRateList.size(); i++) {
                if (bitRate == bitRateList.get(i)) {
                    index = i;
                    break;
                }
            }

            if(bitRateList.size() > 0){
                wv_bitRate.setCurrentItem(index);
            }
        }
    }

    /**
     * Empty handler that showProgress sets on emptyView. Having a click listener makes the overlay
     * clickable, so taps on it are consumed instead of reaching the wheels and button beneath.
     */
    private  View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /**
     * bringToFront puts the overlay above its siblings so it covers the pickers while a request is
     * pending. It requires initView to have run.
     */
    public void showProgress(){
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.bringToFront();
            emptyView.setOnClickListener(onClickListener);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgress(){
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the wheel entries from the BITRATE values inside [minBitrate, maxBitrate], plus
     * nowBitrate placed in ascending order. For min 100, max 600 and now 300, the values 128..512
     * qualify and 300 goes between 256 and 384.
     */
    private List<Integer> getBitRateList(int minBitrate, int maxBitrate, int nowBitrate){
        List<Integer> bitRatrList = new ArrayList<Integer>();
        for(int i = 0; i < BITRATE.length; i++){
            if(BITRATE[i] >= minBitrate && BITRATE[i] <= maxBitrate){
                bitRatrList.add(BITRATE[i]);
            }
        }

        // If no preset falls in range, the list is just min, now, max in that order, even when now
        // lies outside the range or equals an end.
        if(bitRatrList.size() == 0){ //没有可用的，只有手动添加
            bitRatrList.add(minBitrate);
            bitRatrList.add(nowBitrate);
            bitRatrList.add(maxBitrate);
            return bitRatrList;
        }

        // A current rate below or above the presets is kept at that end. A rate equal to an
        // existing entry is not added again, because the loop below compares strictly.
        if(nowBitrate < bitRatrList.get(0)){
            bitRatrList.add(0, nowBitrate);
        }else if(nowBitrate > bitRatrList.get(bitRatrList.size()-1)){
            bitRatrList.add(nowBitrate);
        }else { //bitRateList里面找
            for(int i = 0; i < bitRatrList.size()-1; i++){
                if(bitRatrList.get(i) < nowBitrate && bitRatrList.get(i+1) > nowBitrate){
                    bitRatrList.add(i+1, nowBitrate);
                    return bitRatrList;
                }
            }
        }
        return bitRatrList;
    }



    @Override
    public void onGetEncodeConfig(int resultCode, CFG_ENCODE_INFO encodeInfo,
                                  EncodeCapabilities ec, VideoStandar videoStandard) {
        // Progress is hidden for both outcomes. Errors go to the external callback, while success
        // refreshes the wheels from the new data.
        dismissProgress();
        if(resultCode != 0){
            if(mCallback != null){
                mCallback.onGetConfigResult(resultCode);
            }
        }else {
            this.mEncodeInfo = encodeInfo;
            this.mEncodeCapabilities = ec;
            setData(videoStandard.videoStandar);
        }
    }

    @Override
    public void onGetEncodeConfigEX(int resultCode, CFG_ENCODE_INFO cfg_encode_info,
                                    EncodeCapabilities encodeCap, VideoStandar videoStandar, ArrayList<String> list) {

    }

    @Override
    public void onSetEncodeConfig(int result) {
        // Every set result, success or failure, is forwarded unchanged.
        dismissProgress();
        if(mCallback != null){
            mCallback.onSetConfigResult(result);
        }
    }

    @Override
    public void onSetEncodeConfigEX(int result) {

    }
}
