package com.mm.uc;

import android.view.SurfaceView;

/**
 * The control buttons and marks a cell shows over its video.
 */
public interface IWindow {
    void showOpenBtn();

    void hideOpenBtn();

    void showRefreshBtn();

    void hideRefreshBtn();

    void showReplayBtn();

    void hideReplayBtn();

    void showWaitProgress();

    void hideWaitProgress();

    boolean isWaitProgressVisibility();

    void showHelpBack();

    void hideHelpBack();

    SurfaceView getDispalyView();
}
