// Plain stand-in for ShareSDK's stored authorization of one platform. Sign-in never completes
// here, so it holds nothing.
package cn.sharesdk.framework;

public class PlatformDb {
    public String get(String key) {
        return null;
    }

    public String getToken() {
        return null;
    }

    public long getExpiresIn() {
        return 0;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String exportData() {
        return "{}";
    }
}
