package com.valdadex.android.util;

/**
 * The share sheet under the name the video screen uses.
 */
public class ShareHelper extends ShareDialog {
}
