/*
 * Tracks the Bluetooth link state. An ACL connect stores is_bluetooth_connected as true in the
 * PREF_REGISTRATION preferences, and a disconnect stores false, each with a long toast; any other
 * action is only logged.
 */
package com.fennenia.live;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

public class MyBTReceiver extends BroadcastReceiver {
    private static final String TAG = "MyBTReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "intent.getAction()::" + intent.getAction());
        SharedPreferences preferences = context.getSharedPreferences(
                "PREF_REGISTRATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {

            Log.e(TAG, "device conneted");
            prefEditor.putBoolean("is_bluetooth_connected", true);
            Toast.makeText(context, "device connected", Toast.LENGTH_LONG).show();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {

            Log.e(TAG, "device dis connected");
            Toast.makeText(context, "device dis-connected", Toast.LENGTH_LONG).show();
            prefEditor.putBoolean("is_bluetooth_connected", false);
        } else {
            Log.e(TAG, ".. called ..");
        }
        // commit writes synchronously and runs for every intent, even when nothing was changed.
        prefEditor.commit();
    }
}
