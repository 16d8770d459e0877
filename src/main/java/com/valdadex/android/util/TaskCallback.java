package com.valdadex.android.util;

/**
 * An ActionCallback for a task whose screen only needs to know when it completed.
 */
public abstract class TaskCallback extends ActionCallback {
}
