/*
 * Keeps a registry of player instances keyed by handle, each holding its windows in a map ordered
 * by index, and models playback as clock arithmetic rather than media. A window's current time is
 * its stored position plus the wall time since play or resume, scaled by speed: 3000 ms at speed 2
 * from position 100 reads 106. Pause, stop and speed changes fold that elapsed time into the
 * position, and seek replaces it. One delayed main-looper task, guarded by a flag, reports times,
 * stops windows that reach their end, and reposts itself while any window still plays short of its
 * end.
 */
package com.mm.stub;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.uc.IPlayerEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native player library (libPlayerComponent, a video renderer). The JNI stand-in
 * stubs/jni/PlayerComponent.c hands every native of com.mm.Api.PlayerComponentApi to the static
 * method of the same name here. Per window it keeps the camera JSON (returned unchanged), a
 * brother camera, status (0 playing, 1 stopped, 2 paused, 3 requesting, 4 failed), speed, zoom,
 * record and audio state. Nothing is decoded or drawn: a camera plays when its device (the device
 * SDK stand-in) accepts the login it carries, or for a file camera a record file this stand-in
 * wrote. Async calls and record stops report to the window listener on the main looper, and
 * playing recordings and files report their time each second until their end. Snapshots write a
 * small grey JPEG; a record is a small text file that names its begin and end time and the
 * camera. The current page comes from the page hooks
 * (onChangePage, onChangeSplit, onMaxWindow, onResumeWindow), which also apply the strategies
 * added with addStrategy; window index n is taken to stand at position n.
 */
public final class PlayerStub {
    static final int PLAYING = 0, STOPPED = 1, PAUSED = 2, REQUESTING = 3, FAILED = 4;
    static final int OK = 1, FAIL = -1;

    private static final Map<Long, PlayerStub> sPlayers = new HashMap<>();
    private static long sNextHandle = 1;
    private static long sNextPlayHandle = 1;

    private Object mListener;
    private long mPageHandle;
    private int mPage = 0;
    private int mPageCells = 4;
    private final TreeMap<Integer, Win> mWins = new TreeMap<>();
    private final List<int[]> mStrategies = new ArrayList<>();
    private boolean mTicking;

    /** One window: its main player, or the brother player after switchPlayer. */
    static final class Win {
        String camera;
        String brother;
        int brotherSub;
        boolean onBrother;
        int status = STOPPED;
        float speed = 1f;
        float scale = 1f;
        float tx, ty;
        int streamType = -1;
        String recordPath;
        long recordBegin;
        boolean audio;
        boolean fishEye;
        long playHandle;
        long posTime;
        long endTime;
        long startMs;

        String active() {
            return onBrother ? brother : camera;
        }
    }

    private static synchronized PlayerStub get(long h) {
        return sPlayers.get(h);
    }

    private Win win(int index) {
        return mWins.get(index);
    }

