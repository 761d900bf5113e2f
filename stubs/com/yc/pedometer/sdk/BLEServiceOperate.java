// Stand-in for the UTE wristband (BLE band) SDK: no band is reachable here.
// Scanning hands on to Android's BluetoothAdapter: its paired devices are what the scan finds.
// connect reports STATE_CONNECTED (20) for a paired address and, as the SDK does, keeps that address
// as last_connect_device_address in its settings; disConnect reports STATE_DISCONNECTED (19).
package com.yc.pedometer.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.yc.pedometer.utils.GlobalVariable;

import java.util.Collections;
import java.util.Set;

public class BLEServiceOperate {
    private static BLEServiceOperate instance;

    private final Context context;
    private final BluetoothLeService bleService = new BluetoothLeService();
    private DeviceScanInterfacer scanListener;
    private String connectedAddress;

    private BLEServiceOperate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context);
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
                context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit()
                        .putString("last_connect_device_address", address).apply();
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

    public void unBindService() {
    }
}
