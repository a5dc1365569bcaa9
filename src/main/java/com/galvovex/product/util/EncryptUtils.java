/*
 * MD5 of the UTF-8 text, written as 32 lower-case hex characters. encrypt only passes the password
 * to md5, so both give the same text for the same input.
 */
package com.galvovex.product.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for signed requests and for passwords before they leave the device.
 */
public class EncryptUtils {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns the signed byte into 0–255, so -1 prints as "ff" and not as a
                // negative number. %02x pads 0x0a to "0a", which keeps every byte at two
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A password as it is sent to the member centre. */
    public static String encrypt(String password) {
        return md5(password);
    }
}
