/*
 * Encrypts a string with the DES cipher under a caller-supplied key and returns Base64 text. A
 * variant also URL-encodes that text for a query string. A failure in either step gives an empty
 * string instead of an exception.
 */
package com.zentetec.on.utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncUtil {

    private static final byte[] iv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

    public static String encryptDes(String source, String key) {
        try {
            IvParameterSpec ivParam = new IvParameterSpec(iv);
            // getBytes uses the platform default charset, so the key bytes depend on the device
            // charset.
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, skey, ivParam);

            byte[] encrypted = cipher.doFinal(source.getBytes());
            // Base64.DEFAULT breaks long output into lines. encryptDesUrl percent-encodes those
            // newlines with the rest.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptDesUrl(String source, String key) {
        try {
            // When encryptDes fails, its empty string passes through encode unchanged.
            return URLEncoder.encode(encryptDes(source, key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

}
