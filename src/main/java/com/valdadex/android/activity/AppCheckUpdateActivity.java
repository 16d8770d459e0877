/*
 * Shows a prompt for a newer app version passed in the intent and, once the user accepts and
 * storage permission is settled by AppCheckUpdatePermissions, downloads and installs the update.
 * That helper calls back into the package-private methods, and startUpdateAndFinish runs
 * startDownload. startDownload empties the external download folder on a worker thread, then posts
 * message 2 to the handler, which queues an OkDownload task. When the download finishes,
 * installApk checks that the archive's package name and signatures match the running app before it
 * opens the system installer. A static AtomicBoolean, shared by every instance, allows one
 * download at a time and is cleared on finish or error.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.modle.CheckVersionModle;
import com.valdadex.android.service.UploadNotification;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.PermissionUtil;
import com.valdadex.android.util.ToastUtil;
import com.mob.tools.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 是否要下载更新
 */
public class AppCheckUpdateActivity extends MscBaseActivity {
    private TextView messageView;
    private TextView updateButton;
    private TextView cancelButton;

    /**
     * Read from the "info" extra in onCreate. Its coding names the file, its url is the download
     * source and its message is the prompt text.
     */
    private CheckVersionModle versionInfo;
    /**
     * Static, so the flag outlives this screen. startDownload sets it with compareAndSet, the
     * download listener clears it, and isDownloading exposes it.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    private View rootView;
    /**
     * Relative to the external storage root; getDownloadDir prefixes it.
     */
    private static String downloadDirPath = "msc/download/apk";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Black at alpha 0x66, about 40% opacity, behind the dialog content.
                    rootView.setBackgroundColor(0x66000000);
                    break;
                case 2:
                    // 执行下载
                    String fileName = "msc" + versionInfo.coding + ".apk";
                    downloadApk(getDownloadDir(), fileName);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean useImmersive() {
        return false;
    }

    /**
     * 安装更新包，7.0及以上（sdk>=24）系统使用FileProvider兼容
     */
    public static int installApk(File file) {
        if (file == null || !file.exists()) {
            return -3;
        }
        if (!matchesInstalledPackage(file)) {
            return -5;
        }
        try {
            Intent intent = new Intent();
            // Needed because the intent is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(MscApp.instance,
                        "com.jallafen.tianxiameishi.android.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            MscApp.instance.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return -4;
        }
    }

    /**
     * 更新包的包名与签名须与当前应用一致
     */
    private static boolean matchesInstalledPackage(File file) {
        PackageManager pm = MscApp.instance.getPackageManager();
        String selfName = MscApp.instance.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !selfName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(selfName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order and duplicates: {A,B} equals {B,A}, but {A} does not
            // equal {A,B}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载更新包
     *
     * @param dir     本地下载路径
     * @param apkName 文件名
     */
    private void downloadApk(String dir, String apkName) {
        // The same tag is used for the listener below, which ties the progress callbacks to this
        // task.
        DownloadTask task = OkDownload.request("msc_appupdate", OkGo.<File>get(versionInfo.url));
        task.folder(dir);
        task.fileName(apkName);
        task.save();

        task.register(new DownloadListener("msc_appupdate") {

            @Override
            public void onProgress(Progress progress) {
                // Byte counts go straight to the notification, which draws the progress.
                UploadNotification.getInstance().updateProgress(progress.currentSize, progress.totalSize);
            }

            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onFinish(File file, Progress progress) {
                // 安装更新
                UploadNotification.getInstance().cancel();
                // The install result is not checked; the flag is cleared whatever it returns.
                installApk(file);
                downloading.set(false);
            }

            @Override
            public void onError(Progress progress) {
                // Clearing the flag lets a later tap start a fresh download.
                downloading.set(false);
            }
        });
        task.start();
    }

    /**
     * 启动
     */
    public static boolean launch(Activity ctx, CheckVersionModle info) {
        if (ctx == null)
            return false;
        if (info == null)
            return false;
        Intent intent = new Intent(ctx, AppCheckUpdateActivity.class);
        intent.putExtra("info", info);
        ctx.startActivity(intent);
        return true;
    }

    /**
     * Returns null when external storage is not mounted or the folder can't be created. With root
     * /storage/emulated/0 it returns /storage/emulated/0/msc/download/apk.
     */
    private String getDownloadDir() {
        String rootDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (rootDir == null)
            return null;
        String dir = rootDir + "/" + downloadDirPath;
        File dirFile = new File(dir);
        if (dirFile.exists() || dirFile.mkdirs()) {
            return dir;
        }
        return null;
    }

    public static boolean isDownloading() {
        return downloading.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without info there is nothing to show, so the screen closes before a layout is set.
        versionInfo = (CheckVersionModle) getIntent().getSerializableExtra("info");
        if (versionInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_appcheckupdate);
        setRootBackground(0);
        rootView = findViewById(R.id.activity_appcheckupdate_rootview);
        // The backdrop is dimmed 300 ms after the layout appears.
        rootView.postDelayed(() -> {
            handler.sendEmptyMessage(1);
        }, 300);
        messageView = findViewById(R.id.activity_appcheckupdate_message);
        messageView.setText(versionInfo.message);
        cancelButton = findViewById(R.id.activity_appcheckupdate_cancel);
        cancelButton.setOnClickListener(v -> {
            finish();
        });
        updateButton = findViewById(R.id.activity_appcheckupdate_update);
        updateButton.setOnClickListener(v -> {
            // The permission outcome comes back through onRequestPermissionsResult and the helper,
            // which then calls one of the package-private methods below.
            AppCheckUpdatePermissions.askStoragePermission(this);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppCheckUpdatePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    void onStoragePermissionDenied() {
        showStoragePermissionDialog();
    }

    void retryStoragePermission() {
        showStoragePermissionDialog();
    }

    /**
     * finish runs whatever startDownload returns, including -1 when a download is running or -23
     * when no folder is available. The handler still receives message 2 afterwards.
     */
    void startUpdateAndFinish() {
        startDownload();
        finish();
    }

    private void showStoragePermissionDialog() {
        DialogUtil.showConfirm(activity, "需要开启存储权限", "在系统“设置” > “应用管理” 选择 “好味厨房” > “权限”，打开存储权限方可正常下载更新包。", "去开启", "取消",
                () -> PermissionUtil.requestStoragePermission(activity),
                null,
                dialog -> finish());
    }

    /**
     * Returns -1 if a download is already running, -23 (after a toast) when no download folder is
     * available, and 0 otherwise.
     */
    private int startDownload() {
        if (downloading.get()) {
            return -1;
        }
        String dir = getDownloadDir();
        if (dir == null) {
            ToastUtil.showToast(activity, "获取SD卡目录失败");
            return -23;
        }
        // compareAndSet closes the gap between the check above and the start. A caller that loses
        // the race still gets 0 but starts no thread.
        if (downloading.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Older packages are deleted off the main thread. The handler message then
                    // starts the download back on the main thread.
                    FileUtils.deleteAllInDir(dir);
                    // 更新
                    handler.sendEmptyMessage(2);
                }
            }.start();
        }
        return 0;
    }

    @Override
    public void finish() {
        // rootView is still null when onCreate finished early for missing info.
        if (rootView != null) {
            // Clears the dim before the exit animation plays.
            rootView.setBackgroundColor(0);
        }
        super.finish();
        overridePendingTransition(R.anim.anim_silent, R.anim.alpha_imagepreview_out);
    }
}
