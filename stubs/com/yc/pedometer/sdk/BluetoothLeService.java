// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
// The link to the band: reports connection changes to the app's ICallback.
package com.yc.pedometer.sdk;

import android.os.Handler;

public class BluetoothLeService {
    public static final int STATE_DISCONNECTED = 19;
    public static final int STATE_CONNECTED = 20;

    private ICallback callback;
    private Handler rssiHandler;

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    public void setRssiHandler(Handler handler) {
        rssiHandler = handler;
    }

    /** Asks the band for its signal strength; with no band in reach no reading arrives. */
    public void readRssi() {
    }

    void report(int status) {
        if (callback != null) {
            callback.OnResult(true, status);
        }
    }
}
