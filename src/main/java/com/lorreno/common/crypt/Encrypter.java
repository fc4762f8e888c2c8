package com.lorreno.common.crypt;

import android.util.Base64;

import com.lorreno.opensdk.LCOpenSDK_Crypter;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES-256-GCM under a key derived from the caller's key, a salt and the crypt rule
 * (SHA-256 of rule, key and salt), so text sealed under one rule or key does not open under
 * another. Sealed text is IV + ciphertext; with a head it is "ENC", the rule, the type (1) and
 * then IV + ciphertext; device passwords and device info are Base64 text. Methods answer the
 * LCOpenSDK_Crypter ENCRYPT_* codes and give the needed size in the size argument.
 */
public class Encrypter {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final byte[] MAGIC = {'E', 'N', 'C'};
    static final int TYPE_AES_GCM = 1;
    static final int IV_LEN = 12;
    static final int HEAD_LEN = MAGIC.length + 2 + IV_LEN;
    private int mRule;

    public void initEncrypter(int rule) {
        mRule = rule;
    }

    /** The hex SHA-256 of rule and token; false when pbOut is too small. */
    public boolean computeSecretKey(String token, byte[] pbOut, int[] nOutSize) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : deriveKey(mRule, token, new byte[0])) {
                hex.append(String.format("%02x", b));
            }
            return put(hex.toString().getBytes(UTF8), pbOut, nOutSize, -1) == LCOpenSDK_Crypter.ENCRYPT_SUCCESS;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public int encryptData(byte[] pbUtf8Buf, int nUtf8Size, String strKey, int nEncryptionRule, int nCryptionRule,
                           byte[] pbOut, int[] nOutSize) {
        if (pbUtf8Buf == null || nUtf8Size < 0 || nUtf8Size > pbUtf8Buf.length || strKey == null) {
            return LCOpenSDK_Crypter.ENCRYPT_DATA_INCOMPLETE;
        }
        if (hasMagic(pbUtf8Buf, nUtf8Size)) {
            return LCOpenSDK_Crypter.ENCRYPT_ALREADY_ENCRYPTED;
        }
        if (nEncryptionRule != TYPE_AES_GCM) {
            return LCOpenSDK_Crypter.ENCRYPT_INTERNER_ERROR;
        }
        try {
            byte[] sealed = seal(nCryptionRule, strKey, new byte[0], pbUtf8Buf, nUtf8Size);
            byte[] out = new byte[MAGIC.length + 2 + sealed.length];
            System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
            out[MAGIC.length] = (byte) nCryptionRule;
            out[MAGIC.length + 1] = (byte) nEncryptionRule;
            System.arraycopy(sealed, 0, out, MAGIC.length + 2, sealed.length);
            return put(out, pbOut, nOutSize, LCOpenSDK_Crypter.ENCRYPT_BUFF_NOT_ENOUGH);
        } catch (GeneralSecurityException e) {
            return LCOpenSDK_Crypter.ENCRYPT_INTERNER_ERROR;
        }
    }

    /** The head (nHeadLen bytes of pbHead) salts the key. */
    public int encryptDevPwd(byte[] pbSrc, int nLen, byte[] pbHead, int nHeadLen, String strKey, byte[] pbUtf8Buf,
                             int[] nUtf8Size) {
        if (pbHead == null || nHeadLen < 0 || nHeadLen > pbHead.length) {
            return LCOpenSDK_Crypter.ENCRYPT_DATA_INCOMPLETE;
        }
        return sealBase64(pbSrc, nLen, Arrays.copyOf(pbHead, nHeadLen), strKey, pbUtf8Buf, nUtf8Size);
    }

    /** strSrc (e.g. the device's serial) salts the key. */
    public int encryptDeviceInfo(byte[] pbUtf8Buf, int nUtf8Size, String strSrc, String strKey, byte[] pbOut,
                                 int[] nOutSize) {
        if (strSrc == null) {
            return LCOpenSDK_Crypter.ENCRYPT_DATA_INCOMPLETE;
        }
        return sealBase64(pbUtf8Buf, nUtf8Size, strSrc.getBytes(UTF8), strKey, pbOut, nOutSize);
    }

    /** Checks that strEncrypt (unsalted Base64 text) opens with strLocalKey; answers DECRYPT_* codes. */
    public int verifyCrypt(String strEncrypt, String strLocalKey, byte[] pbOut, int[] nOutSize) {
        Decrypter decrypter = new Decrypter();
        decrypter.initDecrypter(mRule);
        return decrypter.decryptDeviceInfo(strEncrypt, "", strLocalKey, pbOut, nOutSize);
    }

    private int sealBase64(byte[] src, int len, byte[] salt, String key, byte[] out, int[] outSize) {
        if (src == null || len < 0 || len > src.length || key == null) {
            return LCOpenSDK_Crypter.ENCRYPT_DATA_INCOMPLETE;
        }
        try {
            byte[] text = Base64.encode(seal(mRule, key, salt, src, len), Base64.NO_WRAP);
            return put(text, out, outSize, LCOpenSDK_Crypter.ENCRYPT_BUFF_NOT_ENOUGH);
        } catch (GeneralSecurityException e) {
            return LCOpenSDK_Crypter.ENCRYPT_INTERNER_ERROR;
        }
    }

    private static byte[] seal(int rule, String key, byte[] salt, byte[] data, int len) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LEN];
        new SecureRandom().nextBytes(iv);
        byte[] ct = cipher(Cipher.ENCRYPT_MODE, rule, key, salt, iv).doFinal(data, 0, len);
        byte[] out = Arrays.copyOf(iv, IV_LEN + ct.length);
        System.arraycopy(ct, 0, out, IV_LEN, ct.length);
        return out;
    }

    static Cipher cipher(int mode, int rule, String key, byte[] salt, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(deriveKey(rule, key, salt), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** The three rules of LCOpenSDK_Crypter.CryptRule (0..2) are known; any other is refused. */
    static byte[] deriveKey(int rule, String key, byte[] salt) throws GeneralSecurityException {
        if (rule < 0 || rule > 2) {
            throw new GeneralSecurityException("unknown crypt rule " + rule);
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update((byte) rule);
        sha.update(key.getBytes(UTF8));
        sha.update(salt);
        return sha.digest();
    }

    static boolean hasMagic(byte[] data, int len) {
        return len >= MAGIC.length && data[0] == MAGIC[0] && data[1] == MAGIC[1] && data[2] == MAGIC[2];
    }

    /** Copies result into out and sets its size: 0 (the SUCCESS codes), or tooSmall when out cannot hold it. */
    static int put(byte[] result, byte[] out, int[] outSize, int tooSmall) {
        outSize[0] = result.length;
        if (out == null || out.length < result.length) {
            return tooSmall;
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return 0;
    }
}
