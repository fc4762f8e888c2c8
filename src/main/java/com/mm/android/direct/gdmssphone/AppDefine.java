/*
 * Collects the app's shared constants in one interface: stream buffer sizes and stream numbers,
 * push event type names and numbers, event and request/result codes, string keys, split-mode pane
 * counts, relative folder paths, SharedDefine names, week time-slot limits, tag strings, timeouts
 * and a four-value icon mode enum. Nothing here runs except CPU_NUMS, which is read from the Java
 * runtime when the interface is initialized. Other classes read the values by qualified name, or
 * unqualified when they implement the interface or one of its nested interfaces. Most fields are
 * compile-time constants that the Java compiler copies into each class that uses them, so changing
 * one means rebuilding those classes too.
 */
package com.mm.android.direct.gdmssphone;

/**
 * Every field of an interface is implicitly public, static and final, so the constants below that
 * lack the public modifier are just as visible to every class. Each nested interface is also
 * implicitly public and static.
 */
public interface AppDefine
{
    final static String OPEN_ONE_CHANNEL = "singleopen";

    final static String OPEN_MULTI_CHANNELS = "multiopen";

    /**
     * This is the four-letter text NULL, a real String object rather than the null reference, so a
     * null check never matches it and it has to be compared as text.
     */
    final static String STRING_NULL = "NULL";

    /**
     * 30 * 1024 is a constant expression that the compiler folds to 30720 and inlines at each use.
     */
    final static int BUFFERLEN = 30 * 1024; // 码流缓冲区大小

    final static int CHANNELBUFLEN = 1024; // 通道名长度

    final static int MAX_RESOLUTION = 2073600;

    /**
     * Preview numbering starts at 0 while the playback pair starts at 1, so the value 1 means the
     * sub stream for preview but the main stream for playback. A stream number is only meaningful
     * together with knowing which of the two it belongs to.
     */
    final static int PREVIEW_MAIN_STREAM = 0;

    final static int PREVIEW_SUB_STREAM = 1;

    final static int PLAYBACK_MAIN_STREAM = 1;

    final static int PLAYBACK_SUB_STREAM = 2;

    final static String VERSION_PLUS = "plus";

    final static String VERSION_LITE = "lite";

    // 窗口的总数
    final static int WINDOWCOUNT = 256;

    // 窗口总数
    final static int SURFACEVIEW_COUNT = 16;

    // 数据库的名字
    final static String DATA_BASE_NAME = "default";

    // 时间显示的格式
    final static String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    final static int SHOW_HOR_MAX_TIPS = 5;

    final static int SHOW_MAX_TIPS = 8;

    // 正常模式
    final static int NORMALMODE = 0;

    /**
     * Unlike the literals here, this value is computed at run time, once, when the interface is
     * first initialized. It reports the processors available at that moment and is not inlined
     * into other classes, and reading it is what triggers that initialization.
     */
    final static int CPU_NUMS = Runtime.getRuntime().availableProcessors();

    /**
     * This is a fixed 3, independent of CPU_NUMS, so it is the same on every device.
     */
    final static int POOL_SIZE = 3;

    // PUSH应用模式
    final static int PUSHMODE = 1;

    /**
     * These five take the consecutive values 100 to 104, the same numbers as the first five
     * IntentCode constants, so a value alone does not say which of the two groups it came from.
     */
    final static int PUSH_RETURN = 100;

    final static int PUSH_REQUEST_PLAYBACK = 101;

    final static int PUSH_REQUEST_PLAYBACK_IMG = 102;

    final static int PUSH_REQUEST_DISK = 103;

    final static int PUSH_REQUEST_REAPLAY = 104;

    // push消息类型
    public static final int PUSH_PLAYBACK_VIDEO = 0;

    /**
     * The int push kinds run from 0 to 3 and are a separate set from the PUSH_TYPE_ strings below,
     * which carry event names as text.
     */
    public static final int PUSH_PLAYBACK_PIC = 1;

    public static final int PUSH_PREVIEW = 2;

    public static final int PUSH_NOANSWER_CALL = 3;

