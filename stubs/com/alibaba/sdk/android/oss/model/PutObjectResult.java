// Plain stand-in for the Aliyun OSS SDK's upload result; the body the stand-in server answers is
// the URL where the stored file can be fetched.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final int statusCode;
    private final String serverCallbackReturnBody;

    public PutObjectResult(int statusCode, String serverCallbackReturnBody) {
        this.statusCode = statusCode;
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
