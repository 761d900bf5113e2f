// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
// Scanning hands on to Android's BluetoothAdapter: its paired devices are what the scan finds.
// connect reports STATE_CONNECTED (20) for a paired address, disConnect STATE_DISCONNECTED (19).
package com.yc.pedometer.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class BLEServiceOperate {
    private static BLEServiceOperate instance;

    private final BluetoothLeService bleService = new BluetoothLeService();
    private DeviceScanInterfacer scanListener;
    private String connectedAddress;

    private BLEServiceOperate() {
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate();
        }
        return instance;
    }

    public BluetoothLeService getBleService() {
        return bleService;
    }

    public void setDeviceScanListener(DeviceScanInterfacer listener) {
        scanListener = listener;
    }

    @SuppressLint("MissingPermission")
    private static Set<BluetoothDevice> pairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
    }

    public void startLeScan() {
        for (BluetoothDevice device : pairedDevices()) {
            if (scanListener != null) {
                scanListener.LeScanCallback(device, 0, new byte[0]);
            }
        }
    }

    public void stopLeScan() {
    }

    /** Returns 0 when the connection was made, -1 when no paired device has this address. */
    public int connect(String address) {
        for (BluetoothDevice device : pairedDevices()) {
            if (device.getAddress().equals(address)) {
                connectedAddress = address;
                bleService.report(BluetoothLeService.STATE_CONNECTED);
                return 0;
            }
        }
        return -1;
    }

    public void disConnect() {
        if (connectedAddress != null) {
            connectedAddress = null;
            bleService.report(BluetoothLeService.STATE_DISCONNECTED);
        }
    }

    public boolean isConnected() {
        return connectedAddress != null;
    }

    public void unBindService() {
    }
}