    /**
     * Each PUSH_TYPE_ value is mixed-case text kept exactly as written, and several differ from
     * their constant names, for example PUSH_TYPE_AUDIO_DETECTION holds AudioAnomaly and
     * PUSH_TYPE_FEVER holds FaceOverHeating. When tracing a type, search by value as well as by
     * name.
     */
    public static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";

    public static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";

    public static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";

    public static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";

    public static final String PUSH_TYPE_VIDEO_MOTION_HUMAN = "SmartMotionHuman";

    public static final String PUSH_TYPE_VIDEO_MOTION_VEHICLE = "SmartMotionVehicle";

    public static final String PUSH_TYPE_VIDEO_ABNORMAL_DETECTION = "VideoAbnormalDetection";

    public static final String PUSH_TYPE_CROSS_LINE_DETECTION = "CrossLineDetection";

    public static final String PUSH_TYPE_CROSS_REFION_DETECTION = "CrossRegionDetection";

    public static final String PUSH_TYPE_AUDIO_DETECTION = "AudioAnomaly";

    public static final String PUSH_TYPE_LEFT_DETECTION = "LeftDetection";

    public static final String PUSH_TYPE_TAKEAWAY_DETECTION = "TakenAwayDetection";

    public static final String PUSH_TYPE_FACE_DETECTION = "FaceDetection";

    public static final String PUSH_TYPE_UNFOCUS_DETECTION = "VideoUnFocus";

    public static final String PUSH_TYPE_FACE_COMPARISION = "FaceComparision";

    public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";

    public static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";

    public static final String PUSH_TYPE_TEMPERATURE = "HeatImagingTemper";

    public static final String PUSH_TYPE_MODULELOST = "ModuleLost";
    
    public static final String PUSH_TYPE_RCEMERGENCYCALL = "RCEmergencyCall";

    public static final String PUSH_TYPE_HOT_SPOT = "HotSpotWarning";

    public static final String PUSH_TYPE_COLD_SPOT = "ColdSpotWarning";

    public static final String PUSH_TYPE_FIRE = "FireWarning";

    public static final String PUSH_TYPE_SMD = "SMD";

    public static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";

    public static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";

    public static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";

	public static final String PUSH_TYPE_FEVER = "FaceOverHeating";
	public static final String PUSH_TYPE_WIRELESSDEVLOWPOWER = "WireLessDevLowPower";
    public static final String PUSH_TYPE_SENSORABNORMAL = "SensorAbnormal";

    /**
     * 智能检测新增事件
     * 温差超标报警 场景变更 温度报警 高温报警 低温报警
     */
    public static final String PUSH_TYPE_SCENE_CHANGE = "SceneChange";

    public static final String PUSH_TYPE_LOW_TEMPERATURE = "LowTemperature";

    public static final String PUSH_TYPE_HIGH_TEMPERATURE = "HighTemperature";

    /**
     * The text BetweenRulesTemperDiffAlarm does not resemble its constant name, so look it up by
     * value when matching.
     */
    public static final String PUSH_TYPE_DIFFERENCE_IN_TEMPERATURE = "BetweenRulesTemperDiffAlarm";

    /**
     * Codes are plain ints from 0 to 44 and are not assigned in declaration order. Before adding
     * one, compare it with every existing value in this interface rather than taking the number
     * after the last line.
     */
    public interface EventId
    {
        // 打开播放通道
        public final static int EVENT_OPEN_PREVIEW_CHANNEL = 0;

        // 打开图层
        public final static int EVENT_OPEN_PREVIEW_VIEW = 1;

        // 显示toast信息
        public final static int EVENT_SHOWTOAST = 2;

        // 显示进度条信息
        public final static int EVENT_SHOWPROGRESS = 3;

        // 隐藏进度条信息
        public final static int EVENT_HIDEPROGRESS = 4;

        // 启动退出预览等待对话框
        public final static int EVENT_START_PREVIEW = 5;

        // 账号登陆事件
        public final static int EVENT_LOGIN_CLOUD_ACCOUNT = 6;

