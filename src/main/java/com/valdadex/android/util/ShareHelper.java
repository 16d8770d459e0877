package com.valdadex.android.util;

/**
 * The share sheet of the video screen.
 */
public class ShareHelper extends ShareDialog {
}
