package com.lorreno.opensdk;

import com.lorreno.common.crypt.Decrypter;
import com.lorreno.common.crypt.Encrypter;
import com.lorreno.common.log.Logger;

/**
 * Static facade over one shared Encrypter and one Decrypter. Each is created lazily on first use
 * and initialised with the value m_cryptRule has at that moment.
 */
public class LCOpenSDK_Crypter {
	// 规则
	public class CryptRule {
		public static final int RULE_EASY4IP = 0;
		public static final int RULE_LORRENO = 1;
		public static final int RULE_DAHUAPASS = 2;
	}

	private static final String tag = "LCOpenSDK_Crypter";

	// 错误码
	public static int DECRYPT_PARAM_ERROR 				= -1; // 解密参数错误
	public static int DECRYPT_SUCCESS 					= 0;  // 解密成功
	public static int DECRYPT_DATA_INCOMPLETE 			= 1;  // 解密时报文数据不完整
	public static int DECRYPT_KEY_ERROR 				= 2;  // 解密时秘钥错误
	public static int DECRYPT_DATA_NOT_ENCRYPTED 		= 3;  // 解密时报文未加密
	public static int DECRYPT_NOT_SUPPORTED_ENCRYPTION	= 4;  // 解密时不支持的加密规则
	public static int DECRYPT_BUFF_NOT_ENOUGH			= 5;  // 秘钥验证时传入缓存过小
	public static int DECRYPT_INTERNER_ERROR			= 99; // 解密内部错误

	public static int ENCRYPT_SUCCESS 					= 0;  // 加密成功
	public static int ENCRYPT_DATA_INCOMPLETE 			= 1;  // 加密时报文数据不完整
	public static int ENCRYPT_ALREADY_ENCRYPTED 		= 2;  // 加密时报文已经被加密
	public static int ENCRYPT_BUFF_NOT_ENOUGH			= 3;  // 加密时传入缓存过小
	public static int ENCRYPT_INTERNER_ERROR			= 99; // 加密内部错误
	

	// 加密解密工具
	private static Encrypter m_encrypter = null;
	private static Decrypter m_decrypter = null;

	// 使用的加密规则
	private static int m_cryptRule = CryptRule.RULE_LORRENO;

	/**
	 * 计算秘钥
	 * @param token
	 * @param pbOut
	 * @param nOutSize
	 */
	public static boolean computeSecretKey(String token, byte[] pbOut, int[] nOutSize) {
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}
		// Unlike the other methods, this reports success as a boolean rather than as a code.
		return m_encrypter.computeSecretKey(token, pbOut, nOutSize);
	}

	/**
	 * 解密带有数据头的包
	 * @param pbSrc
	 * @param nLen
	 * @param strKey
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 */
	public static int decryptDataWithHead(byte[] pbSrc, int nLen, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}
		return m_decrypter.decryptDataWithHead(pbSrc, nLen, strKey, pbUtf8Buf, nUtf8Size);
	}

	/**
	 * 解密不带数据头的包
	 * @param pbSrc
	 * @param nLen
	 * @param strKey
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 */
	public static int decryptDataWithoutHead(byte[] pbSrc, int nLen, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}
		return m_decrypter.decryptDataWithoutHead(pbSrc, nLen, strKey, pbUtf8Buf, nUtf8Size);
	}

	/**
	 * 解密设备密码
	 * @param pbSrc 密文
	 * @param nLen 密文长度
	 * @param pbHead 报文头
	 * @param nHeadLen 报文头长度
	 * @param strKey Key
	 * @param pbUtf8Buf 缓存
	 * @param nUtf8Size 缓存长度
	 */
	public static int decryptDevPwd(byte[] pbSrc, int nLen, byte[] pbHead, int nHeadLen, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
		Logger.d(tag, "decryptDevPwd.");

		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}
		return m_decrypter.decryptDevPwd(pbSrc, nLen, pbHead, nHeadLen, strKey, pbUtf8Buf, nUtf8Size);
	}

	/**
	 * 解密设备状态信息
	 * @param strBase64
	 * @param strSrc
	 * @param strKey
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 */
	public static int decryptDeviceInfo(String strBase64, String strSrc, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}
		return m_decrypter.decryptDeviceInfo(strBase64, strSrc, strKey, pbUtf8Buf, nUtf8Size);
	}

	/**
	 * 解密播放命令密码
	 * @param strCode
	 * @param strSrc
	 * @param strKey
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 */
	public static int decryptPlayCode(String strCode, String strSrc, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}
		return m_decrypter.decryptPlayCode(strCode, strSrc, strKey, pbUtf8Buf, nUtf8Size);
	}

	/**
	 * 加密数据
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 * @param strKey
	 * @param nEncryptionRule
	 * @param nCryptionRule
	 * @param pbOut
	 * @param nOutSize
	 */
	public static int encryptData(byte[] pbUtf8Buf, int nUtf8Size, String strKey, int nEncryptionRule, int nCryptionRule, byte[] pbOut, int[] nOutSize) {
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}
		return m_encrypter.encryptData(pbUtf8Buf, nUtf8Size, strKey, nEncryptionRule, nCryptionRule, pbOut, nOutSize);
	}

	/**
	 * 加密设备密码
	 * @param pbSrc
	 * @param nLen
	 * @param pbHead
	 * @param nHeadLen
	 * @param strKey
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 */
	public static int encryptDevPwd(byte[] pbSrc, int nLen, byte[] pbHead, int nHeadLen, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
		Logger.d(tag, "encryptDevPwd.");
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}
		return m_encrypter.encryptDevPwd(pbSrc, nLen, pbHead, nHeadLen, strKey, pbUtf8Buf, nUtf8Size);
	}

	/**
	 * 加密设备状态信息
	 * @param pbUtf8Buf
	 * @param nUtf8Size
	 * @param strSrc
	 * @param strKey
	 * @param pbOut
	 * @param nOutSize
	 */
	public static int encryptDeviceInfo(byte[] pbUtf8Buf, int nUtf8Size, String strSrc, String strKey, byte[] pbOut, int[] nOutSize) {
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}
		return m_encrypter.encryptDeviceInfo(pbUtf8Buf, nUtf8Size, strSrc, strKey, pbOut, nOutSize);
	}

	/**
	 * 设置加密规则
	 * @param nCryptRule 规则ID
	 */
	public static void setCryptRule(int nCryptRule) {
		m_cryptRule = nCryptRule;
	}

	/**
	 * 验证加密秘钥
	 * @param strEncrypt
	 * @param strLocalKey
	 * @param pbOut
	 * @param nOutSize
	 */
	public static int verifyCrypt(String strEncrypt, String strLocalKey, byte[] pbOut, int[] nOutSize) {
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}
		return m_encrypter.verifyCrypt(strEncrypt, strLocalKey, pbOut, nOutSize);
	}
}