        // 删除设备事件
        public final static int EVENT_DELETE_DEVICE = 7;

        public final static int EVENT_DEVICE_CANCEL = 8;

        // push广播类型
        public final static int EVENT_PUSH_PUSHTYPE = 9;

        // 动态检测报警
        public final static int EVENT_PUSH_VIDEO_MOTION = 10;

        // 视频遮挡
        public final static int EVENT_PUSH_VIDEO_BLIND = 11;

        // 人脸检测报警
        public final static int EVENT_PUSH_FACE_DETECT = 12;

        // 本地报警
        public final static int EVENT_PUSH_ALARM_LOCAL = 13;

        // pushstorage状态
        public final static int EVENT_PUSH_STORAGE = 14;

        // 编辑报警输出名字
        public final static int EVENT_MODIFY_ALARMOUT_NAME = 14;

        // 码流管理
        public final static int EVENT_BITRATETYPE_SPINNER = 18;

        // 码流
        public final static int EVENT_BITRATE_SPINNER = 20;

        // 视频质量
        public final static int EVENT_QUALITY_SPINNER = 19;

        // 视频帧率
        public final static int EVENT_FRAMERATE_SPINNER = 17;

        // 视频编码的分辨率
        public final static int EVENT_RESOLUTION_SPINNER = 16;

        /**
         * Together with the five spinner codes above, this completes the range 15 to 20, which is
         * declared out of numeric order.
         */
        public final static int EVENT_ENCODETYPE_SPINNER = 15;

        // 未读消息个数
        public final static int EVENT_PUSH_NEW_MESSAGE_NUM = 22;

        // 推送未读消息
        public final static int EVENT_PUSH_NEW_MESSAGE = 23;

        /**
         * From 22 onward the codes rise by one per line, up to 44 at the end of the interface.
         */
        public final static int EVENT_DEVICETYPE_SPINNER = 24;

        // 预览码流转换
        public final static int EVENT_LIVE_STREAM_SPINNER = 25;

        // 回放码流转换
        public final static int EVENT_PLAYBACK_STREAM_SPINNER = 26;

        // 刷新界面设备列表
        public final static int EVENT_REFRESH_DEVICELIST = 27;

        // 测试添加设备
        public final static int EVENT_TEST_ADD_DEVICE = 28;

        // 更新设备信息
        public final static int EVENT_UPDATE_DEVICE = 29;

        public final static int EVENT_ACCOUNTTYPE_SPINNER = 30;

        public final static int EVENT_CONFIG_CHANGE = 31;

        // PTZ联动设置
        public final static int EVENT_LOCALSET_PTZ_SPINNER = 32;

        // 抓图联动设置
        public final static int EVENT_LOCALSET_CAPTURE_SPINNER = 33;

        public final static int EVENT_LOCALSET_PUSH_SPINNER = 34;

        public final static int EVENT_LOCALSET_REALTIME_SPINNER = 35;

        // 保护时间切换
        public final static int EVENT_LOCALSET_PROTECTION_SPINNER = 36;

        // 编辑硬盘名字
        public final static int EVENT_DISKTITLE_SPINNER = 37;

        // 删除设备成功
        public final static int EVENT_DELETE_DEVICE_SUCCESS = 38;

        public final static int EVENT_GUIDE_LIVE = 39;

        public final static int EVENT_GUIDE_PLAYBACK = 40;

        public final static int EVENT_REPUSH_SAVE = 41;

        public final static int EVENT_REPUSH_CANCLE = 42;

        // 隐藏报警输出
        public final static int EVENT_HIDE_ALARMOUT = 43;

        public final static int EVENT_DOWNLOAD_CUT = 44;
    }

    /**
     * Values run from 100 to 152 with no repeats inside this interface, so codes from here can
     * share one switch. Where a request and a result go together, the result is one above the
     * request, as with 104 and 105 for the disk query.
     */
    public interface IntentCode
    {
        // 跳转到修改报警输出（图层模式）
        public final static int ALARMOUT_CONFIG_REQUEST_CODE = 100;

        public final static int ALARMOUT_CONFIG_RESULT_CODE = 101;

