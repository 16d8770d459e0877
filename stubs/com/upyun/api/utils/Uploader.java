// Stand-in for the UpYun form-upload API's uploader. UpYun cannot be had here: the file goes by
// HTTP POST (multipart: policy, signature, file) to the stand-in server at the system property
// msc.server + "/upload/<save-key from the policy>"; the server stores it and answers the URL
// where it can be fetched, which upload returns. Blocking: call it off the main thread.
package com.upyun.api.utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Uploader {
    private static final OkHttpClient http = new OkHttpClient();

    public static String upload(String policy, String signature, String bucket, String localFilePath) throws UpYunException {
        String server = System.getProperty("msc.server");
        if (server == null || server.isEmpty()) throw new UpYunException(20, "no upload server (msc.server is not set)");
        File file = new File(localFilePath);
        if (!file.isFile()) throw new UpYunException(21, "no such file: " + localFilePath);
        String key = UpYunUtils.saveKey(policy);
        if (key.startsWith("/")) key = key.substring(1);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("policy", policy)
                .addFormDataPart("signature", signature)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request post = new Request.Builder().url(server + "/upload/" + key).post(body).build();
        try (Response response = http.newCall(post).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) throw new UpYunException(response.code(), text);
            return text;
        } catch (IOException e) {
            throw new UpYunException(22, String.valueOf(e.getMessage()));
        }
    }
}
