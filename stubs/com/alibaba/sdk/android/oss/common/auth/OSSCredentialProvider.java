// Plain stand-in for the Aliyun OSS SDK's credential source; the stand-in client signs nothing.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