        public final static int MDY_ALARMOUT_REQUEST_CODE = 102;

        public final static int MDY_ALARMOUT_RESULT_CODE = 103;

        public final static int QUERY_DISK_REQUEST_CODE = 104;

        public final static int QUERY_DISK_RESULT_CODE = 105;

        public final static int CHANNEL_CONFIG_REQUEST_CODE = 106;

        public final static int CHANNEL_CONFIG_RESULT_CODE = 107;

        // 编码格式
        public final static int ENCODE_MODE_REQUEST_CODE = 108;

        // 分辨率选择
        public final static int RESOLUTION_REQUEST_CODE = 110;

        // 帧率选择
        public final static int FRAME_RATE_REQUEST_CODE = 112;

        // 码流控制
        public final static int BIT_RATE_CONTROL_REQUEST_CODE = 114;

        // 码流选择
        public final static int QUALITY_REQUEST_CODE = 116;

        // 通用spinning控件（切换编码格式，选择画质控制 ）
        public final static int COMMON_SPINNER_REQUEST_CODE = 118;

        /**
         * OPEN_DEVICE_LIST (120) and CAPTUER_DEVICE_CAED_REQUEST_CODE (121) break the step of two
         * used by the request codes around them.
         */
        public final static int OPEN_DEVICE_LIST = 120;

        public final static int CAPTUER_DEVICE_CAED_REQUEST_CODE = 121;

        // 打开talklist快速跳转
        public final static int OPEN_TALK_LIST_REQUEST_CODE = 122;

        // 抓图功能通知（图层选择的智能跳转的图标）
        public final static int CAPTUER_REQUEST_CODE = 124;

        // 智能设置跳转
        public final static int SMARTCONFIG_REQUEST_CODE = 126;

        public final static int FORCE_CHANGE_PWD = 127;

        // push推送返回Code
        public final static int PUSH_REQUEST_CODE = 128;

        // push推送成功
        public final static int PUSH_SUCCESS_RESUIL_CODE = 129;

        // push取消联动
        public final static int PUSH_CANLCE_RESUIL_CODE = 130;

        // PTZ联动设置
        public final static int SETTING_PTZ_REQUEST_CODE = 132;

        // 抓图联动设置界面
        public final static int SETTING_CAPTURE_REQUEST_CODE = 134;

        // 推送联动设置到达
        public final static int SETTING_PUSH_REQUEST_CODE = 136;

        // 回放联动设置
        public final static int SETTING_PLAYBACK_REQUEST_CODE = 138;

        public final static int UPDATE_PASSWORD_REQUEST_CODE = 140;

        public final static int DIALOG_REQUEST_CODE = 142;

        // 简易模式修改
        public final static int DEVICE_UPDATA_REQUEST_CODE = 144;

        // 简易模式添加返回
        public final static int DEVICE_ADD_REQUEST_CODE = 146;

        public final static int PUSH_SELECT_REQUEST_CODE = 148;

        public final static int LINK_DEVICE_SELECT_REQUEST_CODE = 150;

        // 防区删除
        public final static int PART_DELETE_REQUEST_CODE = 152;

    }

    /**
     * Dialog kinds take 1 to 6 and push sources take 7 to 10 in one numbering with no repeats, so
     * a single int can carry either kind of value without clashing.
     */
    public interface IntentValue
    {
        // 修改用户名密码
        public final static int DIALOG_PSD_PROTECTION = 1;

        // 修改报警输出
        public final static int DIALOG_MODIFY_ALARMOUT = 2;

        // 增加EMAP地图
        public final static int DIALOG_ADD_EMAP = 3;

        // 修改EMAP地图
        public final static int DIALOG_MODIFY_EMAP = 4;

        // 增加分组
        public final static int DIALOG_ADD_GROUP = 5;

        // 修改分组
        public final static int DIALOG_MODIFY_GROUP = 6;

        // push消息来源
        public final static int PUSH_RESOURCE_CCTV = 7;

        public final static int PUSH_RESOURCE_DOOR = 8;

        public final static int PUSH_RESOURCE_DOOR_CALL = 9;

