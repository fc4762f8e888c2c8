package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;

import java.util.Arrays;

/**
 * Encode capabilities worked out on the phone from a stream's current settings: which encode
 * types and resolutions a stream offers, its top frame rate for the video standard, and the
 * bit-rate range that fits its resolution and frame rate.
 */
public class LocalConfigCapUtil {

    /** Encode type names, indexed by CFG_VIDEO_FORMAT.emCompression. */
    public static final String[] ECNAME = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG",
            "FCC-MPEG4", "H.264", "H.265", "SVAC"};

    /** H.264 profile names, indexed by CFG_VIDEO_FORMAT.emProfile - 1. */
    public static final String[] MODEPROFILE = {"H.264B", "H.264", "H.264E", "H.264H"};

    private static final String[] MAIN_TYPES = {"H.264B", "H.264", "H.264H", "H.265", "MJPEG"};
    private static final String[] EXTRA_TYPES = {"H.264B", "H.264", "H.264H", "MJPEG"};
    private static final String[] MAIN_RESOLUTIONS = {"D1", "720P", "1.3M", "1080P"};
    private static final String[] EXTRA_RESOLUTIONS = {"QCIF", "CIF", "D1"};

    private static final int BITRATE_MIN = 32;

    public static EncodeCapabilities getEncodeCaps(CFG_ENCODE_INFO info, int videoStandard) {
        EncodeCapabilities caps = new EncodeCapabilities();
        caps.mainFormat = getOptions(info.stuMainStream, true, videoStandard);
        caps.extraFormat = getOptions(info.stuExtraStream, false, videoStandard);
        return caps;
    }

    private static EncodeCapOption[] getOptions(CFG_VIDEOENC_OPT[] streams, boolean isMain, int videoStandard) {
        EncodeCapOption[] options = new EncodeCapOption[streams.length];
        for (int i = 0; i < streams.length; i++) {
            EncodeCapOption option = new EncodeCapOption();
            option.VideoCompressionTypes.addAll(Arrays.asList(isMain ? MAIN_TYPES : EXTRA_TYPES));
            option.VideoResolutionTypes.addAll(Arrays.asList(isMain ? MAIN_RESOLUTIONS : EXTRA_RESOLUTIONS));
            // PAL runs at 25 frames a second, NTSC at 30.
            option.FPSMax = videoStandard == 1 ? 30 : 25;
            option.BitRateMin = BITRATE_MIN;
            option.BitRateMax = getMaxBitRate(streams[i].stuVideoFormat, option.FPSMax);
            options[i] = option;
        }
        return options;
    }

    /**
     * About one bit per 8 pixels a frame: 1080P at 25 fps gives 6328 kbps, CIF at 25 fps 309.
     * H.265 needs half of that, MJPEG four times as much.
     */
    private static int getMaxBitRate(CFG_VIDEO_FORMAT format, int fpsMax) {
        float fps = format.nFrameRate > 0 && format.nFrameRate < fpsMax ? format.nFrameRate : fpsMax;
        long max = (long) (format.nWidth * (long) format.nHeight * fps / 8192);
        if (format.emCompression == 8) {
            max /= 2;
        } else if (format.emCompression == 5) {
            max *= 4;
        }
        return (int) Math.max(max, BITRATE_MIN * 2);
    }
}
