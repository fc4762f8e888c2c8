/*
 * Wraps a native talk library as static methods. createAudioTalker returns a long handle, and
 * every other method here except testAudioTalker takes that handle to act on the same native
 * talker. A caller therefore creates a talker first and ends with destroyAudioTalker. As the
 * startTalk comment says, setSEnhanceMode is meant to be called before startTalk.
 */
package com.mm.audiotalk;

/**
 * Has only static members and keeps no Java-side state, so the handle returned by
 * createAudioTalker is the caller's to hold and pass back.
 */
public class NativeAudioTalker {

    static {
        // Runs once, when the class is first initialized and before any native method can be
        // called; if the library cannot be loaded, that first use fails with UnsatisfiedLinkError.
        System.loadLibrary("XTalkComponent");
    }

    /**
     * 创建AudioTalker
     *
     * @return 返回AudioTalker句柄
     */
    public static native long createAudioTalker(String userName);

    /**
     * 销毁AudioTalker
     */
    public static native void destroyAudioTalker(long coreTalkerId);

    /**
     * 启动音频转发
     */
    public static native void startTransferAudio(long coreTalkerId);

    /**
     * 停止音频转发
     */
    public static native void stopTransferAudio(long coreTalkerId);

    /**
     * 单元测试接口
     *
     * @param test 测试参数
     */
    public static native void testAudioTalker(int test);


    /**
     * 启动对讲功能</br>
     * <p>
     * 开启服务前可以调用{@link #setSEnhanceMode(int, long)}修改对讲时的处理方式
     */
    public static native int startTalk(long coreTalkerId);

    /**
     * 停止对讲功能
     */
    public static native int stopTalk(long coreTalkerId);

    /**
     * 启动采样功能
     */
    public static native int startSampleAudio(long coreTalkerId);

    /**
     * 停止音视频采集
     */
    public static native int stopSampleAudio(long coreTalkerId);

    /**
     * 修改对讲时的处理方式
     *
     * @param mode 处理方式
     */
    public static native void setSEnhanceMode(int mode, long coreTalkerId);

    /**
     * 在对讲时播放提示音
     */
    public static native int playSound(long coreTalkerId);

    /**
     * 终止播放提示音
     */
    public static native int stopSound(long coreTalkerId);

    /**
     * 通知设备开始录制语音
     */
    public static native int requestOtherSideToStartRecord(long coreTalkerId);

    /**
     * 通知设备停止录制语音
     */
    public static native int requestOtherSideToStopRecord(long coreTalkerId);

    /**
     * 设置监听回调接口
     */
    public static native int setListener(long coreTalkerId, Object listener);
}
