/*
 * Hands out talker handles from a synchronized registry and records each talker's flags; calls on
 * an unknown handle do nothing or return -1. Stopping a talk, or asking the other side to start
 * recording, needs a talk already started, and starting or stopping a talk also sets or clears
 * sampling.
 */
package com.mm.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native talk library (libXTalkComponent, an audio device). The JNI stand-in
 * stubs/jni/XTalkComponent.c hands every native of com.mm.audiotalk.NativeAudioTalker to the
 * static method of the same name here. It hands out talker handles and keeps each talker's
 * state; the int calls return 0 (OK) for a live handle and -1 for an unknown one. No sound is
 * captured or played.
 */
public final class TalkerStub {
    private static final Map<Long, TalkerStub> sTalkers = new HashMap<>();
    private static long sNextHandle = 1;

    private final String mUser;
    private boolean mTalking, mSampling, mTransferring, mSound, mOtherSideRecording;
    private int mEnhanceMode;
    private Object mListener;

    private TalkerStub(String user) {
        mUser = user;
    }

    private static synchronized TalkerStub get(long h) {
        return sTalkers.get(h);
    }

    public static synchronized long createAudioTalker(String user) {
        long h = sNextHandle++;
        sTalkers.put(h, new TalkerStub(user));
        return h;
    }

    public static synchronized void destroyAudioTalker(long h) {
        sTalkers.remove(h);
    }

    public static void startTransferAudio(long h) {
        TalkerStub t = get(h);
        if (t != null) {
            t.mTransferring = true;
        }
    }

    public static void stopTransferAudio(long h) {
        TalkerStub t = get(h);
        if (t != null) {
            t.mTransferring = false;
        }
    }

    public static void testAudioTalker(int test) {
    }

    public static int startTalk(long h) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mTalking = true;
        t.mSampling = true;
        return 0;
    }

    public static int stopTalk(long h) {
        TalkerStub t = get(h);
        if (t == null || !t.mTalking) {
            return -1;
        }
        t.mTalking = false;
        t.mSampling = false;
        return 0;
    }

    public static int startSampleAudio(long h) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mSampling = true;
        return 0;
    }

    public static int stopSampleAudio(long h) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mSampling = false;
        return 0;
    }

    public static void setSEnhanceMode(int mode, long h) {
        TalkerStub t = get(h);
        if (t != null) {
            t.mEnhanceMode = mode;
        }
    }

    public static int playSound(long h) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mSound = true;
        return 0;
    }

    public static int stopSound(long h) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mSound = false;
        return 0;
    }

    public static int requestOtherSideToStartRecord(long h) {
        TalkerStub t = get(h);
        if (t == null || !t.mTalking) {
            return -1;
        }
        t.mOtherSideRecording = true;
        return 0;
    }

    public static int requestOtherSideToStopRecord(long h) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mOtherSideRecording = false;
        return 0;
    }

    public static int setListener(long h, Object listener) {
        TalkerStub t = get(h);
        if (t == null) {
            return -1;
        }
        t.mListener = listener;
        return 0;
    }
}
