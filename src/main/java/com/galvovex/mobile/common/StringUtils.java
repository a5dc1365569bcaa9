/*
 * Two static text helpers: a blank test and a phone-number cleaner.
 */
package com.galvovex.mobile.common;

/**
 * Text helpers of the common library.
 */
public class StringUtils {

    /** True for null or text made only of whitespace. */
    public static boolean isBlank(String text) {
        // trim drops leading and trailing whitespace, so "   " is blank.
        return text == null || text.trim().length() == 0;
    }

    /** A phone number as typed, without spaces and hyphens, as the member centre expects it. */
    public static String stripPhone(String phone) {
        // phone must not be null; "12 3-4" becomes "1234".
        return phone.replaceAll("[\\s-]", "");
    }
}
