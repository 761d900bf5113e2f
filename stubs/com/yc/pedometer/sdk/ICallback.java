// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.CustomTestStatusInfo;
import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SportsModesInfo;

public interface ICallback {
    void OnResult(boolean result, int status);

    void OnDataResult(boolean result, int status, byte[] data);

    void onCharacteristicWriteCallback(int status);

    void onSportsTimeCallback(boolean result, String calendar, int sportsTime, int status);

    void onControlDialCallback(boolean result, int leftRightHand, int dialType);

    void onQueryDialModeCallback(boolean result, int screenWith, int screenHeight, int screenCount);

    void OnResultHeartRateHeadset(boolean result, int status, int sportStatus, int values, HeartRateHeadsetSportModeInfo info);

    void onIbeaconWriteCallback(boolean result, int ibeaconSetOrRead, int ibeaconType, String data);

    void OnResultSportsModes(boolean result, int status, int switchStatus, int sportsModes, SportsModesInfo info);

    void OnResultCustomTestStatus(boolean result, int status, CustomTestStatusInfo info);
}
