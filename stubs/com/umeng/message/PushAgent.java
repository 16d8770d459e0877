// Plain stand-in for the Umeng push SDK: registration is a no-op (no device token, no callback);
// push messages reach the app's receivers only as Intents.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
    }

    public void onAppStart() {
    }
}