        public final static int PUSH_RESOURCE_ALRAMBOX = 10;

    }

    /**
     * Keys are case-sensitive text, and some differ from their constant names, so search for the
     * value as well as the name when tracing a key.
     */
    public interface IntentKey
    {
        // 报警输出通道
        public final static String ALARM_OUT_CHANNEL = "alarmout_channel";

        // 通道ID
        public final static String CHANNEL_ID = "channel_id";

        // intent码流编码的数值
        public final static String ENCODE_INFO = "encode_info";

        // 编码能力
        public final static String ENCODE_CAPS = "encode_caps";

        // 制式
        public final static String ENCODE_VIDEO_STANDAR = "encode_video_standar";

        public final static String DISK_INFO = "disk_info";

        /**
         * The stored text is usefulChannel, which does not match the constant name.
         */
        public final static String CHOSED_CHANNELS = "usefulChannel";

        public final static String TYPE = "type";

        public final static String SOURCE_MODULE = "sourceModule";

        public final static String SOURCE = "source";

        public final static String TIME = "time";

        public final static String STATUS_BACKGROUND = "status_background";

        public final static String BLIND_DETECT = "blindDetect";

        public final static String MOTION_DETECT = "motionDetect";

        /**
         * The text is alarmMotionInfo, narrower than the constant name ALARM_INFO.
         */
        public final static String ALARM_INFO = "alarmMotionInfo";

        public final static String DVR_TYPE = "dvrType";

        public final static String CHANNEL_NAMES = "channelNames";

        public final static String SCAN_MODULE_TYPE = "scanModuleType";

        public final static String RECORD_PLAN = "recordPlan";

        public final static String DEV_SN = "devSN";

        public final static String DEV_USERNAME = "devUsername";

        public final static String DEV_PWD = "devPassword";

        public final static String CHANNEL_NUM = "channelNum";

        public final static String DEV_PREVIEW_TYPE = "devPreviewType";

        public final static String DEV_PLAYBACK_TYPE = "devPlaybackType";

        public final static String PUSH_IS_GOTO_PUSHTAB = "isGoToPushTab";

        public final static String PUSH_PUSH_TYPE = "pushType";

        public final static String PUSH_PUSH_MSG = "msg";

        public final static String PUSH_PUSH_TIME = "pushTime";

        // 重新推送
        public final static String PUSH_IS_REPUSH = "isRepush";

        // 是否是NoAnsweredCall事件
        public final static String PUSH_IS_VTO = "NoAnswerCall";

        // tutk设备登录Id
        public final static String TALK_ID = "talkId";

        // 防区报警数目
        public final static String ALARMIN_COUNT = "alarmInCount";

        // 报警输出数目
        public final static String ALARMOUT_COUNT = "alarmOutCount";

        // 锁定Guide页面
        public final static String GUIDE_CAN_CANCLE = "isCanCanle";

        // 防区报警是否启用
        public final static String ALARM_BOX_ALARM_ENABLE = "alarmBoxAlarmEnable";

        // 防区状态
        public final static String ALARM_BOX_INFO = "alarmBoxInfo";

        // 主机状态
        public final static String ALARM_BOX_STATE_INFO = "alarmBoxStateInfo";
        
        // 防区列表
        public final static String ALARM_BOX_PART_INFO = "alarmPartInfo";

        // 设备SSID
        public final static String SSID = "ssid";

        // SSID 密码
        public final static String SSID_PWD = "ssidPassword";

        // 选择AlarmBox接收的事件
        public final static String PUSH_IS_ALARM_BOX = "isPushAlarmBox";

        // 是否是bee应用跳进的推送界面，通用intent，用于获取intent时置空操作
        public final static String PUSH_IS_PUSH_EVENT = "isPushEvent";

        // 通用intent，用于获取intent时置空操作
        public final static String PUSH_IS_ALARM_BOX_PUSH_EVENT = "isAlarmBoxPushEvent";

        // 闪光灯信息
        public final static String FLASH_LIGHT_INFO = "flashLightInfo";

