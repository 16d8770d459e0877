// Plain stand-in for the Tencent Weibo SDK's OAuth 2 result. Sign-in is not rebuilt: nothing in
// this build hands one out, and a fresh one holds status 1 (not authorized).
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
    private final int status = 1;

    /** 0 when authorization succeeded. */
    public int getStatus() {
        return status;
    }
}
