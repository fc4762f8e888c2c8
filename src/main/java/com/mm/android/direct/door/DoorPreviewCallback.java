package com.mm.android.direct.door;

/**
 * What DoorPreviewManager reports to the door preview screen: window, record, audio and talk events.
 */
public interface DoorPreviewCallback {
    void onRemoveCamera(int winIndex, boolean isRecording);

    void onAudioChange(boolean enable);

    void onOpenDeviceList(int winIndex);

    void onRecordStop(int winIndex, int error);

    void onStartFlashBtn(int taskId);

    void vtoHangUp();

    void onAutoTalkFalid(long loginHandle);
}
