/*
 * Maps one row of the CloudDevices table through ORMLite and converts it into a Device for the
 * rest of the app. Fields marked @DatabaseField take their column names from the COL_ constants
 * and are read and written by ORMLite. Fields without the annotation, such as channelNames,
 * shareAccounts, timeZone and areaIndex, exist only in memory and in Java serialization. toDevice
 * copies a subset of the persisted fields, offsets the row id by CLOUD_DEVICE_BASE and attaches
 * this entity to the result.
 */
package com.mm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.db.Device;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = DeviceEntity.TAB_NAME)
public class DeviceEntity implements Serializable {
    public static final int BELONG_CCTV = 0;
    public static final int BELONG_DOOR = 1;
    public static final int BELONG_ALARMBOX = 2;

    /**
     * Fixing serialVersionUID keeps serialized entities readable after compatible edits such as
     * adding a field. Without it the JVM derives an id from the class shape, and a changed shape
     * would reject older serialized data.
     */
    private static final long serialVersionUID = 1L;

    public static final String TAB_NAME = "CloudDevices";
    /**
     * The same offset of 1000000 used for cloud channels, added to the generated row id in
     * toDevice; row id 42 yields a Device id of 1000042.
     */
    public static final int CLOUD_DEVICE_BASE = 1000000;

    /**
     * Each COL_ string is the column name ORMLite creates and queries for the field annotated with
     * it, so changing one leaves data stored under the old name unread by that field.
     */
    public static final String COL_ID = "id";
    public static final String COL_SN = "sn";
    public static final String COL_DEV_NAME = "devicename";
    public static final String COL_PORT = "port";
    public static final String COL_USERNAME = "username";
    public static final String COL_PASSWORD = "password";
    public static final String COL_CLOUD_FREE_PWD = "cloudFreePwd";
    public static final String COL_ALARMSUNSCRIPTION = "alarmSubscription";
    public static final String COL_SORT = "sort";
    public static final String COL_CHN_COUNT = "channelcount";
    public static final String COL_DEV_IS_SHARED = "devcieIsShared";
    public static final String COL_DEV_FROM_ACCOUT = "deviceFromAccount";
    public static final String COL_DEV_HAS_ACCOUNTS = "deviceHasAccounts";
    public static final String COL_PREVIEW_TYPE = "previewType";
    public static final String COL_PLAYBACK_TYPE = "playbackType";
    public static final String COL_CAPACITY = "capacity";
    public static final String COL_DEV_VER = "devver";
    public static final String COL_DEV_COVER_PATH = "devCoverPath";
    public static final String COL_DEV_COVER_MODE = "devCoverMode";
    public static final String COL_DEV_COVER_MD5 = "devCoverMd5";
    public static final String COL_IS_COVER_NEED_DOWN = "isCoverNeedDown";
    public static final String COL_IS_ONLINE = "isOnline";
    public static final String COL_DEV_PLATFORM = "devPlatform";
    public static final String COL_DEV_TYPE = "devType";
    public static final String COL_ABILITY = "ability";

    public static final String COL_ALARM_LOCAL_COUNT = "alarmLocalCount";
    public static final String COL_RTSP_PORT = "rtspPort";
    public static final String COL_PANOURL = "panoUrl";
    public static final String COL_CLASS_OF_DEVICE = "classOfDevice";

    /**
     * 加密模式
     */
    public static final String COL_ENCRYPTMODE = "encryptmode";
    /**
     * This constant names the column that holds deviceEncryptPwd, while the encryptMode field is
     * stored under COL_ENCRYPTMODE.
     */
    public static final String COL_DEV_ENCRYPT_PWD = "devEncryptMode";

    /**
     * 所属模块
     */
    public static final String COL_BELONG_MODULE = "belongModule";

    /**
     * 本地id
     */
    @DatabaseField(columnName = DeviceEntity.COL_ID, generatedId = true)
    private int id;
    /**
     * 设备SN
     */
    @DatabaseField(columnName = DeviceEntity.COL_SN, canBeNull = false)
    private String sn;

    /**
     * 端口
     */
    @DatabaseField(columnName = DeviceEntity.COL_PORT)
    private String port;

    /**
     * 登录用户名
     */
    @DatabaseField(columnName = DeviceEntity.COL_USERNAME)
    private String userName;

    /**
     * 登录密码
     */
    @DatabaseField(columnName = DeviceEntity.COL_PASSWORD)
    private String passWord;

    /**
     * 云免密码
     */
    @DatabaseField(columnName = DeviceEntity.COL_CLOUD_FREE_PWD)
    private String cloudFreePwd;

    /**
     * 预览类型
     */
    @DatabaseField(columnName = DeviceEntity.COL_PREVIEW_TYPE)
    private int previewType;

    /**
     * 回放类型
     */
    @DatabaseField(columnName = DeviceEntity.COL_PLAYBACK_TYPE)
    private int playbackType;

