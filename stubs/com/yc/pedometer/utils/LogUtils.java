// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
// Logs through android.util.Log.
package com.yc.pedometer.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
