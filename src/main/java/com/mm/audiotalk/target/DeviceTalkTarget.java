/*
 * Carries the settings for talking to a device: a login handle string, whether talk runs over a
 * channel and which channel, and whether parameters are decided automatically. The fields are
 * plain get/set pairs with no checks.
 */
package com.mm.audiotalk.target;

public class DeviceTalkTarget extends TalkerTarget {

    private String loginHandle;
    // 是否使用通道对讲
    private boolean isTalkWithChannel;
    // 是否是自动判断参数
    private boolean isAutoDecideParam;
    // 对讲通道
    private int talkChannel;

    public String getLoginHandle() {
        return loginHandle;
    }

    public void setLoginHandle(String loginHandle) {
        this.loginHandle = loginHandle;
    }

    public boolean isTalkWithChannel() {
        return isTalkWithChannel;
    }

    public void setTalkWithChannel(boolean isTalkWithChannel) {
        this.isTalkWithChannel = isTalkWithChannel;
    }

    public int getTalkChannel() {
        return talkChannel;
    }

    public void setTalkChannel(int talkChannel) {
        this.talkChannel = talkChannel;
    }

    public boolean isAutoDecideParam() {
        return isAutoDecideParam;
    }

    public void setAutoDecideParam(boolean isAutoDecideParam) {
        this.isAutoDecideParam = isAutoDecideParam;
    }

    /**
     * Returns the fixed value 0 for every instance of this target type.
     */
    @Override
    public int getIdentify() {
        return 0x0;
    }


}