    private static JsonObject json(String camera) {
        try {
            return JsonParser.parseString(camera).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    // ---- lifecycle ----

    public static synchronized long createObject() {
        long h = sNextHandle++;
        sPlayers.put(h, new PlayerStub());
        return h;
    }

    public static synchronized void destroyObject(long h) {
        sPlayers.remove(h);
    }

    public static int init(long h) {
        return get(h) != null ? 0 : -1;
    }

    public static void uninit(long h) {
        PlayerStub p = get(h);
        if (p != null) {
            p.mListener = null;
        }
    }

    public static void setWindowListener(Object listener, long h) {
        get(h).mListener = listener;
    }

    public static void setPageHandle(long pageHandle, long h) {
        get(h).mPageHandle = pageHandle;
    }

    public static void setNetworkParameter(int timeout, long h) {
    }

    public static void setPlaySDKLogLevel(int level, long h) {
    }

    // ---- cameras ----

    public static void addCamera(int index, String camera, long h) {
        PlayerStub p = get(h);
        Win w = p.win(index);
        if (w == null) {
            w = new Win();
            p.mWins.put(index, w);
        }
        w.camera = camera;
        w.onBrother = false;
        w.status = STOPPED;
        w.streamType = json(camera).has("streamType") ? json(camera).get("streamType").getAsInt() : 0;
    }

    public static String getCamera(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? null : w.active();
    }

    /** Drops the window's camera; a recording of it is finished first, as stop does. */
    public static void removeCamera(int index, long h) {
        PlayerStub p = get(h);
        p.finishRecord(index);
        p.mWins.remove(index);
    }

    public static String getAllCamera(long h) {
        JsonObject all = new JsonObject();
        for (Map.Entry<Integer, Win> e : get(h).mWins.entrySet()) {
            all.add(String.valueOf(e.getKey()), json(e.getValue().active()));
        }
        return all.toString();
    }

    public static String getAllCameraIndex(long h) {
        StringBuilder sb = new StringBuilder("{\"indexs\":[");
        String sep = "";
        for (Integer index : get(h).mWins.keySet()) {
            sb.append(sep).append(index);
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    public static boolean isCameraMapEmpty(long h) {
        return get(h).mWins.isEmpty();
    }

    public static void clearCameras(long h) {
        PlayerStub p = get(h);
        for (Integer index : p.mWins.keySet()) {
            p.finishRecord(index);
        }
        p.mWins.clear();
    }

    public static boolean isCameraExist(int index, long h) {
        return get(h).win(index) != null;
    }

    public static boolean addBrotherCamera(int index, int subIndex, String camera, long h) {
        Win w = get(h).win(index);
        if (w == null) {
            return false;
        }
        w.brother = camera;
        w.brotherSub = subIndex;
        return true;
    }

    public static String getBrotherCamera(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? null : w.brother;
    }

    public static void removeBrotherCamera(int index, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.brother = null;
            w.onBrother = false;
        }
    }

    /** Makes the other player of the window the active one, stopping the current one first if asked. */
    public static boolean switchPlayer(int index, boolean stopFirst, long h) {
        Win w = get(h).win(index);
        if (w == null || w.brother == null) {
            return false;
        }
        if (stopFirst) {
            w.status = STOPPED;
        }
        w.onBrother = !w.onBrother;
        return true;
    }

    public static int getWinIndexByPlayHandle(long playHandle, long h) {
        for (Map.Entry<Integer, Win> e : get(h).mWins.entrySet()) {
            if (e.getValue().playHandle == playHandle) {
                return e.getKey();
            }
        }
        return -1;
    }

    // ---- play control ----

    /**
     * OK when the device accepts the login the camera carries (at its serial number for P2P, else
     * its domain or IP), or a file camera names a record file; else the SDK's error or FAIL.
     */
    private static int canPlay(String camera) {
        JsonObject o = json(camera);
        if (o.has("filePath")) {
            return fileTimes(o.get("filePath").getAsString()) != null ? OK : FAIL;
        }
        if (!o.has("loginParam")) {
            return FAIL;
        }
        LoginParam p = new Gson().fromJson(o.get("loginParam"), LoginParam.class);
        long login = INetSDK.LoginEx2(p.loginType == 0 ? p.deviceSequence : p.domain, p.port, p.user, p.passWord,
                0, null, null, null);
        return login != 0 && INetSDK.Logout(login) ? OK : INetSDK.GetLastError();
    }

    /** Begin and end (epoch seconds) from the first line of a record file: "record begin end". */
    private static long[] fileTimes(String path) {
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(path))) {
            String[] head = String.valueOf(in.readLine()).split(" ");
            return head.length >= 3 && head[0].equals("record")
                    ? new long[] {Long.parseLong(head[1]), Long.parseLong(head[2])} : null;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private int start(int index) {
        Win w = win(index);
        int result = w == null || w.active() == null ? FAIL : canPlay(w.active());
        if (result != OK) {
            if (w != null) {
                w.status = FAILED;
            }
            return result;
        }
        JsonObject o = json(w.active());
        w.posTime = o.has("beginTime") ? o.get("beginTime").getAsLong() : now() / 1000;
        w.endTime = o.has("endTime") ? o.get("endTime").getAsLong() : 0;
        if (o.has("filePath")) {
            long[] times = fileTimes(o.get("filePath").getAsString());
            w.posTime = times[0];
            w.endTime = times[1];
            final int ev = eventIndex(index);
            post(new Runnable() {
                public void run() {
                    if (listener() != null) {
                        listener().onFileTime(ev, new Time(times[0]), new Time(times[1]));
                    }
                }
            });
        }
        w.startMs = now();
        w.playHandle = sNextPlayHandle++;
        w.status = PLAYING;
        scheduleTick();
        return OK;
    }

    /** Once a second: the play time of each playing recording or file, and its end. */
    private void scheduleTick() {
        if (!mTicking) {
            mTicking = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    mTicking = false;
                    for (Map.Entry<Integer, Win> e : mWins.entrySet()) {
                        Win w = e.getValue();
                        if (w.status != PLAYING || w.endTime == 0) {
                            continue;
                        }
                        int ev = eventIndex(e.getKey());
                        long cur = Math.min(curTime(w), w.endTime);
                        if (listener() != null) {
                            listener().onPlayerTime(ev, new Time(cur));
                        }
                        if (cur >= w.endTime) {
                            w.posTime = cur;
                            w.status = STOPPED;
                            if (listener() != null) {
                                listener().onPlayFinished(ev);
                            }
                        } else {
                            scheduleTick();
                        }
                    }
                }
            }, 1000);
        }
    }

