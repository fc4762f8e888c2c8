/*
 * Screens drive a play window through this contract: window indexes carry cameras, players and
 * flags, while positions and pages describe where cells sit. getWinPosition and getWinIndex
 * convert between the two. Playback calls come in a blocking form that returns an int status and a
 * void Async form, plus CurPage forms that take no index. Layout changes and gestures flow back
 * through the IWindowListener set with setWindowListener.
 */
package com.mm.uc;

import com.mm.Api.Camera;
import com.mm.Api.Time;

import java.util.Map;

/**
 * What a play window offers its screens: the page and cell layout, cameras per window index,
 * playing, recording, snapshots and the per-cell toolbar.
 */
public interface IWindowComponent {

    /** How a toolbar button flashes. */
    enum FlashMode {
        /**
         * Normal is the only constant, so the flash methods can be given only this value or null.
         */
        Normal
    }

    int getCurrentPage();
    int getWinPosition(int nWinIndex);
    int getWinIndex(int pos);
    int getPageCellNumber();
    void init(int maxWinCount, int defaultWinCount, int viewType);
    int getSplitNumber();
    int getPageCount();
    int getSelectedWindowIndex();
    boolean isWindowMaximized();
    boolean setSplitMode(int nCount);
    void setWindowListener(IWindowListener listener);
    void insertCellWindow(int nWinIndex);
    void removeCellWindow(int nWinIndex);
    IWindow getWindow(int nWinIndex);
    void notifyPTZEvent(int nWinIndex, IWindowListener.Direction direct);
    void setToolbarImageVisible(int nWinIndex, int nBtnIndex, int nVisible);
    void setToolbarImage(String strKey, int nImageID);
    void showToolbarImage(int nWinIndex, int nBtnIndex, String strKey);
    void setToolbarText(int nWinIndex, String txt);
    void cleanToolbarText(int nWinIndex);
    void setFreezeMode(boolean bFreeze);
    /**
     * setUIControlMode stores a mode under a key, and getUIControlMode reads it back by the same
     * key.
     */
    void setUIControlMode(int nMode, int nKey);
    int getUIControlMode(int nKey);
    void enablePTZ(int nWinIndex);
    void disablePTZ(int nWinIndex);
    void enableEZoom(int nWinIndex);
    void disableEZoom(int nWinIndex);
    void maximizeWindow(int nWinIndex);
    void resumeWindow(int nWinIndex);
    /**
     * addFlag and getFlag attach any key-value object to a window index, and addFlag's boolean
     * reports whether the value was stored.
     */
    boolean addFlag(int winIndex, Object key, Object value);
    Object getFlag(int winIndex, Object key);
    boolean setCellSelected(int nWinIndex);
    void switchToPage(int nWinIndex);
    void setNetworkParameter(int nTimeout);
    void addCamera(int nWinIndex, Camera cam);
    Camera getCamera(int nWinIndex);
    void removeCamera(int nWinIndex);
    /**
     * getAllCameras and setCameras exchange the whole camera map keyed by window index, while
     * clearCameras empties it.
     */
    Map<Integer, Camera> getAllCameras();
    void setCameras(Map<Integer, Camera> camMap);
    /**
     * A brother camera is added with both a main and a sub index but is read and removed by the
     * main index alone, and addBrotherCamera's boolean tells whether the pairing was accepted.
     */
    boolean addBrotherCamera(int mainWinIndex, int subWinIndex, Camera cam);
    Camera getBrotherCamera(int mainWinIndex);
    void removeBrotherCamera(int mainWinIndex);
    void clearCameras();
    boolean switchPlayer(int nWinIndex, boolean bAudio);
    /**
     * The void Async forms of play, stop, pause, resume and seek return no status, so their
     * outcome can only come back through a callback such as IPlayerEventListener.onPlayerResult,
     * whose type names the action.
     */
    int play(int nWinIndex);
    void playAsync(int nWinIndex);
    int stop(int nWinIndex);
    void stopAsync(int nWinIndex);
    int pause(int nWinIndex);
    void pauseAsync(int nWinIndex);
    int resume(int nWinIndex);
    void resumeAsync(int nWinIndex);
    int seek(int nWinIndex, Time time);
    void seekAsync(int nWinIndex, Time time);
    /**
     * These act on the windows of the page getCurrentPage reports, not on a single index.
     */
    void playCurPageAsync();
    void stopCurPageAsync();
    void pauseCurPageAsync();
    void resumeCurPageAsync();
    void closeAllAudio();
    int playAudio(int nWinIndex);
    int stopAudio(int nWinIndex);
    void setPlaySpeed(int nWinIndex, float speed);
    float getPlaySpeed(int nWinIndex);
    int getPlayerStatus(int nWinIndex);
    int snapShot(int nWinIndex, String strPath);
    int startRecord(int nWinIndex, String strPath, int recordType);
    int stopRecord(int nWinIndex);
    /**
     * translate, scale and setIdentity change a window's view transform, and getTranslateX,
     * getTranslateY and getScale read it back.
     */
    void translate(int nWinIndex, float x, float y);
    float getTranslateX(int nWinIndex);
    float getTranslateY(int nWinIndex);
    void scale(int nWinIndex, int scale);
    float getScale(int nWinIndex);
    void setIdentity(int nWinIndex);
    long getCurTime(int nWinIndex);
    boolean isStreamPlayed(int nWinIndex);
    boolean isRecording(int nWinIndex);
    void addStrategy(int strategType, int subType, int value);
    void cleanStrategy();
    void showPlayRander(int nWinIndex);
    void hidePlayRander(int nWinIndex);
    void clearCellWindow();
    boolean startToolbarBtnFlash(int nWinIndex, int nIndex, IWindowComponent.FlashMode mode);
    boolean stopToolbarBtnFlash(int nWinIndex, int nIndex, IWindowComponent.FlashMode mode);
}
