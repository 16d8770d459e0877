/*
 * Lazily creates one shared OSS client and builds object keys for uploaded pictures from the
 * current day, the user id, the time and a random number. getOssClient is synchronized, so
 * concurrent first calls still create a single client.
 */
package com.valdadex.android.util;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The one OSS client of the app and the object keys that uploaded pictures get.
 */
public class OssClientHolder {
    private static final String ENDPOINT = "https://oss-cn-beijing.aliyuncs.com";
    private static final Random RANDOM = new Random();
    private static OSS ossClient;

    public static synchronized OSS getOssClient() {
        if (ossClient == null) {
            ossClient = new OSSClient(MscApp.instance, ENDPOINT, new OSSPlainTextAKSKCredentialProvider("", ""));
        }
        return ossClient;
    }

    /**
     * The object key of a local picture: "attachment/<type>/<yyyy/MM/dd>/<uid>_<millis><random>.<ext>".
     * Each call gives a new key.
     */
    public static String buildAttachmentPath(String localPath, String type) {
        // The extension is taken only when the last dot comes after the last slash with at most
        // four characters after it. For example, "/a/b.PNG" gives "png", while "/a.dir/photo" and
        // "x.backup" fall back to "jpg". A trailing dot gives an empty extension.
        String ext = "jpg";
        if (localPath != null) {
            int dot = localPath.lastIndexOf('.');
            if (dot >= 0 && dot > localPath.lastIndexOf('/') && localPath.length() - dot <= 5) {
                ext = localPath.substring(dot + 1).toLowerCase(Locale.US);
            }
        }
        // A new SimpleDateFormat is made per call because the class is not thread-safe; the day
        // comes from the device's default time zone.
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        // The random number is appended without padding, so millis 1700 with random 37 gives
        // "_170037".
        return "attachment/" + type + "/" + day + "/" + UserSession.getUid() + "_" + System.currentTimeMillis()
                + RANDOM.nextInt(10000) + "." + ext;
    }
}
