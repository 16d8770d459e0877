package com.valdadex.android.http;

import com.valdadex.android.core.ResponseCallback;

/**
 * The callback type that the guest screens hand to MscHttp.
 */
public interface HttpCallback extends ResponseCallback {
}
