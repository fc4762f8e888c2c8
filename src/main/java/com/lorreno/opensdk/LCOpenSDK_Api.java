package com.lorreno.opensdk;

import com.lorreno.common.business.BusinessManager;
import com.lorreno.opensdk.api.LCOpenSDK_Api_Impl;
import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.client.ClientEnvironment;
import com.lorreno.opensdk.media.GetPlayTokenKey;

import java.io.UnsupportedEncodingException;

/**
 * The token and its play token key are cached statically and shared by every caller.
 */
public class LCOpenSDK_Api {
	private static String mPlayTokenKey = "";
	
	private static String mToken = "";

	/**
	 * Each call builds its own native object: empty session, REST init, heartbeat, uninit,
	 * destroy. If initialisation fails, this returns -1 before the heartbeat runs.
	 */
	public static int checkHeartBeat()
	{
		int nRet = 0;
		BusinessManager objBusinessManager = new BusinessManager();

		objBusinessManager.createBusiness("");

		boolean bRet = objBusinessManager.initRestApi(LCOpenSDK_RestApiParameter.getConfig());
		if (!bRet) {
			nRet = -1;
			objBusinessManager.destroyObject();
			return nRet;
		}

		nRet = objBusinessManager.checkHeartBeat();

		objBusinessManager.uninitRestApi();

		objBusinessManager.destroyObject();

		return nRet;
	}

	/**
	 * The cast is unchecked. T must match the response type of the request, otherwise a
	 * ClassCastException is raised where the result is assigned.
	 */
	public static <T extends BaseResponse> T request(BaseRequest request, int nTimeout) throws Exception {
		return (T) LCOpenSDK_Api_Impl.request(request, nTimeout);
	}

	public static void setCaInfo(int nMode, String strCaInfo)
	{
		ClientEnvironment.setCaInfo(nMode, strCaInfo);
	}

	public static void setClientSafeCode(String strSafeCode)
	{
		ClientEnvironment.setClientSafeCode(strSafeCode);
	}

	public static void setHost(String strHost)
	{
		LCOpenSDK_Api_Impl.setHost(strHost);
	}

    public static void setHostEx(String strHost, String strCaPath)
    {
        LCOpenSDK_Api_Impl.setHostEx(strHost, strCaPath);
    }

    public static void setSystem(String strSystem, String strSystemVersion) {
		ClientEnvironment.setSystem(strSystem, strSystemVersion);
	}

	/**
	 * 播放控制命令密码解密方法
	 * @param strToken token令牌
	 * @param strPlayCode	播放控制命令密码
	 * @param strEncryptedCode	播放控制命令密码密文
	 * @param nTimeout	接口请求超时时间
	 * @return strRet
	 */
	public static String decryptPlayCode(String strToken, String strPlayCode, String strEncryptedCode, int nTimeout) {
		String strRet = "";

		// A play token key is fetched only when none is cached or the token differs from the last
		// one seen. The token is recorded once its key has arrived.
		if (mPlayTokenKey.isEmpty() || !LCOpenSDK_Api.mToken.equals(strToken)) {

			GetPlayTokenKey getPlayTokenKey = new GetPlayTokenKey();
			getPlayTokenKey.data.token = strToken;
			try {
				GetPlayTokenKey.Response getPlayTokenKeyResponse = request(getPlayTokenKey, nTimeout);
				// A null response yields an empty string. An exception is printed and also
				// yields an empty string.
				if (getPlayTokenKeyResponse == null) {
					return strRet;
				}
				mPlayTokenKey = getPlayTokenKeyResponse.data.playTokenKey;
				LCOpenSDK_Api.mToken = strToken;
			} catch (Exception e) {
				e.printStackTrace();
				return strRet;
			}
		}

		// The buffer is sized by the character count of the ciphertext, and the decrypted bytes
		// must fit in it. Only the nRetSize decrypted bytes are decoded.
		byte[] pbUtf8Buf = new byte[strEncryptedCode.length()];
		int[] nRetSize = new int[1];
		nRetSize[0] = 0;
		LCOpenSDK_Crypter.decryptPlayCode(strPlayCode, strEncryptedCode, mPlayTokenKey, pbUtf8Buf, nRetSize);
		try {
			strRet = new String(pbUtf8Buf, 0, nRetSize[0], "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strRet;
	}

	/**
	 * Always returns 0. The result is delivered only through pbDest and nDestLen.
	 */
	public static int hmacSha256Base64Encrypt(byte[] pbLocalKey, byte[] pbSrc, byte[] pbDest, int[] nDestLen) {
		BusinessManager objBusinessManager = new BusinessManager();

		objBusinessManager.createBusiness("");

		objBusinessManager.hmacSha256Base64Encrypt(pbLocalKey, pbSrc, pbDest, nDestLen);

		objBusinessManager.destroyObject();

		return 0;
	}
}
