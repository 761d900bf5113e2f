/*
 * Lists the Bluetooth devices that the band SDK's low-energy scan reports, in a list rebuilt from
 * the devices list each time a device is added or selected. The scan starts in onCreate with this
 * activity as its listener and stops in onDestroy. The connection state is kept only in the shared
 * "PREF_REGISTRATION" preferences under device_connected and device_address, so a row counts as
 * connected when its address matches the stored one, not when the SDK says so. Selecting a row
 * flips that state, writes the preferences, then calls connect or disConnect and redraws the list.
 */
package com.fennenia.live;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.DeviceScanInterfacer;

import java.util.ArrayList;

/**
 * Band pairing: lists the bands that the band SDK's scan finds. Choosing one connects to it and turns
 * motorbike mode (band vibration) on; choosing the connected band again disconnects it.
 */
public class DeviceScanActivity extends ParentActivity implements DeviceScanInterfacer {

    /**
     * Devices in the order the scan first reported them. showDevices adds one row per entry in
     * this order, so a row's position is also the device's index here.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> adapter;
    private BLEServiceOperate mBLEServiceOperate;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_scan);
        preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView deviceList = (ListView) findViewById(R.id.device_list);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes devices directly, because the adapter's rows are
                // rebuilt from this list in the same order.
                selectDevice(devices.get(position));
            }
        });

        mBLEServiceOperate = BLEServiceOperate.getInstance(getApplicationContext());
        mBLEServiceOperate.setDeviceScanListener(this);
        mBLEServiceOperate.startLeScan();
    }

    private boolean isConnected(BluetoothDevice device) {
        // Both conditions must hold. An address left from an earlier band while the flag is false
        // counts as not connected.
        return preferences.getBoolean("device_connected", false)
                && device.getAddress().equals(preferences.getString("device_address", ""));
    }

    private void selectDevice(BluetoothDevice device) {
        // The keys are written before the SDK reports the change, since its callbacks read them.
        SharedPreferences.Editor editor = preferences.edit();
        if (isConnected(device)) {
            // Only the flag is cleared and the address stays stored, so isConnected is false for
            // every row until a band is chosen again.
            editor.putBoolean("device_connected", false).commit();
            mBLEServiceOperate.disConnect();
        } else {
            editor.putString("device_address", device.getAddress());
            editor.putBoolean("device_connected", true);
            // Connecting also turns motorbike mode on. Disconnecting leaves that setting
            // unchanged.
            editor.putBoolean("is_motor_bike_enabled", true);
            editor.commit();
            mBLEServiceOperate.connect(device.getAddress());
        }
        // Runs right after connect or disConnect is called, so the "(connected)" marker shows the
        // stored flag, not a confirmed link.
        showDevices();
    }

    private void showDevices() {
        adapter.clear();
        for (BluetoothDevice device : devices) {
            // A device with no name shows its address both as the name and on the second line.
            String name = device.getName() == null ? device.getAddress() : device.getName();
            adapter.add(name + (isConnected(device) ? " (connected)" : "") + "\n" + device.getAddress());
        }
    }

    @Override
    public void LeScanCallback(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // devices and the adapter are read and changed only on the UI thread, so the contains
        // check and the add below cannot interleave with a click.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeated scan results for one device add no second row. contains uses
                // BluetoothDevice.equals, which compares addresses.
                if (!devices.contains(device)) {
                    devices.add(device);
                    showDevices();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mBLEServiceOperate.stopLeScan();
        super.onDestroy();
    }
}
