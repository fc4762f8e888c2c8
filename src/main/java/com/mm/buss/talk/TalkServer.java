package com.mm.buss.talk;

import com.mm.audiotalk.NativeAudioTalker;

/**
 * The one audio talker of the app (NativeAudioTalker): opened for a talk, sampling the microphone
 * and sending it until the talk stops. The int calls return 0 or the talker's error code.
 */
public class TalkServer {
    /** Talker code: a talk is already open. */
    public static final int TALK_SESSION_EXISTS = 4;

    private static TalkServer mServer;
    private long mTalker;

    public static synchronized TalkServer instance() {
        if (mServer == null) {
            mServer = new TalkServer();
        }
        return mServer;
    }

    /** Opens a talk on behalf of the device user userName. */
    public synchronized int startTalk(String userName) {
        if (mTalker != 0) {
            return TALK_SESSION_EXISTS;
        }
        long talker = NativeAudioTalker.createAudioTalker(userName);
        int result = NativeAudioTalker.startTalk(talker);
        if (result != 0) {
            NativeAudioTalker.destroyAudioTalker(talker);
            return result;
        }
        NativeAudioTalker.startTransferAudio(talker);
        mTalker = talker;
        return 0;
    }

    public synchronized int stopTalk() {
        if (mTalker == 0) {
            return -1;
        }
        NativeAudioTalker.stopTransferAudio(mTalker);
        int result = NativeAudioTalker.stopTalk(mTalker);
        NativeAudioTalker.destroyAudioTalker(mTalker);
        mTalker = 0;
        return result;
    }

    /** Sends the microphone again after stopSampleAudio (the door station's mute). */
    public synchronized int startSampleAudio() {
        return mTalker != 0 ? NativeAudioTalker.startSampleAudio(mTalker) : -1;
    }

    public synchronized int stopSampleAudio() {
        return mTalker != 0 ? NativeAudioTalker.stopSampleAudio(mTalker) : -1;
    }
}
