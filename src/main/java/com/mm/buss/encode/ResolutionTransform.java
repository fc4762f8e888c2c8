package com.mm.buss.encode;

/**
 * Converts between resolution names ("D1", "720P", ...) and their width and height. Some names
 * differ by video standard: the height is given for PAL (0) and for NTSC (1).
 */
public class ResolutionTransform {

    /** name, width, PAL height, NTSC height */
    private static final Object[][] SIZES = {
            {"QCIF", 176, 144, 120},
            {"CIF", 352, 288, 240},
            {"HD1", 352, 576, 480},
            {"D1", 704, 576, 480},
            {"960H", 960, 576, 480},
            {"QVGA", 320, 240, 240},
            {"VGA", 640, 480, 480},
            {"720P", 1280, 720, 720},
            {"1.3M", 1280, 960, 960},
            {"1080P", 1920, 1080, 1080},
            {"3M", 2048, 1536, 1536},
            {"4M", 2688, 1520, 1520},
            {"5M", 2592, 1944, 1944},
            {"8M", 3840, 2160, 2160},
    };

    /**
     * Width and height of a resolution name under the given standard; {0, 0} for an unknown name.
     */
    public static int[] GetWidthHeight(String type, int videoStandard) {
        for (Object[] size : SIZES) {
            if (size[0].equals(type)) {
                return new int[]{(Integer) size[1], (Integer) (videoStandard == 1 ? size[3] : size[2])};
            }
        }
        return new int[]{0, 0};
    }

    /**
     * The resolution name of a width and height under either standard, or "W*H" when none
     * matches.
     */
    public static String getImageSizeStr(int width, int height) {
        for (Object[] size : SIZES) {
            if ((Integer) size[1] == width && ((Integer) size[2] == height || (Integer) size[3] == height)) {
                return (String) size[0];
            }
        }
        return width + "*" + height;
    }
}
