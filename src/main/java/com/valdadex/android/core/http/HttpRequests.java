/*
 * Sends the app's HTTP traffic through the shared OkGo instance and hands the same OkHttp client
 * to Glide for image loads. initNetwork has to run before get, post, postWithFiles or postSync,
 * because it installs the client, timeouts, common User-Agent header and cache and retry settings
 * those calls rely on. Every POST targets the one api.php endpoint and packs its arguments into a
 * single "p" field built by MscHttp, while File values travel as separate params under their own
 * keys. Asynchronous outcomes pass through createCallback, which turns OkGo results into
 * ResponseCallback calls with fixed failure codes.
 */
package com.valdadex.android.core.http;

import android.app.Application;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OkHttpModelLoader;
import com.valdadex.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpRequests {
    /**
     * Adapts a ResponseCallback to OkGo's StringCallback; two failure codes are used, -97 when the
     * request itself fails and -99 when a response arrives with no usable body. The callback may
     * be null, in which case errors are still reported to analytics but nothing is delivered.
     */
    private static StringCallback createCallback(final ResponseCallback callback) {
        return new StringCallback() {

            @Override
            public void onError(com.lzy.okgo.model.Response<String> loadInfo) {
                super.onError(loadInfo);

                // The report is sent only when loadInfo.getException() contains this exact text, so changing
                // the host, port or connect timeout stops it from matching.
                if (loadInfo.getException() != null && loadInfo.getException().toString().contains("java.net.SocketTimeoutException: failed to connect to api.example/203.0.113.10 (port 443) after 5000ms")) {
                    // The analytics payload is built from UserSession at the moment of failure,
                    // with the time as wall-clock text such as "2000-01-31 08:05:09".
                    HashMap<String, String> errorMessage = new HashMap<>();
                    errorMessage.put("uid", UserSession.getUid());
                    errorMessage.put("netWork", UserSession.getNetworkType());
                    errorMessage.put("ip", UserSession.getLocalIp());
                    errorMessage.put("device", UserSession.getDeviceModel());
                    errorMessage.put("dateline", MscTools.formatTimestamp(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss"));
                    StatService.onEvent(MscApp.instance, "网络请求错误", "DNS解析超时", 1, errorMessage);
                }
                if (callback != null) {
                    // Every transport error ends here, the reported timeout included, so callers
                    // see the same -97 code whether or not an analytics event was sent.
                    callback.onFailure("加载失败", -97);
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> loadInfo) {
                // Without a callback the body is dropped, since there is nowhere to deliver it.
                if (callback == null) return;
                if (loadInfo == null) {
                    callback.onFailure("加载失败", -99);
                    return;
                }
                String jsonBody = loadInfo.body();
                // An empty body is treated as a failure with -99 rather than passed on as an empty
                // success.
                if (StringUtils.isEmpty(jsonBody)) {
                    callback.onFailure("加载失败", -99);
                    return;
                }
                callback.onSuccess(jsonBody);
            }
        };
    }
    /**
     * 同步POST请求（支持文件上传）
     */
    public static String postSync(Object tag, String apiName, HashMap<String, Object> parameter) throws IOException {
        // Blocks the calling thread until the exchange finishes; fileMap stays null unless at
        // least one File value exists, letting both later passes be skipped.
        HashMap<String, File> fileMap = null;

        // 提取文件参数
        if (parameter != null && !parameter.isEmpty()) {
            // Example: {"title":"a","img":File} gives fileMap {"img":File} and leaves
            // {"title":"a"}; the removal acts on the caller's own map, so the caller sees it
            // without its File entries afterwards.
            for (Map.Entry<String, Object> entry : parameter.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof File) {
                    if (fileMap == null) {
                        fileMap = new HashMap<>();
                    }
                    fileMap.put(entry.getKey(), (File) entry.getValue());
                }
            }
            // Removal runs as a separate pass because removing inside the entrySet loop would
            // throw ConcurrentModificationException.
            if (fileMap != null) {
                for (String key : fileMap.keySet()) {
                    parameter.remove(key);
                }
            }
        }
        // Only non-File values reach the JSON; the files are attached separately below.
        String parameterString = MscHttp.buildNamedMapJson(apiName, parameter);
        // The logged URL shows p as a query string, but the request sends it as a POST param.
        MscHttp.logDebug("https://api.example/api.php?p=" + parameterString);
        PostRequest postRequest = (PostRequest) OkGo.post("https://api.example/api.php")
                .tag(tag)
                .params("p", parameterString);

        // 添加文件
        if (fileMap != null) {
            for (String key : fileMap.keySet()) {
                postRequest.params(key, fileMap.get(key));
            }
        }

        // Connection failures surface as IOException thrown to the caller, not as a null result.
        Response response = postRequest.execute();
        // Only a 2xx response yields the body text; any other status closes the response and
        // returns null, so null means the server answered without success.
        if (response != null && response.isSuccessful()) {
            return response.body().string();
        }
        if (response != null) {
            response.close();
        }
        return null;
    }

    /**
     * 初始化网络框架
     * @param app application
     */
    public static void initNetwork(Application app) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The system property msc.server (e.g. http://127.0.0.1:8765) sends every request, images
        // included, to that server with path and query kept; unset, the URLs stand as written.
        final HttpUrl server = HttpUrl.parse(System.getProperty("msc.server", ""));
        // HttpUrl.parse returns null for the empty default and for any unparseable value, so both
        // leave requests untouched.
        if (server != null) {
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build()));
        }
        // Added after the rewrite interceptor, so in debug builds the logged request shows the
        // rewritten host.
        if (UserSession.isDebugMode()) {
            //新建log拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("mschttp");
            //日志显示级别
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            //日志输出级别
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }

        //超时时间设置
        builder.readTimeout(5000L, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(5000L, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        // All three timeouts are 5000 ms; the connect timeout also appears inside the exception
        // text that onError matches.
        builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);   //全局的连接超时时间

        HttpHeaders headers = new HttpHeaders();
        // The header values are read from UserSession once, here, and then sent unchanged on every
        // request.
        headers.setUserAgent("beautifulfoods/" + UserSession.getVersionName() + "(" + UserSession.getDeviceModel() + "; Android " + UserSession.getOsVersion() + ")");
        // One client is shared by OkGo and Glide, so images get the same timeouts and interceptors
        // as API calls.
        OkHttpClient okHttpClient = builder.build();
        OkGo instance = OkGo.getInstance();
        //初始化
        instance.init(app);
        //设置OkHttpClient
        instance.setOkHttpClient(okHttpClient);
        //缓存模式
        instance.setCacheMode(CacheMode.NO_CACHE);
        //缓存时间
        instance.setCacheTime(-1L);
        //重试次数
        instance.setRetryCount(0);
        //全局公共请求头
        instance.addCommonHeaders(headers);

        // Replacing Glide's GlideUrl loader is what routes image downloads through okHttpClient
        // and its msc.server rewrite.
        Glide.get(app).getRegistry()
                .replace(GlideUrl.class, InputStream.class,
                        new OkHttpModelLoader.OkHttpModelLoaderFactory(okHttpClient));
    }

    /**
     * @param tag 各个jsonObject请求的标签
     * @param url 网络地址
     * @param callback 回调
     */
    public static void get(Object tag, String url, final ResponseCallback callback) {
        // Uses the URL exactly as given rather than the api.php endpoint; the msc.server rewrite
        // still applies when set.
        MscHttp.logDebug(url);
        ((GetRequest) OkGo.get(url).tag(tag)).execute(createCallback(callback));
    }

    /**
     * @param tag       各个jsonObject请求的标签
     * @param apiName   请求的接口
     * @param parameter 请求参数（单个对象）
     * @param callback  回调
     */
    public static void post(Object tag, String apiName, String parameter, final ResponseCallback callback) {
        // Sends a single string argument wrapped by buildSingleJson, with no file handling.
        String parameterString = MscHttp.buildSingleJson(apiName, parameter);
        MscHttp.logDebug("https://api.example/api.php?p=" + parameterString);
        ((PostRequest) OkGo.post("https://api.example/api.php").tag(tag)
                .params("p", parameterString))
                .execute(createCallback(callback));
    }

    /**
     * 支持文件上传的POST请求
     */
    public static void postWithFiles(Object tag, String apiName, HashMap<String, Object> parameter,
                                     final ResponseCallback callback) {
        // Same File extraction as postSync, including removing those entries from the caller's
        // map, but the result arrives through createCallback instead of being returned.
        HashMap<String, File> fileMap = null;

        // 提取文件参数
        if (parameter != null && !parameter.isEmpty()) {
            for (Map.Entry<String, Object> entry : parameter.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof File) {
                    if (fileMap == null) {
                        fileMap = new HashMap<>();
                    }
                    fileMap.put(entry.getKey(), (File) entry.getValue());
                }
            }
            if (fileMap != null) {
                for (String key : fileMap.keySet()) {
                    parameter.remove(key);
                }
            }
        }
        String parameterString = MscHttp.buildNamedMapJson(apiName, parameter);
        MscHttp.logDebug("https://api.example/api.php?p=" + parameterString);
        PostRequest postRequest = (PostRequest) OkGo.post("https://api.example/api.php")
                .tag(tag)
                .params("p", parameterString);

        // 添加文件
        if (fileMap != null) {
            for (String key : fileMap.keySet()) {
                postRequest.params(key, fileMap.get(key));
            }
        }

        postRequest.execute(createCallback(callback));
    }
}
