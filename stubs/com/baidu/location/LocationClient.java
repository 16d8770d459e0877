// Plain stand-in for the Baidu location SDK's client: there is no location service here, so every
// start or request hands each listener, on the main looper, a BDLocation of type TypeServerError
// with no address (getCity() is null).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;
    private boolean pending;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one fix; a request already on its way is not doubled. */
    public int requestLocation() {
        if (!started) return 1;
        if (pending) return 6;
        pending = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (!started) return;
                BDLocation noFix = new BDLocation();
                noFix.setLocType(BDLocation.TypeServerError);
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(noFix);
            }
        });
        return 0;
    }
}
