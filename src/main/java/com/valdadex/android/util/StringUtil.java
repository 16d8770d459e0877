package com.valdadex.android.util;

/**
 * StringUtils under the name that part of the models and screens import.
 */
public class StringUtil extends StringUtils {
}