    private int eventIndex(int index) {
        Win w = win(index);
        return (w != null && w.onBrother) ? index + w.brotherSub : index;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private IPlayerEventListener listener() {
        return (IPlayerEventListener) mListener;
    }

    private void playAsyncInner(final int index) {
        final int ev = eventIndex(index);
        Win w = win(index);
        if (w != null) {
            w.status = REQUESTING;
        }
        post(new Runnable() {
            public void run() {
                if (listener() == null) {
                    start(index);
                    return;
                }
                listener().onStreamStartRequest(ev);
                int result = start(index);
                listener().onPlayerResult(ev, result, 0);
                if (result == OK) {
                    listener().onStreamPlayed(ev);
                }
            }
        });
    }

    private void report(int index, final int result, final int type) {
        final int ev = eventIndex(index);
        post(new Runnable() {
            public void run() {
                if (listener() != null) {
                    listener().onPlayerResult(ev, result, type);
                }
            }
        });
    }

    private int stopInner(int index) {
        Win w = win(index);
        if (w == null) {
            return FAIL;
        }
        finishRecord(index);
        w.posTime = curTime(w);
        w.status = STOPPED;
        w.audio = false;
        return OK;
    }

    private int pauseInner(int index) {
        Win w = win(index);
        if (w == null || w.status != PLAYING) {
            return FAIL;
        }
        w.posTime = curTime(w);
        w.status = PAUSED;
        return OK;
    }

    private int resumeInner(int index) {
        Win w = win(index);
        if (w == null || w.status != PAUSED) {
            return FAIL;
        }
        w.startMs = now();
        w.status = PLAYING;
        scheduleTick();
        return OK;
    }

    private int seekInner(int index, long second) {
        Win w = win(index);
        if (w == null) {
            return FAIL;
        }
        w.posTime = second;
        w.startMs = now();
        return OK;
    }

    public static int play(int index, long h) {
        return get(h).start(index);
    }

    public static void playAsync(int index, long h) {
        get(h).playAsyncInner(index);
    }

    public static int stop(int index, long h) {
        return get(h).stopInner(index);
    }

    public static void stopAsync(int index, long h) {
        PlayerStub p = get(h);
        p.report(index, p.stopInner(index), 1);
    }

    public static int pause(int index, long h) {
        return get(h).pauseInner(index);
    }

    public static void pauseAsync(int index, long h) {
        PlayerStub p = get(h);
        p.report(index, p.pauseInner(index), 2);
    }

    public static int resume(int index, long h) {
        return get(h).resumeInner(index);
    }

    public static void resumeAsync(int index, long h) {
        PlayerStub p = get(h);
        p.report(index, p.resumeInner(index), 3);
    }

    public static int seek(int index, long second, long h) {
        return get(h).seekInner(index, second);
    }

    public static void seekAsync(int index, long second, long h) {
        PlayerStub p = get(h);
        p.report(index, p.seekInner(index, second), 4);
    }

    public static void playCurPageAsync(long h) {
        PlayerStub p = get(h);
        for (int index : p.pageWindows(p.mPage, p.mPageCells)) {
            if (p.win(index).status != PLAYING) {
                p.playAsyncInner(index);
            }
        }
    }

    public static void stopCurPageAsync(long h) {
        PlayerStub p = get(h);
        for (int index : p.pageWindows(p.mPage, p.mPageCells)) {
            stopAsync(index, h);
        }
    }

    public static void pauseCurPageAsync(long h) {
        PlayerStub p = get(h);
        for (int index : p.pageWindows(p.mPage, p.mPageCells)) {
            pauseAsync(index, h);
        }
    }

    public static void resumeCurPageAsync(long h) {
        PlayerStub p = get(h);
        for (int index : p.pageWindows(p.mPage, p.mPageCells)) {
            resumeAsync(index, h);
        }
    }

    // ---- audio and attributes ----

    public static void closeAllAudio(long h) {
        for (Win w : get(h).mWins.values()) {
            w.audio = false;
        }
    }

    public static int playAudio(int index, long h) {
        Win w = get(h).win(index);
        if (w == null || w.status != PLAYING) {
            return FAIL;
        }
        w.audio = true;
        return OK;
    }

    public static int stopAudio(int index, long h) {
        Win w = get(h).win(index);
        if (w == null) {
            return FAIL;
        }
        w.audio = false;
        return OK;
    }

    public static void setPlaySpeed(int index, float speed, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.posTime = curTime(w);
            w.startMs = now();
            w.speed = speed;
        }
    }

