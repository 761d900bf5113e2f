// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
package com.yc.pedometer.info;

public class CustomTestStatusInfo {
}
