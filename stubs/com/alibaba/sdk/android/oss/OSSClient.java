// Stand-in for the Aliyun OSS SDK's client. Aliyun OSS cannot be had here: the client sends the
// file by HTTP POST (multipart, part "file") to the stand-in server at the system property
// msc.server + "/upload/<object key>"; the server stores it under that key. The endpoint and
// credentials are not used. Callbacks run on the main looper.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient implements OSS {
    private static final OkHttpClient http = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Keeps nothing from its arguments, while the real OSSClient signs each request with these
     * credentials and sends it to this endpoint.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
    }

    /**
     * Returns nothing, while the real SDK returns an OSSAsyncTask that can be cancelled or waited
     * on. The real SDK also runs these callbacks on a worker thread, not the main looper.
     */
    @Override
    public void asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        String server = System.getProperty("msc.server");
        File file = new File(request.getUploadFilePath());
        if (server == null || server.isEmpty()) {
            fail(request, callback, new ClientException("no upload server (msc.server is not set)", null), null);
            return;
        }
        if (!file.isFile()) {
            fail(request, callback, new ClientException("no such file: " + file, null), null);
            return;
        }
        String key = request.getObjectKey().startsWith("/") ? request.getObjectKey().substring(1) : request.getObjectKey();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request post = new Request.Builder().url(server + "/upload/" + key).post(body).build();
        http.newCall(post).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, callback, new ClientException(e.getMessage(), e), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String text = response.body() == null ? "" : response.body().string();
                response.close();
                if (!response.isSuccessful()) {
                    fail(request, callback, null, new ServiceException(code, text));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onSuccess(request, new PutObjectResult());
                    }
                });
            }
        });
    }

    private void fail(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
            final ClientException clientException, final ServiceException serviceException) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onFailure(request, clientException, serviceException);
            }
        });
    }
}
