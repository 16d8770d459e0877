// Plain stand-in for the Baidu map SDK's engine manager: there is no map engine here; init keeps
// nothing and answers false.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    /** The listener argument is the SDK's MKGeneralListener; the app passes none. */
    public boolean init(String key, Object listener) {
        return false;
    }
}
