/*
 * Signs a request by joining the map into a key=value& string and hashing it with SHA-1. The
 * result is 40 uppercase hex characters. It also offers Base64 helpers over Android's Base64
 * class.
 */
package com.ixtador.slbuiness.api.http;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Signer {

    public static String sign(Map params) {
        String queryString = HttpUtil.mapToQuery(params);
        return sha1(queryString).toUpperCase();
    }

    /**
     * sha-1摘要，返回十六进制字符串
     */
    public static String sha1(String content) {
        String signString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("sha-1");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // values.
            byte[] digest = md.digest(content.getBytes());
            StringBuffer hexString = new StringBuffer();

            for (byte b : digest) {
                // The mask maps a signed byte to 0–255; -1 gives "ff", and 10 gives "a", which is
                // padded to "0a".
                String shaHex = Integer.toHexString(b & 0xFF);
                if (shaHex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(shaHex);
            }
            signString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signString;
    }

    public static String base64Encode(String plainText){
        // Base64.DEFAULT wraps lines and ends with a newline, so the output contains line breaks.
        byte[] bytes = Base64.encode(plainText.getBytes(),Base64.DEFAULT);
        return new String(bytes);
    }

    public static String base64Decode(String encodeText){
        byte[] bytes = Base64.decode(encodeText.getBytes(),Base64.DEFAULT);
        return new String(bytes);
    }



}
