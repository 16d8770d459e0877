// Plain stand-in for ShareSDK's platform (QQ, Weibo, WeChat ...): sign-in and share services are
// not rebuilt here. No client app is installed, no account is ever authorized, and authorize,
// showUser and share answer as a user who cancelled (onCancel on the main looper).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether an authorization is stored; none ever is here. */
    public boolean isValid() {
        return false;
    }

    /** Whether the platform's own app is installed; none is here. */
    public boolean isClientValid() {
        return false;
    }

    public void SSOSetting(boolean disable) {
    }

    public void removeAccount() {
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void authorize() {
        cancel(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        cancel(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        cancel(ACTION_SHARE);
    }

    private void cancel(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(Platform.this, action);
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String imagePath;
        private String url;
        private String wxPath;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }
    }
}
