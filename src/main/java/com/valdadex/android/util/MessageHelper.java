/*
 * Static showMessage entry point accepting a message type and text.
 */
package com.valdadex.android.util;

public class MessageHelper {

    public static void showMessage(String type, String message) {
    }
}
