/*
 * Holds three static, process-wide callback slots: one progress listener that takes an integer
 * progress and a URL, and two sync listeners that take no arguments. Each slot has its own static
 * set and clear pair. Setting a slot replaces the previous listener, and clearing it stores null,
 * so any caller must null-check a slot before invoking it.
 */
package com.mm.android.direct.playback;

public class CutDownloadProgress {

	public static ICutDownloadProgress listener = null;

	public static IAddCameraSync addCameraSyncListener = null;

	public static IAddQueryTaskSync addQueryTaskSyncListener = null;

	public static void setCutDownloadProgressListener(
			ICutDownloadProgress listener) {
		CutDownloadProgress.listener = listener;
	}

	public static void clearCutDownloadProgressListener() {
		CutDownloadProgress.listener = null;
	}

	public static void setAddCameraSyncListener(
			IAddCameraSync addCameraSyncListener) {
		CutDownloadProgress.addCameraSyncListener = addCameraSyncListener;
	}

	public static void clearAddCameraSyncListener() {
		CutDownloadProgress.addCameraSyncListener = null;
	}

	public static void setAddQueryTaskSyncListener(
			IAddQueryTaskSync addQueryTaskSyncListener) {
		CutDownloadProgress.addQueryTaskSyncListener = addQueryTaskSyncListener;
	}

	public static void clearAddQueryTaskSyncListener() {
		CutDownloadProgress.addQueryTaskSyncListener = null;
	}

	public interface ICutDownloadProgress {
		public void onCutDownloadProgress(int progress, String url);
	}

	public interface IAddCameraSync {
		public void onAddCameraSync();
	}

	public interface IAddQueryTaskSync {
		public void onAddQueryTaskSync();
	}

}