    /**
     * 附着推送的类型
     */
    @DatabaseField(columnName = DeviceEntity.COL_ALARMSUNSCRIPTION)
    private String alarmSunscription;

    /**
     * 设备名
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_NAME)
    private String deviceName;

    /**
     * 通道数量
     */
    @DatabaseField(columnName = DeviceEntity.COL_CHN_COUNT)
    private int channelCount;

    /**
     * 设备版本号
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_VER)
    private String devVer;

    /**
     * 是否是后创建的设备
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_HAS_ACCOUNTS)
    private int hasAccounts;

    /**
     * 是否是分享的设备
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_IS_SHARED)
    private int isShared;

    /**
     * 分享设备进来的指定用户
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_FROM_ACCOUT)
    private String fromAccount;

    /**
     * 排序部分
     */
    @DatabaseField(columnName = DeviceEntity.COL_SORT)
    private int sort;

    /**
     * 空间信息
     */
    @DatabaseField(columnName = DeviceEntity.COL_CAPACITY)
    private String capacity;
    /**
     * 设备封面路径
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_COVER_PATH)
    private String devCoverPath;

    /**
     * 封面下载模式
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_COVER_MODE)
    private int devCoverMode;

    /**
     * 是否需要下载封面
     */
    @DatabaseField(columnName = DeviceEntity.COL_IS_COVER_NEED_DOWN)
    private int isCoverNeedDown;

    /**
     * 封面的md5值，当值变化时需要重新下载封面
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_COVER_MD5)
    private String devCoverMd5;

    /**
     * 是否在线
     */
    @DatabaseField(columnName = DeviceEntity.COL_IS_ONLINE)
    private String isOnline;

    /**
     * 设备平台
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_PLATFORM)
    private int devPlatform;

    /**
     * 通道名列表，目前仅用于暂时传输查询设备信息返回的通道列表
     */
    private List<String> channelNames;

    /**
     * 分享账号列表
     */
    private List<SharedAccountEntity> shareAccounts;

    /**
     * 设备录像存储状态
     */
    private int storageState;

    /**
     * 时区
     */
    private int timeZone;

    /**
     * 夏令时开始时间
     */
    private String beginSunTime;

    /**
     * 夏令时结束时间
     */
    private String endSumTime;

    /**
     * 开通录像的通道号，一个json
     */
    private String openChannelsArray;

    /**
     * 多通道页面选中到第几页
     */
    private int areaIndex;

    @DatabaseField(columnName = DeviceEntity.COL_DEV_TYPE)
    private int devType;

    /**
     * Kept as a single raw string column; nothing in this class parses or checks its content.
     */
    @DatabaseField(columnName = DeviceEntity.COL_ABILITY)
    private String ability;

    /**
     * rtsp端口
     */
    @DatabaseField(columnName = DeviceEntity.COL_RTSP_PORT)
    private int rtspPort;

    /**
     * 全景矫正地址
     */
    @DatabaseField(columnName = DeviceEntity.COL_PANOURL)
    private String panoUrl;

    /**
     * 加密模式
     */
    @DatabaseField(columnName = DeviceEntity.COL_ENCRYPTMODE)
    private int encryptMode;

    /**
     * 设备传输密码
     */
    @DatabaseField(columnName = DeviceEntity.COL_DEV_ENCRYPT_PWD)
    private String deviceEncryptPwd;

    /**
     * 本地报警数量
     */
    @DatabaseField(columnName = DeviceEntity.COL_ALARM_LOCAL_COUNT)
    private int alarmLocalCount;

    /**
     * 所属模块
     */
    @DatabaseField(columnName = DeviceEntity.COL_BELONG_MODULE)
    private int belongModule;

    /**
     * The accessors say DeviceType while the field is devType and the column comes from
     * COL_DEV_TYPE, so queries on this column must use that constant rather than the accessor
     * name.
     */
    public int getDeviceType() {
        return devType;
    }

    public void setDeviceType(int deviceType) {
        this.devType = deviceType;
    }

    public int getDevCoverMode() {
        return devCoverMode;
    }

    public void setDevCoverMode(int devCoverMode) {
        this.devCoverMode = devCoverMode;
    }

    /**
     * An int flag rather than a boolean, so a fresh entity reads 0 here until a row or a caller
     * sets it.
     */
    public int getIsCoverNeedDown() {
        return isCoverNeedDown;
    }

    public void setIsCoverNeedDown(int isCoverNeedDown) {
        this.isCoverNeedDown = isCoverNeedDown;
    }

    public String getDevCoverMd5() {
        return devCoverMd5;
    }

    public void setDevCoverMd5(String devCoverMd5) {
        this.devCoverMd5 = devCoverMd5;
    }

    /**
     * Online state is held as a String, so callers compare text values, and an entity with the
     * column unset returns null.
     */
    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public int getDevPlatform() {
        return devPlatform;
    }

    public void setDevPlatform(int devPlatform) {
        this.devPlatform = devPlatform;
    }

    public String getDevCoverPath() {
        return devCoverPath;
    }

