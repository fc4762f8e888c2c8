package com.mm.Component.NameSolution;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

/**
 * Finds a device by the way it is reached and logs in to it through LoginManager: a serial number
 * through the P2P servers, or a DDNS domain / IP address. The cloud-account calls go to the
 * account server (NameSolutionService).
 */
public class INameSolution {
    private static final int SPEC_CAP_DIRECT = 20;
    private static final int SPEC_CAP_P2P = 19;
    private static INameSolution sInstance;

    public static synchronized INameSolution instance() {
        if (sInstance == null) {
            sInstance = new INameSolution();
        }
        return sInstance;
    }

    /**
     * For a P2P device, p2pServer receives the server it was reached through (the first listed).
     */
    public LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] p2pServer) {
        if (info.LoginDeviceType == 0) {
            if (info.p2pServer != null && info.p2pServer.length > 0 && info.p2pServer[0] != null) {
                String server = info.p2pServer[0];
                server.getChars(0, Math.min(server.length(), p2pServer.length), p2pServer, 0);
            }
            return LoginManager.instance().login(info.deviceID, info.deviceSequence, info.port, info.user,
                    info.passWord, SPEC_CAP_P2P);
        }
        return LoginManager.instance().login(info.deviceID, info.domain, info.port, info.user, info.passWord,
                SPEC_CAP_DIRECT);
    }

    // The pre-login service and the P2P settings tune the connections to real servers; the
    // stand-in servers (NameSolutionService) answer at once and need neither.
    public void updatePreLoginDevice(DeviceLoginInfo info) {
    }

    public void deletePreLoginDevice(String deviceId) {
    }

    public void stopPreLoginService() {
    }

    public void setP2PUserPass(String server, String accessKey, String secretKey) {
    }

    public void AddP2PInfo(String server, String secretKey, String url, int port) {
    }

    public void setEasy4ipCloud(String server) {
    }

    public void setUseSSL(boolean use) {
    }

    public void setUseCA(boolean use) {
    }

    public void setAppServiceSwitch(boolean on) {
    }

    public String GetDeviceList(String account, String passWord, String serverDomain) {
        return NameSolutionService.instance().getDeviceList(account, passWord, serverDomain);
    }

    public String GetEmailByUserName(String userName, String url) {
        return NameSolutionService.instance().getEmail(userName, url);
    }

    public String AddDevsequence(String deviceSequence, String account, String user, String passWord,
            String serverDomain) {
        return NameSolutionService.instance().addDevice(deviceSequence, account, user, passWord, serverDomain);
    }

    public String DeleteDevsequence(String deviceSequence, String account, String serverDomain) {
        return NameSolutionService.instance().deleteDevice(deviceSequence, account, serverDomain);
    }
}