    public static float getPlaySpeed(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? 0 : w.speed;
    }

    public static void setStreamType(int index, int type, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.streamType = type;
        }
    }

    public static int getStreamType(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? -1 : w.streamType;
    }

    public static int getPlayerStatus(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? STOPPED : w.status;
    }

    /** The stream is open: playing, or paused (as a frame step leaves it). */
    public static boolean isStreamPlayed(int index, long h) {
        int status = getPlayerStatus(index, h);
        return status == PLAYING || status == PAUSED;
    }

    public static boolean isRecording(int index, long h) {
        Win w = get(h).win(index);
        return w != null && w.recordPath != null;
    }

    private static long curTime(Win w) {
        long elapsed = w.status == PLAYING ? (long) ((now() - w.startMs) * w.speed / 1000) : 0;
        return w.posTime + elapsed;
    }

    /** Epoch seconds: the camera's begin time (or the start of play) plus the time played. */
    public static long getCurTime(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? -1 : curTime(w);
    }

    /** Pauses a playing stream, then steps a paused one by a frame (a second here) and reports its time. */
    public static int playNextFrame(int index, long h) {
        PlayerStub p = get(h);
        p.pauseInner(index);
        Win w = p.win(index);
        if (w == null || w.status != PAUSED) {
            return FAIL;
        }
        w.posTime += 1;
        if (w.endTime != 0 && p.listener() != null) {
            p.listener().onPlayerTime(p.eventIndex(index), new Time(w.posTime));
        }
        return OK;
    }

    public static int playContinuousFrame(int index, long h) {
        return resume(index, h);
    }

    // ---- snapshot and record ----

    private static boolean prepare(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }

    /** Writes a small grey JPEG, the stand-in for the current frame. */
    public static int snapShot(int index, String path, int format, long h) {
        if (!isStreamPlayed(index, h) || !prepare(path)) {
            return FAIL;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(INetSDK.jpeg());
        } catch (IOException e) {
            return FAIL;
        }
        return OK;
    }

    public static int startRecord(int index, String path, int type, long h) {
        return startRecordEx(index, path, type, Long.MAX_VALUE, h);
    }

    /** Starts a record file ("record begin end" and the camera), when there is room for it. */
    public static int startRecordEx(int index, String path, int type, long spaceLeft, long h) {
        Win w = get(h).win(index);
        if (w == null || w.status != PLAYING || w.recordPath != null || spaceLeft <= 0 || !prepare(path)) {
            return FAIL;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            w.recordBegin = curTime(w);
            out.write(("record " + w.recordBegin + " " + w.recordBegin + "\n" + w.active() + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            return FAIL;
        }
        w.recordPath = path;
        return OK;
    }

    public static int stopRecord(int index, long h) {
        return get(h).finishRecord(index);
    }

    /** Writes the end time into the record file's first line and reports the stop to the listener. */
    private int finishRecord(int index) {
        Win w = win(index);
        if (w == null || w.recordPath == null) {
            return FAIL;
        }
        String path = w.recordPath;
        w.recordPath = null;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(("record " + w.recordBegin + " " + curTime(w) + "\n" + w.active() + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            return FAIL;
        }
        final int ev = eventIndex(index);
        post(new Runnable() {
            public void run() {
                if (listener() != null) {
                    listener().onRecordStop(ev, 0);
                }
            }
        });
        return OK;
    }

    // ---- zoom, translate, fish-eye ----

    public static void translate(int index, float dx, float dy, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.tx += dx;
            w.ty += dy;
        }
    }

    public static float getTranslateX(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? 0 : w.tx;
    }

    public static float getTranslateY(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? 0 : w.ty;
    }

    public static void scale(int index, int scale, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.scale = scale;
        }
    }

    public static float getScale(int index, long h) {
        Win w = get(h).win(index);
        return w == null ? 1 : w.scale;
    }

    public static void setIdentity(int index, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.scale = 1;
            w.tx = 0;
            w.ty = 0;
        }
    }

    public static void onEZoomBegin(int index, long h) {
    }

    /** Multiplies the zoom by the step, kept within 1..8. */
    public static void onEZooming(int index, float step, long h) {
        Win w = get(h).win(index);
        if (w != null) {
            w.scale = Math.max(1f, Math.min(8f, w.scale * step));
        }
    }

    public static void onEZoomEnd(int index, long h) {
    }

    public static boolean onTranslateBegin(int index, long h) {
        return getScale(index, h) > 1;
    }

    public static void onTranslating(int index, float dx, float dy, long h) {
        translate(index, dx, dy, h);
    }

    public static boolean onTranslateEnd(int index, long h) {
        return getScale(index, h) > 1;
    }

    public static boolean enableFishEye(int index, long h) {
        Win w = get(h).win(index);
        if (w == null || w.status != PLAYING) {
            return false;
        }
        w.fishEye = true;
        return true;
    }

    public static boolean disableFishEye(int index, long h) {
        Win w = get(h).win(index);
        if (w == null || !w.fishEye) {
            return false;
        }
        w.fishEye = false;
        return true;
    }

    public static boolean onFishEyeBegin(int index, float x, float y, long h) {
        Win w = get(h).win(index);
        return w != null && w.fishEye;
    }

    public static void onFishEyeDoing(int index, float x, float y, long h) {
        translate(index, x, y, h);
    }

    public static boolean onFishEyeEnd(int index, long h) {
        return onFishEyeBegin(index, 0, 0, h);
    }

    // ---- page model hooks, strategies, surfaces and policy ----

    public static void addStrategy(int type, int subType, int value, long h) {
        get(h).mStrategies.add(new int[] {type, subType, value});
    }

    public static void cleanStrategy(long h) {
        get(h).mStrategies.clear();
    }

    /** Windows with a camera on a page of the given size, as positions equal to window indexes. */
    private List<Integer> pageWindows(int page, int cells) {
        List<Integer> list = new ArrayList<>();
        for (Integer index : mWins.keySet()) {
            if (index >= page * cells && index < (page + 1) * cells) {
                list.add(index);
            }
        }
        return list;
    }

    /**
     * Applies the strategies added for a trigger (PlayerComponentApi.STRATEG_C_*) to the windows:
     * sub type 1 to players that are recording, sub type 0 to the others.
     */
    private void applyStrategies(int trigger, List<Integer> windows, List<Integer> except, long h) {
        for (int index : windows) {
            Win w = win(index);
            if (except.contains(index) || w == null) {
                continue;
            }
            boolean recording = w.recordPath != null;
            for (int[] s : mStrategies) {
                if (s[0] != trigger || (s[1] == 1) != recording) {
                    continue;
                }
                if (s[2] == 100 && w.status != PLAYING) {
                    playAsyncInner(index);
                } else if (s[2] == 101) {
                    stopAsync(index, h);
                } else if (s[2] == 102 || s[2] == 106) {
                    finishRecord(index);
                    pauseAsync(index, h);
                } else if (s[2] == 103) {
                    resumeAsync(index, h);
                }
            }
        }
    }

    private void setPage(int page, int cells) {
        mPage = page;
        mPageCells = cells;
    }

    public static void onMaxWindow(int index, int page, int cells, long h) {
        PlayerStub p = get(h);
        List<Integer> left = p.pageWindows(p.mPage, p.mPageCells);
        p.setPage(page, cells);
        p.applyStrategies(1002, left, java.util.Collections.singletonList(index), h);
    }

    public static void onResumeWindow(int index, int page, int cells, long h) {
        PlayerStub p = get(h);
        p.setPage(page, cells);
        p.applyStrategies(1003, p.pageWindows(page, cells), java.util.Collections.singletonList(index), h);
    }

    public static void onChangePage(int from, int to, int cells, long h) {
        PlayerStub p = get(h);
        p.setPage(to, cells);
        p.applyStrategies(1000, p.pageWindows(from, cells), new ArrayList<Integer>(), h);
        p.applyStrategies(1001, p.pageWindows(to, cells), new ArrayList<Integer>(), h);
    }

    public static void onChangeSplit(int fromSplit, int toSplit, int page, int fromCells, long h) {
        PlayerStub p = get(h);
        List<Integer> left = p.pageWindows(p.mPage, p.mPageCells);
        p.setPage(page, toSplit);
        List<Integer> entered = p.pageWindows(page, toSplit);
        p.applyStrategies(1004, left, entered, h);
        p.applyStrategies(1005, entered, left, h);
    }

    public static void onSurfaceViewCreate(int index, Object surface, long h) {
    }

    public static void onSurfaceViewChange(int index, Object surface, int width, int height, long h) {
    }

    public static void onSurfaceViewNativeWindowCreate(int index, Object surface, long h) {
    }

    public static void onSurfaceViewNativeWindowChange(int index, Object surface, int width, int height, long h) {
    }

    public static void onSurfaceViewNativeWindowDestroy(int index, long h) {
    }

    public static long setRealPlayPolicy(int index, int policyType, int refreshTime, int waitM3u8Time,
                                         long checkInterval, long h) {
        return get(h) != null ? 0 : -1;
    }

    public static void setSEnhanceMode(int index, int mode, long h) {
    }

    public static void setUseGpu(int index, boolean useGpu, long h) {
    }
}
