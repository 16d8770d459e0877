/*
 * A null-safe check that is true only for a non-null string of at least one character.
 */
package com.valdadex.android.imageselector.utils;

public class StringUtils {

    /** true不是空的；false是空的 */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
