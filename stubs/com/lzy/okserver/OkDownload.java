// Stand-in for OkGo 3's download manager com.lzy.okserver.OkDownload (com.lzy.net:okserver); no registry
// serves it. Tasks are kept in memory by tag and run on a small thread pool.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<String, DownloadTask>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private String folder;

    private OkDownload() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder = dir == null ? null : dir.getAbsolutePath();
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task for this tag: the one already known, or a new one for this request. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        synchronized (INSTANCE.taskMap) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            if (task == null) task = new DownloadTask(tag, request);
            return task;
        }
    }

    public String getFolder() {
        return folder;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void addTask(String tag, DownloadTask task) {
        synchronized (taskMap) {
            taskMap.put(tag, task);
        }
    }
}
