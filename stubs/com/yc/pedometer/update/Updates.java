// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
// Firmware updates: none can arrive, so the handler is only kept.
package com.yc.pedometer.update;

import android.content.Context;
import android.os.Handler;

public class Updates {
    private static Updates instance;
    private Handler handler;

    public static synchronized Updates getInstance(Context context) {
        if (instance == null) {
            instance = new Updates();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void unRegisterBroadcastReceiver() {
    }
}
