package com.zxing.captureview;

public final class R {
    public static final class id {
        public static final int decode = 0x7f0d0004;
        public static final int decode_failed = 0x7f0d0005;
        public static final int decode_succeeded = 0x7f0d0006;
        public static final int launch_product_query = 0x7f0d000b;
        public static final int preview_view = 0x7f0d0176;
        public static final int quit = 0x7f0d0010;
        public static final int restart_preview = 0x7f0d0011;
        public static final int return_scan_result = 0x7f0d0012;
        public static final int viewfinder_view = 0x7f0d0177;
    }

    public static final class layout {
        public static final int capture = 0x7f03003f;
    }

    public static final class raw {
        public static final int beep = 0x7f060001;
    }

    public static final class color {
        public static final int possible_result_points = 0x7f0c00ba;
        public static final int result_view = 0x7f0c00cb;
        public static final int viewfinder_laser = 0x7f0c0111;
        public static final int viewfinder_mask = 0x7f0c0112;
        public static final int contents_text = 0x7f0c007e;
        public static final int encode_view = 0x7f0c008d;
        public static final int result_minor_text = 0x7f0c00c8;
        public static final int result_points = 0x7f0c00c9;
        public static final int result_text = 0x7f0c00ca;
        public static final int status_text = 0x7f0c00f6;
        public static final int transparent = 0x7f0c010b;
    }
}
