// Plain stand-in for the Aliyun OSS SDK's upload result: handed to the callback when the stand-in server stored the file.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
