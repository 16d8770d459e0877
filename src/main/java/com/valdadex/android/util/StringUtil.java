package com.valdadex.android.util;

/**
 * Text helpers: those of StringUtils.
 */
public class StringUtil extends StringUtils {
}
