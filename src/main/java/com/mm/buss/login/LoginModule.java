/*
 * Reads decoded P2P server settings at startup, turns stored devices into login parameters, logs
 * them in through INameSolution, and reacts to LoginManager callbacks. instance() registers the
 * singleton as a LoginManager listener, and init must run before login callbacks arrive, since
 * those callbacks use the context it stores. A device-type code picks the login mode and the order
 * in which P2P servers are tried; after a successful login, the server actually reached is written
 * back as type 0 or 4. The real-login callback records the device port and classifies the device,
 * then refreshes its channel list and preview support, partly on background threads. Account
 * methods pick a server domain and pass the server's reply to DeviceListParse.
 */
package com.mm.buss.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.R;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginModule implements ILoginListener {
    /**
     * Listeners are told of disconnects and pending logouts, in the order they were attached.
     */
    private ArrayList<ILoginStateChangeListener> mListeners;
    /**
     * Created lazily by instance(); there is no public constructor.
     */
    private static LoginModule mModule = null;
    private Context mContext;
    /**
     * These server and URL fields start empty and get values only when init parses the decoded
     * configuration; any key missing from that text leaves its field empty.
     */
    private static String P2P_SERVER_CHINA = "";
    private static String P2P_SERVER_OVERSEAS = "";
    private static String P2PURL = "";
    private static String P2PURL_OVERSEAS = "";
    private static String DH_APP_SERVICE = "appservices.cloud-relay.example:12378";
    private static String DH_APP_SERVICE_ADDR = "appservices.cloud-relay.example";
    private static int DH_APP_SERVICE_PORT = 12378;
    private static String DH_APP_SERVICE_KEY = "";

    private static String DAHUAURL = "";
    private static String QUICKURL = "";
    private static String P2P_SERVER_PASSWORD = "";
    /**
     * Stays 8800 unless the configuration supplies a P2P_PORT entry.
     */
    private static int P2P_PORT = 8800;
    /**
     * The public key pair is filled by init and then passed to INameSolution together with the
     * China server.
     */
    public static String P2P_AK = "";
    public static String P2P_SK = "";
    /**
     * A fixed domain used by every instant-on account call (device list, add, delete), regardless
     * of the account type passed in.
     */
    private final static String InstaonUrl = "www.device-account.example:80";

    /**
     * Registering with LoginManager routes onDisConnect, onDeviceRealLogin and onBeforeLogout to
     * this object.
     */
    private LoginModule() {
        LoginManager.instance().attachListener(this);
        mListeners = new ArrayList<ILoginStateChangeListener>();
    }

    public static LoginModule instance() {
        if (mModule == null) {
            mModule = new LoginModule();
        }
        return mModule;
    }

    /**
     * Stores the context, decodes the bundled raw resource into configuration text, fills the
     * static server fields from it, then registers the servers with INameSolution.
     */
    public void init(Context context) {
        mContext = context;
        InputStream is = context.getResources().openRawResource(R.raw.test_encrypt);
        // The whole stream is read into a string before it is decoded; the stream is closed only
        // afterwards, and a failure to close is just logged.
        String keystr = KeyDecryptHelper.decode(mContext, getString(is));
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parsing has to come before the INameSolution calls below, because they read the static
        // fields this fills.
        initLoginModule(keystr);
        // Only the China server gets the AK/SK pair; both servers are then added with the same SK
        // and port but each with its own URL.
        INameSolution.instance().setP2PUserPass(P2P_SERVER_CHINA, P2P_AK, P2P_SK);
        INameSolution.instance().AddP2PInfo(P2P_SERVER_CHINA, P2P_SK, P2PURL, P2P_PORT);
        INameSolution.instance().AddP2PInfo(P2P_SERVER_OVERSEAS, P2P_SK, P2PURL_OVERSEAS, P2P_PORT);

        // The overseas server is made the cloud server, and SSL, CA and the app-service switch are
        // all turned off.
        INameSolution.instance().setEasy4ipCloud(P2P_SERVER_OVERSEAS);
        INameSolution.instance().setUseSSL( false );
        INameSolution.instance().setUseCA( false );
        INameSolution.instance().setAppServiceSwitch( false );
    }

    /**
     * Splits the text into CRLF-separated lines and each line on '='; the text before '=' selects
     * a field and the text after it becomes the value.
     */
    private static void initLoginModule(String keystr) {
        String[] array = keystr.split("\r\n");
        for (int i = 0; i < array.length; i++) {
            // A recognised key needs text after '=', since keyvalue[1] is read unconditionally;
            // lines with unknown keys are skipped.
            String[] keyvalue = array[i].split("=");
            if (keyvalue[0].equals("P2P_SERVER_CHINA")) {
                P2P_SERVER_CHINA = keyvalue[1];
            } else if (keyvalue[0].equals("P2P_SERVER_OVERSEAS")) {
                P2P_SERVER_OVERSEAS = keyvalue[1];
            } else if (keyvalue[0].equals("P2PURL")) {
                P2PURL = keyvalue[1];
            } else if (keyvalue[0].equals("P2PURL_OVERSEAS")) {
                P2PURL_OVERSEAS = keyvalue[1];
            } else if (keyvalue[0].equals("DAHUAURL")) {
                DAHUAURL = keyvalue[1];
            } else if (keyvalue[0].equals("QUICKURL")) {
                QUICKURL = keyvalue[1];
            } else if (keyvalue[0].equals("P2P_SERVER_PWD")) {
                P2P_SERVER_PASSWORD = keyvalue[1];
            } else if (keyvalue[0].equals("P2P_PORT")) {
                // A non-numeric P2P_PORT value makes Integer.valueOf throw NumberFormatException
                // out of init.
                P2P_PORT = Integer.valueOf(keyvalue[1]);
            } else if (keyvalue[0].equals("P2P_AK")) {
                P2P_AK = keyvalue[1];
            } else if (keyvalue[0].equals("P2P_SK")) {
                P2P_SK = keyvalue[1];
            }
        }
    }

    /**
     * Reads the stream line by line as UTF-8 and joins the lines, putting '\n' after each one, so
     * an empty stream gives "" and "a" gives "a\n". A read error is only logged, and the text read
     * before it is returned.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Duplicates are allowed, and each copy is notified; detach removes only the first equal
     * entry.
     */
    public void attachLoginStateChangeListener(ILoginStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void detachLoginStateChangeListener(ILoginStateChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Looks up the device that owns the channel; if there is none, it returns a LoginParam with
     * only its default values.
     */
    public LoginParam getLoginParam(int channelID) {
        Device device = DeviceManager.instance().getDeviceByChannelID(channelID);
        if (device != null) {
            return getLoginParam(device);
        }
        return new LoginParam();
    }

    /**
     * Copies the id, credentials and port, then lets the device type choose the login mode and
     * address field.
     */
    public LoginParam getLoginParam(Device device) {
        LoginParam loginParam = new LoginParam();
        loginParam.deviceID = String.valueOf(device.getId());
        loginParam.user = device.getUserName();
        loginParam.passWord = device.getPassWord();
        loginParam.port = Integer.valueOf(device.getPort());
        // Types 0 and 5 log in by serial number and try the overseas server first, while type 4
        // tries the China server first. Types 1 and 2 use login type 1 with the address as domain,
        // type 3 uses login type 2 with a domain and the China-first server list, and any other
        // type leaves the mode and address unset.
        switch (device.getDeviceType()) {
            case 0:
            case 5:
                loginParam.loginType = 0;
                loginParam.deviceSequence = device.getIp();
                loginParam.p2pServer = new String[] { P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA };
                break;
            case 1:
            case 2:
                loginParam.loginType = 1;
                loginParam.domain = device.getIp();
                break;
            case 3:
                loginParam.loginType = 2;
                loginParam.domain = device.getIp();
                loginParam.p2pServer = new String[] { P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS };
                break;
            case 4:
                loginParam.loginType = 0;
                loginParam.deviceSequence = device.getIp();
                loginParam.p2pServer = new String[] { P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS };
                break;
            default:
                break;
        }
        return loginParam;
    }

    /**
     * Builds DeviceLoginInfo for the device, asks INameSolution for a handle, and on success
     * persists what worked back to the device table.
     */
    public LoginHandle getLoginHandle(Device device) {
        DeviceLoginInfo loginInfo = getLoginInfo(device);
        // INameSolution writes the name of the server it used into this buffer; trim() later
        // removes the trailing NUL padding, because it strips chars up to U+0020.
        char[] p2pServer = new char[256];
        LoginHandle loginHandle = INameSolution.instance().GetDeviceHandle(loginInfo, p2pServer);
        // A zero handle means the login failed; in that case nothing is changed and the zero
        // handle is returned as is.
        if (loginHandle.handle != 0) {
            int nPlaybackValue = 1 | 0x02;
            // These two SDK local-mode settings are applied only in this Device overload, not in
            // the DeviceEntity one.
            INetSDK.SetLocalMode(loginHandle.handle, 0x65, nPlaybackValue);
            int nPlaybackValue2 = 1;
            INetSDK.SetLocalMode(loginHandle.handle, 0x66, nPlaybackValue2);
            String realP2PServer = new String(p2pServer).trim();
            // The stored record is reloaded by id and overwritten with the passed device's
            // editable fields, so the database holds the values that just led to a successful
            // login.
            Device newDevice = DeviceManager.instance().getDeviceByID(device.getId());
            if (newDevice != null) {
                newDevice.setDeviceName(device.getDeviceName());
                newDevice.setIp(device.getIp());
                newDevice.setPort(device.getPort());
                newDevice.setUserName(device.getUserName());
                newDevice.setPassWord(device.getPassWord());
                newDevice.setPreviewType(device.getPreviewType());
                newDevice.setPlaybackType(device.getPlaybackType());

                // remember which P2P server the device was actually reached through
                if (P2P_SERVER_OVERSEAS.equals(realP2PServer)) {
                    newDevice.setDeviceType(0);
                } else if (P2P_SERVER_CHINA.equals(realP2PServer)) {
                    newDevice.setDeviceType(4);
                }
                // Type 0 tries overseas first and type 4 tries China first in getLoginInfo, so the
                // next login starts with the server that just worked; if the server string matches
                // neither server, the type is left as it was. The pre-login entry is refreshed
                // from the rewritten record.
                DeviceManager.instance().updateDevice(newDevice);
                INameSolution.instance().updatePreLoginDevice(getLoginInfo(newDevice));
            }
        }
        return loginHandle;
    }

    /**
     * Same flow for remote entities, but the stored Device is updated only if its IP equals the
     * entity's serial number, and no SDK local modes are set.
     */
    public LoginHandle getLoginHandle(DeviceEntity device) {
        DeviceLoginInfo loginInfo = getLoginInfo(device);
        char[] p2pServer = new char[256];
        LoginHandle loginHandle = INameSolution.instance().GetDeviceHandle(loginInfo, p2pServer);
        if (loginHandle.handle != 0) {
            String realP2PServer = new String(p2pServer).trim();

            Device newDevice = DeviceManager.instance().getDeviceByID(device.getId());
            if (newDevice != null && newDevice.getIp() != null && newDevice.getIp().equals(device.getSN())) {
                newDevice.setDeviceName(device.getDeviceName());
                newDevice.setIp(device.getSN());
                newDevice.setPort(device.getPort());
                newDevice.setUserName(device.getUserName());
                newDevice.setPassWord(device.getPassWord());
                newDevice.setPreviewType(device.getPreviewType());
                newDevice.setPlaybackType(device.getPlaybackType());

                // remember which P2P server the device was actually reached through
                if (P2P_SERVER_OVERSEAS.equals(realP2PServer)) {
                    newDevice.setDeviceType(0);
                } else if (P2P_SERVER_CHINA.equals(realP2PServer)) {
                    newDevice.setDeviceType(4);
                }
                DeviceManager.instance().updateDevice(newDevice);
                INameSolution.instance().updatePreLoginDevice(getLoginInfo(newDevice));
            }
        }
        return loginHandle;
    }

    public DeviceLoginInfo getLoginInfo(Device device) {
        DeviceLoginInfo loginInfo = new DeviceLoginInfo();
        // If the id conversion throws, the exception is logged and deviceID keeps its default
        // while the rest is still filled in.
        try {
            loginInfo.deviceID = String.valueOf(device.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginInfo.user = device.getUserName();
        loginInfo.passWord = device.getPassWord();
        loginInfo.port = Integer.valueOf(device.getPort());
        // Devices whose getType() is 1 use P2P mode 2; onDeviceRealLogin checks the same flag to
        // choose the door-station path.
        if (device.getType() == 1){
            loginInfo.iP2PMode = 2;
        }
        loginInfo.isNetSDKOpt = 1 ;

        // Unlike getLoginParam, P2P types here also set domain to the matching server URL, and
        // type 3 gets no server list; types not listed leave LoginDeviceType and the address at
        // their defaults.
        switch (device.getDeviceType()) {
            case 0:
            case 5:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getIp();
                loginInfo.p2pServer = new String[] { P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA };
                loginInfo.domain = P2PURL_OVERSEAS;
                break;
            case 1:
            case 2:
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = device.getIp();
                break;
            case 3:
                loginInfo.LoginDeviceType = 2;
                loginInfo.domain = device.getIp();
                break;
            case 4:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getIp();
                loginInfo.p2pServer = new String[] { P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS };
                loginInfo.domain = P2PURL;
                break;
        }
        return loginInfo;
    }

    /**
     * Same mapping as for Device, but the serial number is the address, the P2P mode is chosen
     * from getDeviceType() == 1 (so type-1 entities get mode 2 along with login type 1), and type
     * 5 gets no case.
     */
    public DeviceLoginInfo getLoginInfo(DeviceEntity device) {
        DeviceLoginInfo loginInfo = new DeviceLoginInfo();
        loginInfo.deviceID = String.valueOf(device.getId());
        loginInfo.user = device.getUserName();
        loginInfo.passWord = device.getPassWord();

        loginInfo.port = Integer.valueOf(device.getPort());
        if (device.getDeviceType() == 1){
            loginInfo.iP2PMode = 2;
        }
        loginInfo.isNetSDKOpt = 1 ;

        switch (device.getDeviceType()) {
            case 0:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getSN();
                loginInfo.p2pServer = new String[] { P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA };
                loginInfo.domain = P2PURL_OVERSEAS;
                break;
            case 1:
            case 2:
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = device.getSN();
                break;
            case 3:
                loginInfo.LoginDeviceType = 2;
                loginInfo.domain = device.getSN();
                break;
            case 4:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getSN();
                loginInfo.p2pServer = new String[] { P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS };
                loginInfo.domain = P2PURL;
                break;
        }
        return loginInfo;
    }

    /**
     * The logout runs on a new thread, so this returns before LoginManager has finished logging
     * the device out.
     */
    public void logOut(final int deviceId) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                LoginManager.instance().logout(String.valueOf(deviceId));
            }
        });
        thread.start();
    }

    /**
     * Like logOut, this is asynchronous for every device; no completion is reported back to the
     * caller.
     */
    public void logOutAll() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                LoginManager.instance().logoutAllDevice();
            }
        });
        thread.start();
    }

    /**
     * 设备过滤
     *
     * @param handle login handle of the device
     * @param szDevType receives the device type string
     * @return true if the device is filtered out
     */
    public static boolean filtrateDevice(LoginHandle handle, StringBuffer szDevType) {
        // Stays false unless a device-type or version rule below matches.
        boolean ret = false;
        String KL = OEMMoudle.instance().getIdentifier();
        // When the OEM identifier is "KL", no query is made at all: nothing is filtered and
        // szDevType stays empty.
        if (!"KL".equals(KL)) {
            SDKDEV_VERSION_INFO info = new SDKDEV_VERSION_INFO();
            boolean bRet = false;
            // The query waits up to 5000 ms; if it fails, the method returns false without adding
            // to szDevType.
            bRet = INetSDK.QueryDevState(handle.handle, 15, info, 5000);
            if (bRet) {
                // The caller reads this buffer afterwards to detect "VTO" devices.
                szDevType.append(StringUtility.byteArray2String((info.szDevType)));

                IN_GetDevConfig inParams = new IN_GetDevConfig();
                inParams.nCommand = 1;
                inParams.nChannelID = 0;
                OUT_GetDevConfig outParams = new OUT_GetDevConfig();
                outParams.outData = new Object[1];
                SDKDEV_SYSTEM_ATTR_CFG outInfo = new SDKDEV_SYSTEM_ATTR_CFG();
                outParams.outData[0] = outInfo;

                if (!ConfigManager.instance().getDevConfig(handle.handle, inParams, outParams)) {

                }
                // The device-type code comes from the system-attribute config object placed in
                // outData before the request.
                int type = ((SDKDEV_SYSTEM_ATTR_CFG) outParams.outData[0]).byDevType;
                // Only types 31 and 46 are recorded on the handle; for other types dvrType keeps
                // whatever value it had.
                if (type == 31 || type == 46) {
                    handle.dvrType = type;
                }

                // For the listed types the software version decides; type 26 is always filtered
                // out, and any other type passes.
                switch (type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 25:
                case 27:
                case 28:
                case 31:
                case 32:
                case 42:
                case 43:
                case 46:
                    // 过滤错误版本号
                    String deviceVersionString = StringUtility.byteArray2String(info.szSoftWareVersion);
                    // A version containing "KL" is always rejected. Otherwise, for an identifier
                    // other than "DH" with the OEM identifier check enabled, the version must
                    // contain that identifier: for example, identifier "AB" with version "V2.AB"
                    // passes, and with "V2.XY" it is filtered.
                    if (deviceVersionString.contains("KL")) {
                        ret = true;
                    } else if(!"DH".equals(KL)){
                        boolean isIdentifier = Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier());
                        if(isIdentifier){
                            ret = !deviceVersionString.contains(KL);
                        }
                    }
                    break;
                case 26:
                    ret = true;
                    break;
                default:
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Runs on a background thread, so callers return right away; it does nothing when the handle
     * reports no channels.
     */
    public void updateRemoteChannelInfo(final LoginHandle handle) {
        new Thread() {
            @Override
            public void run() {
                int channelCount = handle.channelNumber;
                if (channelCount > 0) {
                    DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
                    // Remote entity ids are stored on the handle shifted by 1000000, so deviceId
                    // 1000007 reads entity 7.
                    DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.valueOf(handle.deviceId) - 1000000);

                    if (deviceEntity != null) {
                        Device device = deviceEntity.toDevice();

                        device.isSupportPreview();

                        SDK_MULTIPLAY_EN stuMpEn = new SDK_MULTIPLAY_EN();
                        // Multi-play support decides whether zero channels exist; the result of
                        // the query is not checked, so the struct's default counts as unsupported.
                        INetSDK.QuerySystemInfo(handle.handle, 257, stuMpEn, 5000);

                        boolean suppert = stuMpEn.nEnable > 0 ? true : false;
                        if (device.isSupportPreview() != suppert) {
                            device.setSupportPreview(suppert);
                            DeviceManager.instance().updateDevice(device);
                        }

                        List<String> channelNames = new ArrayList<String>();
                        int zChannelCount = 0;
                        int zChannelLen = -1;
                        // With support, 8 or fewer channels give channelCount/4 zero channels of
                        // length 4 (8 gives 2, 2 gives 0); more channels give channelCount/16 of
                        // length 16 (32 gives 2, 12 gives 0).
                        if (suppert) {
                            if (channelCount <= 8) {
                                zChannelCount = channelCount / 4;
                                zChannelLen = 4;
                            } else {
                                zChannelCount = channelCount / 16;
                                zChannelLen = 16;
                            }
                        }

                        // Names follow the OEM default name plus a two-digit 1-based index, such
                        // as "<name> 01" through "<name> 16".
                        for (int i = 0; i < channelCount; i++) {
                            String string = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(),
                                    i + 1);
                            channelNames.add(string);
                        }

                        // Lists are rewritten only when the stored count differs from the real
                        // channels plus zero channels, so an unchanged device costs no database
                        // write.
                        if (device.getChannelCount() != channelCount + zChannelCount) {
                            ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
                            channelDao.updateChannelNameLists(device.getIp(), channelNames, zChannelCount, zChannelLen);

                            deviceEntity.setChannelCount(channelNames.size() + zChannelCount);
                            deviceDao.updateDeviceName(deviceEntity);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * The synchronous form of updateRemoteChannelInfo: it runs on the caller's thread, and the
     * caller supplies the entity.
     */
    public void updateRemoteChannelInfoSync(final LoginHandle handle, DeviceEntity deviceEntity) {
        int channelCount = handle.channelNumber;
        if (channelCount > 0) {
            DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");

            if (deviceEntity != null) {
                Device device = deviceEntity.toDevice();

                device.isSupportPreview();

                SDK_MULTIPLAY_EN stuMpEn = new SDK_MULTIPLAY_EN();
                INetSDK.QuerySystemInfo(handle.handle, 257, stuMpEn, 5000);

                boolean suppert = stuMpEn.nEnable > 0 ? true : false;
                if (device.isSupportPreview() != suppert) {
                    device.setSupportPreview(suppert);
                    DeviceManager.instance().updateDevice(device);
                }

                List<String> channelNames = new ArrayList<String>();
                int zChannelCount = 0;
                int zChannelLen = -1;
                if (suppert) {
                    if (channelCount <= 8) {
                        zChannelCount = channelCount / 4;
                        zChannelLen = 4;
                    } else {
                        zChannelCount = channelCount / 16;
                        zChannelLen = 16;
                    }
                }

                for (int i = 0; i < channelCount; i++) {
                    String string = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1);
                    channelNames.add(string);
                }

                if (device.getChannelCount() != channelCount) {
                    ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
                    channelDao.updateChannelNameLists(device.getIp(), channelNames, zChannelCount, zChannelLen);

                    deviceEntity.setChannelCount(channelNames.size() + zChannelCount);
                    deviceDao.updateDeviceName(deviceEntity);
                }
            }
        }
    }

    /**
     * On a background thread, regenerates the default channel names when the stored count differs,
     * and for single-channel devices records whether the device is a VTO.
     */
    private void updateChannelInfo(final LoginHandle handle, final String devType) {
        new Thread() {
            public void run() {
                boolean isVTO = false;
                // A device counts as a VTO when the type string from filtrateDevice contains
                // "VTO"; an empty string counts as not a VTO.
                if (devType.contains("VTO")) {
                    isVTO = true;
                }

                int channelCount = handle.channelNumber;
                if (channelCount > 0) {
                    String[] channelNames = new String[channelCount];
                    for (int i = 0; i < channelNames.length; i++) {
                        String string = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(),
                                i + 1);
                        channelNames[i] = string;
                    }
                    Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
                    if (device != null) {
                        if (device.getChannelCount() != channelCount) {

                            ChannelManager.instance().updateChannelNames(Integer.valueOf(handle.deviceId), channelNames);
                        }
                        // The VTO flag is written to both the device and its channel 0 only when
                        // there is exactly one channel, whether or not the names were rewritten.
                        if (channelCount == 1) {
                            DeviceManager.instance().updateDeviceAboutVTO(isVTO ? 1 : 0, Integer.valueOf(handle.deviceId));
                            ChannelManager.instance().updateChannelVTO(isVTO ? 1 : 0, Integer.valueOf(handle.deviceId), 0);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Runs synchronously and sets only the device's VTO flag, with no change to channels.
     */
    private void UpdateHasDoor(final LoginHandle handle, final String devType) {
        boolean isVTO = false;
        if (devType.contains("VTO")) {
            isVTO = true;
        }
        Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
        if (device != null) {
            DeviceManager.instance().updateDeviceAboutVTO(isVTO ? 1 : 0, Integer.valueOf(handle.deviceId));
        }
    }

    /**
     * Refreshes preview support from the device, and only when it changes does it persist the flag
     * and add zero channels, sized from the handle's channel count.
     */
    public void updatePreviewChannel(LoginHandle loginHandle) {
        Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));
        if (device != null) {
            device.isSupportPreview();

            int channelCount = loginHandle.channelNumber;
            SDK_MULTIPLAY_EN stuMpEn = new SDK_MULTIPLAY_EN();
            boolean ret = INetSDK.QuerySystemInfo(loginHandle.handle, 257, stuMpEn, 5000);
            // A failed query leaves the device untouched.
            if (ret) {
                boolean suppert = stuMpEn.nEnable > 0 ? true : false;
                if (device.isSupportPreview() != suppert) {
                    device.setSupportPreview(suppert);
                    DeviceManager.instance().updateDevice(device);
                    // update device info and channel info
                    ChannelManager.instance().insertZeroChannel(device, channelCount);
                }
            }
        }
    }

    /**
     * Like the overload above, but it sizes zero channels from the stored channel count and passes
     * the listener to ChannelManager.
     */
    public void updatePreviewChannel(LoginHandle loginHandle, UpdateZeroChannelListener listener) {
        Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));
        if (device != null) {
            device.isSupportPreview();

            int channelCount = device.getChannelCount();
            SDK_MULTIPLAY_EN stuMpEn = new SDK_MULTIPLAY_EN();
            boolean ret = INetSDK.QuerySystemInfo(loginHandle.handle, 257, stuMpEn, 5000);
            Log.d("updatePreviewChannel", ret + "");
            if (ret) {
                boolean suppert = stuMpEn.nEnable > 0 ? true : false;
                if (device.isSupportPreview() != suppert) {
                    device.setSupportPreview(suppert);
                    DeviceManager.instance().updateDevice(device);
                    // update device info and channel info
                    ChannelManager.instance().insertZeroChannel(device, channelCount, listener);
                }
            }
        }
    }

    /**
     * Account type 0 selects P2PURL_OVERSEAS, 1 QUICKURL, 2 DAHUAURL and 4 P2PURL; type 3 or any
     * other value keeps the overseas default. The parsed result code from DeviceListParse is
     * returned, and devicelist is filled.
     */
    public int getDeviceListByAccount(String account, String pass, int deviceAccountType, List<Device> devicelist) {
        String serverDomain = P2PURL_OVERSEAS;
        switch (deviceAccountType) {
        case 0:
            serverDomain = P2PURL_OVERSEAS;
            break;
        case 1:
            serverDomain = QUICKURL;
            break;
        case 2:
            serverDomain = DAHUAURL;
            break;
        case 4:
            serverDomain = P2PURL;
            break;
        }
        String listStr = INameSolution.instance().GetDeviceList(account, pass, serverDomain);

        return DeviceListParse.instance().parseListStr(listStr, devicelist, deviceAccountType);
    }

    /**
     * The account type does not affect the server here; it is only passed on to the parser.
     */
    public int getDeviceListByInstantOnAccount(String account, String pass, int deviceAccountType,
            List<DeviceEntity> devicelist) {
        String serverDomain = InstaonUrl;
        String listStr = INameSolution.instance().GetDeviceList(account, pass, serverDomain);
        return DeviceListParse.instance().parseRemoteDeviceListStr(listStr, devicelist, deviceAccountType);
    }

    /**
     * Queries the given url for the user's email and returns the address DeviceListParse extracts
     * from the reply.
     */
    public String getEmailByInstaonAccount(String userName, String url) {
        String emailString = INameSolution.instance().GetEmailByUserName(userName, url);
        String email = DeviceListParse.instance().parseEmailAddr(emailString);
        return email;
    }

    /**
     * The account type is not used; the request always goes to InstaonUrl, and the parsed result
     * code is returned.
     */
    public int deleteRemoteDeviceFromServer(int accountType, String deviceSequence, String devicename) {
        String serverDomain = InstaonUrl;
        String listStr = INameSolution.instance().DeleteDevsequence(deviceSequence, devicename, serverDomain);
        return DeviceListParse.instance().parseAddDeleteDevRes(listStr);
    }

    /**
     * Like the delete call, this ignores accountType and returns the parsed add result.
     */
    public int addRemoteDeviceToServer(int accountType, String deviceSequence, String name, String username,
            String passwd) {
        String serverDomain = InstaonUrl;
        String listStr = INameSolution.instance().AddDevsequence(deviceSequence, name, username, passwd, serverDomain);
        return DeviceListParse.instance().parseAddDeleteDevRes(listStr);
    }

    /**
     * Passes the disconnect to every non-null listener in the order they were attached.
     */
    @Override
    public void onDisConnect(String ip, int port, String deviceId) {
        for (ILoginStateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onDisconnect(ip, port, deviceId);
            }
        }
    }

    /**
     * Records the port the device was reached on, then refreshes channel data; remote entities and
     * local devices take different paths.
     */
    @Override
    public boolean onDeviceRealLogin(final LoginInfo loginInfo, final LoginHandle result, String deviceId) {
        // ids from 1000000 up refer to remote device entities, offset by 1000000
        if (Integer.valueOf(loginInfo.deviceId) >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
            DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.valueOf(loginInfo.deviceId) - 1000000);
            if (deviceEntity != null) {
                // The port is kept in the "mapport" preferences, keyed by serial number for remote
                // entities and by IP for local devices; commit writes it synchronously.
                SharedPreferences mapportInfo = mContext.getSharedPreferences("mapport", 0);
                SharedPreferences.Editor editor = mapportInfo.edit();
                editor.putInt(deviceEntity.getSN(), loginInfo.devicePort);
                editor.commit();

                // The channel refresh runs on its own thread, so this callback does not wait for
                // it.
                updateRemoteChannelInfo(result);
            }
        } else {
            Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginInfo.deviceId));
            if(device != null)
             {
                 SharedPreferences mapportInfo = mContext.getSharedPreferences("mapport", 0);
                 SharedPreferences.Editor editor = mapportInfo.edit();
                 editor.putInt(device.getIp(), loginInfo.devicePort);
                 editor.commit();
                 StringBuffer devType =new StringBuffer();
                 // Only the type string that this fills is used here; the filter result is not
                 // checked.
                 filtrateDevice(result, devType);
                // Door stations (type 1) only get their VTO flag updated; other devices get a
                // channel-name refresh in the background and then a synchronous preview-support
                // check.
                if (device.getType() == 1) {
                    UpdateHasDoor(result,devType.toString());
                } else {
                    updateChannelInfo(result,devType.toString());
                    updatePreviewChannel(result);
                }
            }
        }
        // Always returns true, including when no matching device or entity was found.
        return true;
    }

    @Override
    public void onBeforeLogout(String deviceId) {
        for (ILoginStateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onBeforeLogout(deviceId);
            }
        }
    }
}
