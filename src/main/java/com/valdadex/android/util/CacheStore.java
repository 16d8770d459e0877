package com.valdadex.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Text kept on disk under a name: a copy written by the app (files/cache_store/<name>) wins over
 * the copy bundled in the assets under the same name. A name with a content type is stored as
 * "<name>_<type>".
 */
public class CacheStore {

    private static File file(Context context, String name) {
        File dir = new File(context.getFilesDir(), "cache_store");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, name);
    }

    private static String key(String function, String contentType) {
        return StringUtils.isEmpty(contentType) ? function : function + "_" + contentType;
    }

    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The stored text, else the bundled asset, else null. */
    public static String read(Context context, String name) {
        if (context == null || StringUtils.isEmpty(name)) return null;
        try {
            File f = file(context, name);
            if (f.exists()) return readStream(new FileInputStream(f));
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static String read(Context context, String function, String contentType) {
        return read(context, key(function, contentType));
    }

    public static String getString(Context context, String name) {
        return read(context, name);
    }

    public static boolean write(Context context, String function, String contentType, String content) {
        if (context == null || StringUtils.isEmpty(function) || content == null) return false;
        try (FileOutputStream out = new FileOutputStream(file(context, key(function, contentType)))) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A stored JSON list (nested lists of strings) as ArrayLists; null when there is none. */
    public static Object load(Context context, String name, int contentType) {
        String json = read(context, name, contentType == 0 ? null : String.valueOf(contentType));
        return StringUtils.isEmpty(json) ? null : new Gson().fromJson(json, ArrayList.class);
    }

    /** The file path of a file or media content Uri; null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
