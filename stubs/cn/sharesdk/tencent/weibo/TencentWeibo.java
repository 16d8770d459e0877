// Plain stand-in for ShareSDK's Tencent Weibo platform: sign-in and share answer as a user who cancelled
// (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
    public static final String NAME = "TencentWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
