// Plain stand-in for ShareSDK's entry point: hands out the stand-in platforms by name (null for a
// name it does not know).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each of the six known platforms on its first request and then returns that same instance
 * for its name; a null or any other name gives null, and the context is ignored.
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        if (name == null) return null;
        Platform p = platforms.get(name);
        if (p == null) {
            p = create(name);
            if (p != null) platforms.put(name, p);
        }
        return p;
    }

    private static Platform create(String name) {
        switch (name) {
            case SinaWeibo.NAME: return new SinaWeibo();
            case QQ.NAME: return new QQ();
            case QZone.NAME: return new QZone();
            case TencentWeibo.NAME: return new TencentWeibo();
            case Wechat.NAME: return new Wechat();
            case WechatMoments.NAME: return new WechatMoments();
            default: return null;
        }
    }
}
