package com.valdadex.android.service;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.OssClientHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads pictures in the background and keeps a record per upload id (a comment, a private
 * message, a recipe picture): local path, object key and state "1" uploading, "2" failed,
 * "3" done. Each change is posted as event 10019 with "id" and "state"; the size as progress
 * ("isUpdateProgress", "currentSize", "totalSize").
 */
public class OssUploadManager {
    public static final String STATE_UPLOADING = "1";
    public static final String STATE_FAILED = "2";
    public static final String STATE_DONE = "3";

    private static OssUploadManager instance;

    private final HashMap<String, String[]> records = new HashMap<>();
    private String bucketName = "valdadex";

    public static synchronized OssUploadManager getInstance() {
        if (instance == null) instance = new OssUploadManager();
        return instance;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Sends localPath under objectKey for the upload id. isNew starts a new record; a retry
     * (false) reuses the record of the id.
     */
    public void startUpload(String localPath, String objectKey, final String id, boolean isNew) {
        synchronized (this) {
            if (isNew || !records.containsKey(id)) {
                records.put(id, new String[]{localPath, objectKey, STATE_UPLOADING});
            } else {
                records.get(id)[2] = STATE_UPLOADING;
            }
        }
        final long size = new File(localPath == null ? "" : localPath).length();
        postProgress(id, 0, size);
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, localPath);
        OssClientHolder.getOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                postProgress(id, size, size);
                // A finished upload needs no record: the list shows the server's picture.
                synchronized (OssUploadManager.this) {
                    records.remove(id);
                }
                postState(id, STATE_DONE);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                synchronized (OssUploadManager.this) {
                    String[] record = records.get(id);
                    if (record != null) record[2] = STATE_FAILED;
                }
                postState(id, STATE_FAILED);
            }
        });
    }

    public synchronized boolean hasRecord(String id) {
        return id != null && records.containsKey(id);
    }

    public synchronized String getPath(String id) {
        String[] record = records.get(id);
        return record == null ? null : record[0];
    }

    public synchronized String getAliPath(String id) {
        String[] record = records.get(id);
        return record == null ? null : record[1];
    }

    public synchronized String getState(String id) {
        String[] record = records.get(id);
        return record == null ? null : record[2];
    }

    private static void postState(String id, String state) {
        EventMessage event = new EventMessage(10019);
        event.put("id", id);
        event.put("state", state);
        EventBus.getDefault().post(event);
    }

    private static void postProgress(String id, long current, long total) {
        EventMessage event = new EventMessage(10019);
        event.put("id", id);
        event.put("isUpdateProgress", true);
        event.put("currentSize", current);
        event.put("totalSize", total);
        EventBus.getDefault().post(event);
    }
}