    public void setDevCoverPath(String devCoverPath) {
        this.devCoverPath = devCoverPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Accessors for sn use upper-case SN; toDevice copies this same value into both the Device's
     * ip and its uid.
     */
    public String getSN() {
        return sn;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getAlarmSunscription() {
        return alarmSunscription;
    }

    public void setAlarmSunscription(String alarmSunscription) {
        this.alarmSunscription = alarmSunscription;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<String> getChannelNames() {
        return channelNames;
    }

    public void setChannelNames(List<String> channelNames) {
        this.channelNames = channelNames;
    }

    public int getHasAccounts() {
        return hasAccounts;
    }

    public void setHasAccounts(int hasAccounts) {
        this.hasAccounts = hasAccounts;
    }

    public int getIsShared() {
        return isShared;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    /**
     * shareAccounts is not persisted either. Because the class is Serializable and the field is
     * not transient, serializing an entity with a non-empty list also serializes each
     * SharedAccountEntity, which throws NotSerializableException unless that type is Serializable.
     */
    public List<SharedAccountEntity> getShareAccounts() {
        return shareAccounts;
    }

    public void setShareAccounts(List<SharedAccountEntity> shareAccounts) {
        this.shareAccounts = shareAccounts;
    }

    public String getDevVer() {
        return devVer;
    }

    public void setDevVer(String devVer) {
        this.devVer = devVer;
    }

    public String getCloudFreePwd() {
        return cloudFreePwd;
    }

    public void setCloudFreePwd(String cloudFreePwd) {
        this.cloudFreePwd = cloudFreePwd;
    }

    /**
     * beginSunTime, endSumTime and timeZone have no column behind them, so an entity reloaded from
     * the database has null, null and 0 for them.
     */
    public String getBeginSunTime() {
        return beginSunTime;
    }

    public void setBeginSunTime(String beginSunTime) {
        this.beginSunTime = beginSunTime;
    }

    public String getEndSumTime() {
        return endSumTime;
    }

    public void setEndSumTime(String endSumTime) {
        this.endSumTime = endSumTime;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * areaIndex has no column, so each entity read from the table starts at 0.
     */
    public int getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(int areaIndex) {
        this.areaIndex = areaIndex;
    }

    /**
     * openChannelsArray is held as one string, not a parsed list. Like storageState, it has no
     * column.
     */
    public void setOpenChannelsArray(String openChannelsArray) {
        this.openChannelsArray = openChannelsArray;
    }

    public void setStorageState(int storageState) {
        this.storageState = storageState;
    }

    public String getOpenChannelsArray() {
        return openChannelsArray;
    }

    public int getStorageState() {
        return storageState;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    /**
     * rtspPort is an int while port is a String, so the two ports are stored and compared in
     * different forms.
     */
    public int getRtspPort() {
        return rtspPort;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }

    public String getPanoUrl() {
        return panoUrl;
    }

    public void setPanoUrl(String panoUrl) {
        this.panoUrl = panoUrl;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public String getDeviceEncryptPwd() {
        return deviceEncryptPwd;
    }

    public void setDeviceEncryptPwd(String deviceEncryptPwd) {
        this.deviceEncryptPwd = deviceEncryptPwd;
    }

    public int getAlarmLocalCount() {
        return alarmLocalCount;
    }

    public void setAlarmLocalCount(int alarmLocalCount) {
        this.alarmLocalCount = alarmLocalCount;
    }

    /**
     * The setter accepts any int; no range is checked here.
     */
    public int getBelongModule() {
        return belongModule;
    }

    public void setBelongModule(int belongModule) {
        this.belongModule = belongModule;
    }

    // 转化成设备
    public Device toDevice() {
        // Builds a new Device on each call and copies only the login, naming, preview, playback
        // and channel-count fields. Everything else, such as devType, ability or encryptMode,
        // reaches the Device only through the entity passed to setCloudDevice.
        Device device = new Device();
        // Offset by CLOUD_DEVICE_BASE, so row id 42 becomes 1000042. Row ids above 2,146,483,647
        // would overflow int and wrap to a negative id.
        device.setId(id + CLOUD_DEVICE_BASE);
        // sn fills the ip slot here and the uid slot below, so for a converted device both hold
        // the serial number.
        device.setIp(sn);
        device.setPort(port);
        device.setUserName(userName);
        device.setPassWord(passWord);
        device.setDeviceName(deviceName);
        device.setPreviewType(previewType);
        device.setPlaybackType(playbackType);
        device.setChannelCount(channelCount);
        // type and deviceType are set to 0 regardless of this entity's devType, and hasVTO to
        // false, for every device converted here.
        device.setType(0);
        device.setDeviceType(0);
        device.setUid(sn);
        device.setHasVTO(false);

        // Links the Device back to this entity and marks it as coming from the cloud, with alarm
        // set to true.
        device.setCloudDevice(this);
        device.setFromCloud(true);
        device.setAlarm(true);
        return device;
    }
}
