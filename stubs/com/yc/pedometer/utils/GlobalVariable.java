// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
package com.yc.pedometer.utils;

public class GlobalVariable {
    /** The SharedPreferences file of the SDK's settings. */
    public static final String SettingSP = "SettingSP";
}
