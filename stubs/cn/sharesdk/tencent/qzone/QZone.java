// Plain stand-in for ShareSDK's QQ zone platform: sign-in and share answer as a user who cancelled
// (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
