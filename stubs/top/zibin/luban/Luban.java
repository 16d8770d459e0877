// Stand-in for Luban (top.zibin:Luban), the image compressor; no registry serves it. Decodes the image
// with a power-of-two sample size so its long side is near 1280 px, turns it upright from its EXIF
// orientation, and writes it as a JPEG (quality 60) into the target folder. Files not larger than
// ignoreBy KB are handed back as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builder collects the paths and options, and launch queues one job per path on a single shared
 * background thread; for each path it posts onStart, then onSuccess or onError, to the main
 * looper.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Builder builder;

    private Luban(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<String>();
        private int ignoreBy = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Files up to this many KB are not compressed. */
        public Builder ignoreBy(int size) {
            ignoreBy = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses each loaded image in the background and reports each one. */
        public void launch() {
            new Luban(this).launch();
        }
    }

    private void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final OnCompressListener listener = builder.listener;
        for (final String path : builder.paths) {
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress(path);
                        if (listener != null) main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        if (listener != null) main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }

    File compress(String path) throws IOException {
        if (path == null) throw new IOException("no image path");
        File source = new File(path);
        if (!source.isFile()) throw new IOException("image not found: " + path);
        if (source.length() <= builder.ignoreBy * 1024L) return source;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("not an image: " + path);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        // The sample doubles while halving it again still leaves the long side at least 1280 px.
        // For example, a 4000 px side gives sample 2 (4000/4 = 1000 < 1280) and decodes at 2000
        // px. The real Luban picks its sample from the side ratio and its own thresholds instead.
        int sample = 1;
        while (longSide / (sample * 2) >= MAX_SIDE) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) throw new IOException("cannot decode " + path);

        int degrees = orientationDegrees(path);
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }

        File dir = builder.targetDir != null ? new File(builder.targetDir) : new File(builder.context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new IOException("cannot encode " + path);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }

    private static int orientationDegrees(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
