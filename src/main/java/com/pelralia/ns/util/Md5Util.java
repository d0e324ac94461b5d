/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hex characters; null or
 * empty input, or a missing MD5 provider, yields null.
 */
package com.pelralia.ns.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String encodeMD5(String message) {
        if (message == null || message.length() == 0) {
            return null;
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        char[] arrayOfChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // it.
        messageDigest.update(message.getBytes());
        byte[] bytes = messageDigest.digest();
        int length = bytes.length;
        char cs[] = new char[2 * length];
        int k = 0;
        for (int i = 0; i < length; i++) {
            byte byte0 = bytes[i];
            // Example: byte 0xAB gives indexes 0xA then 0xB, writing "AB"; the mask drops the sign
            // bits that a negative byte brings in before the shift.
            cs[k++] = arrayOfChar[byte0 >>> 4 & 0xf];
            cs[k++] = arrayOfChar[byte0 & 0xf];
        }
        return new String(cs);
    }
}
