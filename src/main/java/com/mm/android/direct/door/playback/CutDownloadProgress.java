/*
 * Keeps three static listener slots shared across the process, for cut-download progress,
 * camera-add sync and query-task sync callbacks. Each set method replaces its slot's listener and
 * each clear method nulls it. All slots start null, so any reader must check for null before
 * calling.
 */
package com.mm.android.direct.door.playback;

public class CutDownloadProgress
{
	public static ICutDownloadProgress listener = null;

	/**
	 * Only one progress listener is held; setting another drops the previous one.
	 */
	public static void setCutDownloadProgressListener(ICutDownloadProgress cutDownloadProgress)
	{
		listener = cutDownloadProgress;
	}
	
	public static void clearCutDownloadProgressListener()
	{
		listener = null;
	}
	
	public interface ICutDownloadProgress
	{
		void onCutDownloadProgress(int result,String localfilepath);
	}
	
	public static IAddCameraSync addCameraSyncListener = null;
	
	public static void setAddCameraSyncListener(IAddCameraSync addCameraSync)
	{
		addCameraSyncListener = addCameraSync;
	}
	
	public static void clearAddCameraSyncListener()
	{
		addCameraSyncListener = null;
	}
	
	public interface IAddCameraSync
	{
		void onAddCameraSync();
	}
	
	public static IAddQueryTaskSync addQueryTaskSyncListener = null;
	
	public static void setAddQueryTaskSyncListener(IAddQueryTaskSync addQueryTaskSync)
	{
		addQueryTaskSyncListener = addQueryTaskSync;
	}
	
	public static void clearAddQueryTaskSyncListener()
	{
		addQueryTaskSyncListener = null;
	}
	
	public interface IAddQueryTaskSync
	{
		void onAddQueryTaskSync();
	}
}
