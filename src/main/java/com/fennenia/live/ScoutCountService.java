package com.fennenia.live;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.HTTPAsync;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sticky service that asks the backend for the number of scouts (registered devices now logged in)
 * on GetLiveDataServie's interval, and sends it to every registered client as what=1, arg1=count.
 * Asks nothing in offline mode.
 */
public class ScoutCountService extends Service implements AsyncTaskListener {

    private static final String TAG = "ScoutCountService";
    //Constant used to register a client and to send it the scout count
    public static final int UPDATE_SCOUT_COUNT = 1;
    /**
     * Clients are added when they register. One is removed only when a send to it fails.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private Handler mHandler;
    /**
     * The next run is booked before the fetch, so the interval holds even if the fetch throws.
     */
    private Runnable mSchedular = new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(this, GetLiveDataServie.TIME_INTERVAL);
            accessData();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients register by sending UPDATE_SCOUT_COUNT with replyTo set to their own Messenger.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so the poll runs on the main thread's looper.
        mHandler = new Handler();
        // The first fetch happens at once; later fetches follow every interval.
        mSchedular.run();
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SCOUT_COUNT) {
                // A new client gets the count at once rather than at the next interval.
                mClients.add(msg.replyTo);
                accessData();
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private void accessData() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        // In offline mode no request is sent, so clients keep the last count they were given.
        if (preferences.getBoolean("offline_mode", false)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            // An unregistered device sends 0.
            message.put("deviceId", preferences.getInt("device_id", 0));
            new HTTPAsync(this, this, getString(R.string.base_url), getString(R.string.scout_count_url),
                    message.toString(), UPDATE_SCOUT_COUNT).execute();
        } catch (Exception e) {
            Log.e(TAG, "Exception occured.." + e.getMessage());
        }
    }

    @Override
    public void onTaskComplete(String response, int responseCode) {
        try {
            int count = new JSONObject(response).getInt("GetScoutCountResult");
            // Walks backwards so that removing a dead client does not shift the clients still to
            // be visited.
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    // arg1 carries the count; arg2 is always 0.
                    mClients.get(i).send(Message.obtain(null, UPDATE_SCOUT_COUNT, count, 0));
                } catch (RemoteException e) {
                    // The client is gone.
                    mClients.remove(i);
                }
            }
        } catch (Exception e) {
            // "fail" or an unreadable reply: the clients keep the last count.
            Log.e(TAG, "No scout count in::" + response);
        }
    }

    /**
     * Failures are ignored. The poll tries again at the next interval.
     */
    @Override
    public void onTaskCancelled(String result) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending run so that polling stops with the service.
        mHandler.removeCallbacks(mSchedular);
    }
}
