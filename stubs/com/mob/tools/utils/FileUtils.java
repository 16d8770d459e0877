// Stand-in for MobTools' FileUtils, doing the real work its callers need: deleteAllInDir empties a
// directory (files and sub-directories) and keeps the directory itself.
package com.mob.tools.utils;

import java.io.File;

public class FileUtils {
    /** Returns true when everything inside dir is gone; a missing dir counts as empty. */
    public static boolean deleteAllInDir(String dirPath) {
        if (dirPath == null) return false;
        File dir = new File(dirPath);
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children == null) return false;
        for (File f : children) ok &= delete(f);
        return ok;
    }

    private static boolean delete(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) for (File c : children) delete(c);
        }
        return f.delete();
    }
}
