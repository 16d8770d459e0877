// Stand-in for OkServer's com.lzy.okserver.download.DownloadTask: streams the response of an OkGo request
// into folder/fileName, reporting start, progress (at most every 300 ms), error and finish on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {
    private static final long REFRESH_MS = 300;

    public final Progress progress = new Progress();
    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /** Keeps the task in OkDownload under its tag. */
    public DownloadTask save() {
        // Only the in-memory map in OkDownload keeps the task here, while OkServer also writes its
        // Progress to its download database so that it can be restored later.
        OkDownload.getInstance().addTask(progress.tag, this);
        return this;
    }

    /**
     * Listeners pile up in a list here, so two listeners with the same tag both hear every event,
     * whereas OkServer keys listeners by tag and a new one replaces the old.
     */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        return this;
    }

    /** Starts the download unless it is already waiting or running. */
    public void start() {
        synchronized (progress) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
            progress.status = Progress.WAITING;
        }
        OkDownload.getInstance().getExecutor().execute(this);
    }

    @Override
    public void run() {
        progress.currentSize = 0;
        progress.fraction = 0;
        progress.totalSize = -1;
        progress.exception = null;
        progress.status = Progress.LOADING;
        post(0);
        Response response = null;
        try {
            if (progress.folder == null) throw new IOException("no download folder");
            File dir = new File(progress.folder);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            response = request.getRawCall().execute();
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
            ResponseBody body = response.body();
            if (body == null) throw new IOException("empty body");
            if (TextUtils.isEmpty(progress.fileName)) {
                String path = response.request().url().encodedPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                progress.fileName = TextUtils.isEmpty(name) ? "download_" + System.currentTimeMillis() : name;
            }
            File file = new File(dir, progress.fileName);
            progress.filePath = file.getAbsolutePath();
            progress.totalSize = body.contentLength();
            InputStream in = body.byteStream();
            // Each run starts again at byte 0 and overwrites the file, whereas OkServer resumes a
            // partial file with a Range request.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long last = SystemClock.elapsedRealtime();
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) progress.fraction = progress.currentSize * 1f / progress.totalSize;
                    long now = SystemClock.elapsedRealtime();
                    if (now - last >= REFRESH_MS) {
                        last = now;
                        post(1);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (progress.totalSize <= 0) progress.totalSize = progress.currentSize;
            progress.fraction = 1f;
            post(1);
            progress.status = Progress.FINISH;
            post(3);
        } catch (Exception e) {
            progress.exception = e;
            progress.status = Progress.ERROR;
            post(2);
        } finally {
            if (response != null) response.close();
        }
    }

    /** 0 start, 1 progress, 2 error, 3 finish. */
    private void post(final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<DownloadListener>(listeners);
                }
                for (DownloadListener l : copy) {
                    switch (what) {
                        case 0: l.onStart(progress); break;
                        case 1: l.onProgress(progress); break;
                        case 2: l.onError(progress); break;
                        default: l.onFinish(new File(progress.filePath), progress); break;
                    }
                }
            }
        });
    }
}
