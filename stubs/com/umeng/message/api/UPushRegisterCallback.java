// Plain stand-in for the Umeng push SDK's registration callback. The stand-in PushAgent never
// registers, so it is never called.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
