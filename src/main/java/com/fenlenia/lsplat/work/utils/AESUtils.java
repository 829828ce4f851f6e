/*
 * Encrypts and decrypts strings with AES in ECB mode and returns Base64 text with no line breaks.
 * It supports two padding schemes: standard PKCS5 padding, and zero-byte padding that the code
 * adds and strips itself. The static methods take the key on every call. The instance methods go
 * through one lazily created shared instance that holds a key set by setSecretKey. Every method
 * catches all exceptions and returns an empty string instead, and decryptAuto tries PKCS5 first
 * before falling back to the zero-padded form.
 */
package com.fenlenia.lsplat.work.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode
 *
 */
@SuppressWarnings("ALL")
public class AESUtils {

    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String CIPHER_ALGORITHM_NOPADDING = "AES/ECB/NoPadding";//nopadding you should fill 0 yourself
    private static Charset charset = Charset.forName("UTF-8");
    /**
     * Created on the first getInstance call and then shared, so a key set through setSecretKey
     * applies to every later caller of the instance methods.
     */
    private static AESUtils utils;
    private String mSecretKey = "";

    public static AESUtils getInstance() {
        if (utils == null) {
            utils = new AESUtils();
        }
        return utils;
    }

    public void setSecretKey(String mSecretKey) {
        this.mSecretKey = mSecretKey;
    }

    public String encrypt(String src) {
        return encrypt(mSecretKey, src);
    }

    public String decrypt(String src) {
        return decrypt(mSecretKey, src);
    }

    public String decryptAuto(String src) {
        return decryptAuto(mSecretKey, src);
    }

    public String encryptZero(String src) {
        return encryptZero(mSecretKey, src);
    }

    public String decryptZero(String src) {
        return decryptZero(mSecretKey, src);
    }

    /**
     * Encrypt
     *
     * @param secretKey AES key
     * @param content Content need to be encrypted
     * @return Ciphertext
     */
    public static String encrypt(String secretKey, String content) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The key string's UTF-8 bytes are used directly as the AES key, so they must total
            // 16, 24 or 32 bytes; any other length makes init throw and the method return an empty
            // string.
            Key key = new SecretKeySpec(secretKey.getBytes(charset), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(content.getBytes(charset));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception ex) {
        }

        return "";
    }


    /**
     * Decrypt
     * @param secretKey AES key
     * @param content Content need to be decrypted
     * @return plain text
     */
    public static String decrypt(String secretKey, String content) {
        try {
            // NO_WRAP matches the encoding written by the encrypt methods; input that is not valid
            // Base64, or whose decrypted padding is invalid, ends in the catch block.
            byte[] encryptedBytes = Base64.decode(content, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(charset), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(encryptedBytes);
            return new String(result, charset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Encrypt
     * @param secretKey AES key
     * @param content Content need to be encrypted
     * @return Ciphertext
     */
    public static String encryptZero(String secretKey, String content) {
        try {
            // pad by encoded byte length, each '\0' adds one byte
            int offset = content.getBytes(charset).length;
            int length = 16;
            String vi = content;
            // Always adds between 1 and 16 bytes: 5 encoded bytes get 11 zeros to reach 16, while
            // exactly 16 bytes get a full extra block of 16 zeros, giving 32.
            for (int i = 0; i < (length - (offset % length)); i++) {
                vi += '\0';
            }

            // NoPadding requires the input to be a multiple of 16 bytes, which the loop above
            // guarantees.
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NOPADDING);
            Key key = new SecretKeySpec(secretKey.getBytes(charset), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(vi.getBytes(charset));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String decryptZero(String secretKey, String content) {
        try {
            byte[] encryptedBytes = Base64.decode(content, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NOPADDING);
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(charset), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(encryptedBytes);
            // Removes every NUL character in the result, including any that were part of the
            // original content, not only the trailing padding.
            return new String(result, charset).replaceAll("\0", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Auto compatible version
     */
    public static String decryptAuto(String secretKey, String content) {
        try {
            // decrypt returns an empty string when the PKCS5 padding check fails, which is the
            // signal to retry the input as zero-padded ciphertext.
            String res = decrypt(secretKey, content);
            if (res == null || "".equals(res)) {
                res = decryptZero(secretKey, content);
            }
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }
}
