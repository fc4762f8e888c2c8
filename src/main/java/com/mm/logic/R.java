package com.mm.logic;

/**
 *  资源管理类
 */
public final class R {

    public static final class drawable {
        public static final int ic_launcher=0x7f020275;
    }

    public static final class raw {
        public static final int test_encrypt=0x7f060007;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f0a00b5;

        public static final int AppTheme=0x7f0a00b6;
    }
}
