// Plain stand-in for the GDT (Tencent ads) SDK's landing-page browser setting.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default, Inner, Sys
}
