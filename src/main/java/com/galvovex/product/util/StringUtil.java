/*
 * Null-tolerant emptiness checks, plus splitting of text into pieces of a fixed length.
 */
package com.galvovex.product.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text checks and splitting used by the lists, the detail page and the splash.
 */
public class StringUtil {

    /** True for null or text of length 0. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null or text made only of whitespace. */
    public static boolean isBlank(String text) {
        // trim removes characters up to U+0020, so "  " and "\t\n" both count as blank.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Cuts the text into pieces of at most maxLength characters, in order. The result is an
     * ArrayList.
     */
    public static List<String> splitByLength(String text, int maxLength) {
        ArrayList<String> pieces = new ArrayList<String>();
        // For example, "abcdefg" with length 3 gives "abc", "def", "g". Empty text gives an empty
        // list.
        for (int start = 0; start < text.length(); start += maxLength) {
            pieces.add(text.substring(start, Math.min(text.length(), start + maxLength)));
        }
        return pieces;
    }
}
