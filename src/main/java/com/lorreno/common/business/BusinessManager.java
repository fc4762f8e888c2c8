/*
 * Wraps one native object, identified by a long handle that the constructor creates. Each public
 * method checks that the handle is non-zero and then forwards to a static native method that takes
 * the handle. If the handle is zero, the method returns a failure value instead: -1, false, null
 * or an empty string. Callers in this program use it in this order: construct, createBusiness,
 * initRestApi, the operation, uninitRestApi, then destroyObject.
 */
package com.lorreno.common.business;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.api.RestApiConfig;
import com.lorreno.opensdk.login.ServerInfo;

public class BusinessManager {
	private final String TAG = "LCOpenSDK BusinessManager";
	/**
	 * Zero means native creation failed; every public method tests this before any native call.
	 */
	private long mHandle = 0;

	public BusinessManager() {
		Logger.d(TAG, "BusinessManager()");
		// Creation failure is only logged, not thrown, so a failed instance still exists and
		// answers every call with its failure value.
		mHandle = createObject();

		if (mHandle == 0) {
			Logger.e(TAG, "createObject failed");
		}
	}

	/*********public************************************************************/

	public int checkHeartBeat() {
		Logger.d(TAG, "checkHeartBeat()");
		int nRet = -1;
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");

			// A zero handle gives -1; otherwise the native result is returned unchanged.
			nRet = -1;
			return nRet;
		}
		
		nRet = checkHeartBeat(mHandle);

		return nRet;
	}

	public void createBusiness(String strSessionId) {
		Logger.d(TAG, "createBusiness()");
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");

			return;
		}
		
		// The native signature takes the session id first and the handle last.
		createBusiness(strSessionId, mHandle);
	}

	public void destroyObject() {
		Logger.d(TAG, "destroyObject()");
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");

			return;
		}
		
		destroyObject(mHandle);
	}

	/**
	 * Exposes the raw native handle, which is zero if creation failed.
	 */
	public long getHandle() {
		return mHandle;
	}

	public ServerInfo getServerConfig(int nServerType, String strServerName) {
		Logger.d(TAG, "getServerConfig()");
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");
			return null;
		}
		
		return getServerConfig(nServerType, strServerName, mHandle);
	}

	public int hmacSha256Base64Encrypt(byte[] pbLocalKey, byte[] pbSrc, byte[] pbDest, int[] nDestLen) {
		Logger.d(TAG, "checkHeartBeat()");

		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");
			return -1;
		}

		// The native result is discarded, so this returns 0 whenever the handle is non-zero. The
		// output lands in pbDest, and its length in nDestLen[0]. The source comes before the key
		// in the native argument order.
		hmacSha256Base64Encrypt(mHandle, pbSrc, pbLocalKey, pbDest, nDestLen);
		return 0;
	}

	public boolean initRestApi(RestApiConfig config) {
		Logger.d(TAG, "initRestApi()");
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");
			return false;
		}
		
		return initRestApi(config, mHandle);
	}

	public String prepare(String host) {
		Logger.d(TAG, "prepare()");
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");
			// An empty string, not null, signals a missing handle here.
			return "";
		}
		
		return prepare(host, mHandle);
	}

	public boolean uninitRestApi() {
		Logger.d(TAG, "uninitRestApi()");
		
		if (mHandle == 0) {
			Logger.e(TAG, "handle is null");
			return false;
		}
		
		return uninitRestApi(mHandle);
	}

	/*********private************************************************************/

	/* 创建Object */
	private static native long createObject();

	/* 销毁Object */
	private static native void destroyObject(long lHandle);

	/* 检测心跳 */
	private static native int checkHeartBeat(long lHandle);

	/* 创建Business */
	private static native void createBusiness(String strSessionId, long lHandle);

	/* 获取服务器配置 */
	private static native ServerInfo getServerConfig(int nServerType, String strServerName, long lHandle);

    private static native String prepare(String strHost, long lHandle);

    private static native boolean initRestApi(RestApiConfig cfg, long lHandle);
	private static native boolean uninitRestApi(long lHandle);
	/**
	 * nOutSize is a one-element array used as an out parameter for the written length.
	 */
	private static native int hmacSha256Base64Encrypt(long lHandle, byte[] pbSrc, byte[] pbKey, byte[] pbOut, int[] nOutSize);
}
