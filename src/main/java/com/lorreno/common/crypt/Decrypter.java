/*
 * Reverses Encrypter's sealing. Each public entry checks its arguments and pulls out the sealed
 * bytes from a headed buffer, a plain buffer or Base64 text, together with the matching rule and
 * salt. It hands them to open, which splits off the IV, decrypts with AES-GCM and copies the
 * result out through Encrypter.put. The headed form takes its rule from the buffer. Every other
 * form uses the rule set by initDecrypter, which is 0 until that is called.
 */
package com.lorreno.common.crypt;

import android.util.Base64;

import com.lorreno.opensdk.LCOpenSDK_Crypter;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;

/**
 * Opens what Encrypter seals (see there for the formats). Methods answer the LCOpenSDK_Crypter
 * DECRYPT_* codes and give the plain size in the size argument.
 */
public class Decrypter {
    private int mRule;

    public void initDecrypter(int rule) {
        mRule = rule;
    }

    /** The rule and type are read from the head. */
    public int decryptDataWithHead(byte[] pbSrc, int nLen, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
        if (pbSrc == null || nLen < 0 || nLen > pbSrc.length || strKey == null) {
            return LCOpenSDK_Crypter.DECRYPT_PARAM_ERROR;
        }
        // Fewer than three bytes cannot be judged as sealed or not.
        if (nLen < Encrypter.MAGIC.length) {
            return LCOpenSDK_Crypter.DECRYPT_DATA_INCOMPLETE;
        }
        if (!Encrypter.hasMagic(pbSrc, nLen)) {
            return LCOpenSDK_Crypter.DECRYPT_DATA_NOT_ENCRYPTED;
        }
        // "ENC" alone, with nLen 3, still lacks the rule and type bytes.
        if (nLen < Encrypter.MAGIC.length + 2) {
            return LCOpenSDK_Crypter.DECRYPT_DATA_INCOMPLETE;
        }
        if (pbSrc[Encrypter.MAGIC.length + 1] != Encrypter.TYPE_AES_GCM) {
            return LCOpenSDK_Crypter.DECRYPT_NOT_SUPPORTED_ENCRYPTION;
        }
        byte[] sealed = Arrays.copyOfRange(pbSrc, Encrypter.MAGIC.length + 2, nLen);
        // The rule byte is sign-extended, so a value above 127 turns negative and is refused as
        // unsupported. The salt is empty, as in encryptData.
        return open(pbSrc[Encrypter.MAGIC.length], strKey, new byte[0], sealed, pbUtf8Buf, nUtf8Size);
    }

    /** IV + ciphertext under this decrypter's rule. */
    public int decryptDataWithoutHead(byte[] pbSrc, int nLen, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
        if (pbSrc == null || nLen < 0 || nLen > pbSrc.length || strKey == null) {
            return LCOpenSDK_Crypter.DECRYPT_PARAM_ERROR;
        }
        return open(mRule, strKey, new byte[0], Arrays.copyOf(pbSrc, nLen), pbUtf8Buf, nUtf8Size);
    }

    public int decryptDevPwd(byte[] pbSrc, int nLen, byte[] pbHead, int nHeadLen, String strKey, byte[] pbUtf8Buf,
                             int[] nUtf8Size) {
        if (pbSrc == null || nLen < 0 || nLen > pbSrc.length || pbHead == null || nHeadLen < 0
                || nHeadLen > pbHead.length) {
            return LCOpenSDK_Crypter.DECRYPT_PARAM_ERROR;
        }
        // pbSrc holds Base64 text, and the head salts the key as it did in encryptDevPwd.
        return openBase64(new String(pbSrc, 0, nLen, Encrypter.UTF8), Arrays.copyOf(pbHead, nHeadLen), strKey,
                pbUtf8Buf, nUtf8Size);
    }

    public int decryptDeviceInfo(String strBase64, String strSrc, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
        if (strSrc == null) {
            return LCOpenSDK_Crypter.DECRYPT_PARAM_ERROR;
        }
        return openBase64(strBase64, strSrc.getBytes(Encrypter.UTF8), strKey, pbUtf8Buf, nUtf8Size);
    }

    /** strSrc is the Base64 text sealed with the play code strCode as salt under the play token key. */
    public int decryptPlayCode(String strCode, String strSrc, String strKey, byte[] pbUtf8Buf, int[] nUtf8Size) {
        // Only the argument order differs from decryptDeviceInfo: the play code is the salt.
        return decryptDeviceInfo(strSrc, strCode, strKey, pbUtf8Buf, nUtf8Size);
    }

    private int openBase64(String text, byte[] salt, String key, byte[] out, int[] outSize) {
        if (text == null || key == null) {
            return LCOpenSDK_Crypter.DECRYPT_PARAM_ERROR;
        }
        byte[] sealed;
        try {
            sealed = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Text that is not valid Base64 is reported as never sealed.
            return LCOpenSDK_Crypter.DECRYPT_DATA_NOT_ENCRYPTED;
        }
        return open(mRule, key, salt, sealed, out, outSize);
    }

    private static int open(int rule, String key, byte[] salt, byte[] sealed, byte[] out, int[] outSize) {
        // Anything shorter than the 12-byte IV plus the 16-byte GCM tag, 28 bytes in all, cannot
        // hold even an empty message.
        if (sealed.length < Encrypter.IV_LEN + 16) {
            return LCOpenSDK_Crypter.DECRYPT_DATA_INCOMPLETE;
        }
        try {
            Cipher cipher = Encrypter.cipher(Cipher.DECRYPT_MODE, rule, key, salt,
                    Arrays.copyOf(sealed, Encrypter.IV_LEN));
            byte[] plain = cipher.doFinal(sealed, Encrypter.IV_LEN, sealed.length - Encrypter.IV_LEN);
            return Encrypter.put(plain, out, outSize, LCOpenSDK_Crypter.DECRYPT_BUFF_NOT_ENOUGH);
        } catch (AEADBadTagException e) {
            return LCOpenSDK_Crypter.DECRYPT_KEY_ERROR;
        } catch (GeneralSecurityException e) {
            // deriveKey refuses rules outside 0..2, so that case is reported as unsupported and
            // any other failure as internal.
            return rule < 0 || rule > 2 ? LCOpenSDK_Crypter.DECRYPT_NOT_SUPPORTED_ENCRYPTION
                    : LCOpenSDK_Crypter.DECRYPT_INTERNER_ERROR;
        }
    }
}