        // 设备类型
        public final static String DEVICE_TYPE = "deviceType";

        public final static String DEV_NAME = "devName";

        public static final String SHSRED_ENABLE_FLURRY = "flurryEnable";

        public static final String DEVICE_ID = "deviceId";

        // 是否第一次进入
        public static final String GUIDE_ISFIRTIN = "isFirstIn";
    }

    /**
     * Each value equals the pane count in its name, and the largest, 16, matches
     * SURFACEVIEW_COUNT.
     */
    public interface SplitModeDefine
    {
        public final static int SPLIT_MODE_NINE = 9;

        public final static int SPLIT_MODE_SIX = 6;

        public final static int SPLIT_MODE_FOUR = 4;

        public final static int SPLIT_MODE_SIXTEEN = 16;
    }

    public interface PlayerFlagDefine
    {
        /**
         * PREVIEW_WINCELL and PLAYBACK_WINCELL hold the same text, winCell, so they are
         * interchangeable as keys.
         */
        public final static String PREVIEW_WINCELL = "winCell";

        public final static String PLAYBACK_WINCELL = "winCell";

        public final static String STATUS_FRAME = "framePlay";

        public static final String RECORD_START_TIME = "startTime";

    }

    /**
     * Each path is relative and ends in a slash, so joining them directly yields a folder path;
     * for example, BasePath + CACHE gives the base folder followed by cache/.
     */
    public interface FilePathDefine
    {

        public final static String BasePath = "CPPLUS/gCMOB/";

        /**
         * Unlike the other segments, this one contains a space.
         */
        public final static String VIDEO = "Record Files/";

        public final static String SNAPSHOT = "snapshot/";

        public final static String CACHE = "cache/";

        public final static String DOOR = "door/";
    }

    /**
     * SHARED_INSTATON_ACCOUNT and SHSRED_DSS_CONFIG both hold dss_config, so either constant names
     * the same entry.
     */
    public interface SharedDefine
    {

        public final static String SHARED_INSTATON_ACCOUNT = "dss_config";

        public final static String SHSRED_E_MAIL = "instaon_email";

        public final static String SHSRED_DOOR_PREVIEW_GUIDE = "door_preview_guide";

        public final static String SHSRED_PREVIEW_GUIDE = "preview_guide";

        public final static String SHSRED_DSS_PSD = "dss_password";

        public final static String SHSRED_DSS_CONFIG = "dss_config";

        public static final String SHSRED_IS_REPLACE = "is_replace";

        public final static String SHSRED_ACCOUNT_NAME = "instaon_account_name";

        public final static String SHSRED_SPLASH_GUIDE = "start_guide";

        public final static String SHSRED_PUSH_MESSAGE = "pushMessage";

        public final static String SHSRED_IN_MEMORY_POSITION = "in_memory_position";

    }

    /**
     * With 7 days and 6 sections a day, a full week holds 7 × 6 = 42 time sections.
     */
    public interface TimeSection
    {

        public final static int DAYS_OF_WEEK = 7;// 一周的天数

        public final static int MAX_COUNT_OF_TS = 6;// 一天的时间段个数

    }

    /**
     * These are plain text tags, and PREVIEW_TAG holds RealplayerManager rather than a word
     * matching its name.
     */
    public interface TAG
    {

        public final static String PREVIEW_TAG = "RealplayerManager";

        public final static String C2DM_TAG = "C2DM";
    }

    /**
     * Both values are in milliseconds, so 10000 is the 10 seconds and 5000 the 5 seconds of the
     * comments below.
     */
    public interface WaitTime
    {       
        // 等待时间10S，超时
        public final static int TIME_OUT_10SEC = 10000;
        
        // 等待时间5S，终端loading提示
        public final static int TIME_OUT_5SEC = 5000;
    }

    /**
     * Ordinals follow declaration order, from NORMAL at 0 to NONE at 3, so reordering or inserting
     * values changes ordinal() for anything that stores or compares it.
     */
    public enum CENTER_ICON_MODE
    {
        NORMAL, REFRASH, PROGRESSBAR, NONE
    }

}
