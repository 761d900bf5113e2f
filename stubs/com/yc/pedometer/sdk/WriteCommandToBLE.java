// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
// Commands have no device to reach; the stand-in keeps what was sent so that a test can see it.
package com.yc.pedometer.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WriteCommandToBLE {
    private final List<Integer> findBandPatterns = new ArrayList<>();

    public WriteCommandToBLE(Context context) {
    }

    /** Makes the band vibrate with the given pattern. */
    public void findBand(int pattern) {
        findBandPatterns.add(pattern);
    }

    /** The patterns sent with findBand, oldest first. */
    public List<Integer> getSentFindBandPatterns() {
        return findBandPatterns;
    }
}
