/*
 * Runs as a service that polls a live-data web endpoint around the current coordinates and stores
 * each reply in a local database on a worker thread. A Handler runs mSchedular every two minutes,
 * and it calls accessData to send the coordinates through HTTPAsync. Replies arrive in
 * onTaskComplete and pass through postData into a blocking queue. The m_background thread takes
 * records one at a time, inserts them with LiveDBAdapter, then announces each stored record with a
 * broadcast and a Messenger message to every registered client. The coordinates and the context,
 * listener and preferences that accessData uses are static.
 */
package com.fennenia.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fennenia.live.livedata.LiveDBAdapter;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.HTTPAsync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class GetLiveDataServie extends Service implements AsyncTaskListener {

    private static final String TAG = "GetLiveDataServie";
    /**
     * Set in onCreate; accessData reads offline_mode from these PREF_REGISTRATION preferences.
     */
    private static SharedPreferences preferences;
    /**
     * Static references to this service, set in onCreate, let the static accessData start requests
     * and receive their callbacks.
     */
    private static AsyncTaskListener listener;
    private static Context context;
    public Intent parentIntent = null;
    private Handler mHandler;
    //Constant used to inform the UI to update live data
    public static final int UPDATE_LIVE_DATA = 2;
    //Array for storing the Messenger connections.
    List<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();
    /**
     * Clients bind to get this Messenger's binder and send it messages, which IncomingHandler
     * handles on the thread that created the service.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    public static final long TIME_INTERVAL = 2 * 60 * 1000; // 2 minute interval
    /**
     * Worker thread running m_background; started in onCreate and interrupted in onDestroy.
     */
    private Thread m_dbThread;
    private Runnable mSchedular = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG,"Schedular started with thread ["+Thread.currentThread().getName()+"]");
            // Rescheduling before accessData keeps the next poll 120000 ms away even when
            // accessData sends nothing.
            mHandler.postDelayed(GetLiveDataServie.this.mSchedular,TIME_INTERVAL);
            accessData();
        }
    };
    /**
     * Polling is skipped while either coordinate is exactly 0.0; this class never assigns them, so
     * other code has to set both before any request is sent.
     */
    public static double latitude;
    public static double longitude;


    /**
     * Method that is invoked when the service is started
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept only for the log line in onTaskComplete; START_STICKY asks the system to recreate
        // the service after it is killed.
        parentIntent = intent;
        return START_STICKY;
    }

    /**
     * Method thats is used to bind the service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();

        // Runs the first poll at once and queues the next one two minutes later.
        mSchedular.run();

        context = this;
        listener = this;
        preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);



        // The queue has to exist before the worker starts, since the worker blocks on
        // m_queue.take().
        m_queue = new LinkedBlockingQueue<String>();
        m_dbThread = new Thread(m_background);
        m_dbThread.start();

        // From Android O on, the service runs in the foreground under notification id 5 on a
        // low-importance "Kaza Live" channel, the same channel NotificationDismissReceiver
        // deletes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("Kaza Live", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification.Builder noteBuilder = new Notification.Builder(this,
                    "Kaza Live");
            Notification note = noteBuilder.setSmallIcon(R.drawable.ic_launcher).build();
            startForeground(5, note);
        }
        // Polls again now that the static context, listener and preferences are set.
        accessData();
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "MSG::" + msg.what);
            switch (msg.what) {

                case UPDATE_LIVE_DATA:
                    // An UPDATE_LIVE_DATA message registers its replyTo once; every registered
                    // client is sent updates later.
                    if (!mClients.contains(msg.replyTo)) {
                        mClients.add(msg.replyTo);
                    }
                    Log.e(TAG, "OBJECT::" + msg.obj);

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public static void accessData() {
        // With both coordinates nonzero and offline_mode false, the body is
        // {"latitude":lat,"longitude":lon,"radius":15}, posted to live_data_url under base_url
        // with the argument 7. Any exception is swallowed, so a failed poll just waits for the
        // next tick.
        if (latitude != 0.0 && longitude != 0.0) {
            JSONObject message = new JSONObject();
            try {
                boolean isOffline = preferences.getBoolean("offline_mode", false);
                if (!isOffline) {
                    message.put("latitude", latitude);
                    message.put("longitude", longitude);
                    message.put("radius", 15);
                    new HTTPAsync(context, listener, context.getString(R.string.base_url), context.getString(R.string.live_data_url), message.toString(), 7).execute();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onTaskComplete(String response, int responseCode) {
        Log.e(TAG, "OnComplete...." + response.toString());
        Log.e(TAG, "Parent Intent.." + parentIntent);
        try {
            // A "fail" reply, in any letter case, is dropped; every other reply is queued for
            // storage.
            if (response.equalsIgnoreCase("fail")) {

                return;
            }
        } catch (Exception e) {
        }
        postData(response);
    }

    @Override
    public void onTaskCancelled(String result) {

    }

    //Max size of the queue
    public int MAX_QUEUE_SIZE = 2000;

    private BlockingQueue<String> m_queue = null;

    //Adds a record to the queue processed by the background thread
    private void postData(String sensorCaptureObj) {
        // The size check runs before the add, so the queue can hold MAX_QUEUE_SIZE + 1 records: at
        // size 2000 the test 2000 > 2000 is false and the record goes in, making 2001. Beyond
        // that, records are logged and dropped.
        if (m_queue.size() > MAX_QUEUE_SIZE) {
            Log.e(TAG, "if(m_queue.size() > " + MAX_QUEUE_SIZE);
        } else {
            try {
                m_queue.add(sensorCaptureObj);
                Log.w(TAG, "Record is added in the queue" + sensorCaptureObj);
            } catch (Exception e) {
                Log.w(TAG, "Queue add exception" + e);
            }
        }
    }

    private Runnable m_background = new Runnable() {

        public void run() {
            String object = "";

            try {
                while (true) {

                    try {
                        Log.w(TAG, "Thread Started");
                        // Blocks until a record is queued; an interrupt from onDestroy surfaces
                        // here as InterruptedException, also while in the one-second sleep.
                        object = m_queue.take();
                        if (object == null) {
                            Log.w(TAG, "Record is null");
                            break;
                        }

                        // A new adapter is created for each record.
                        LiveDBAdapter adapter = new LiveDBAdapter(getApplicationContext());
                        boolean isInserted = adapter.insertValues(object);
                        Log.e(TAG, "Inserted status::" + isInserted);
                        // A failed insert puts the record back at the tail, so it is retried after
                        // records already waiting, a second later.
                        if (!isInserted) {
                            Log.w(TAG, "Again inserting record");
                            postData(object);
                            Thread.sleep(1000);
                            continue;
                        } else {
                            Log.e(TAG, "Inserted succesfully");

                        }

                        try {
                            // The LIVE_DATA broadcast and the Messenger sends happen only after a
                            // successful insert.
                            Intent batteryStatus = new Intent();
                            batteryStatus.setAction("com.fennenia.live.LIVE_DATA");
                            sendBroadcast(batteryStatus);

                            // Every client gets the update; one that has gone away is dropped.
                            for (Messenger client : mClients) {
                                // Each client gets its own Message carrying the stored record text
                                // as obj. Removing a client inside this loop does not disturb it,
                                // since a CopyOnWriteArrayList iterator walks a snapshot.
                                Message msgLiveData = Message.obtain(null, UPDATE_LIVE_DATA);
                                msgLiveData.obj = object;
                                try {
                                    client.send(msgLiveData);
                                } catch (RemoteException e) {
                                    mClients.remove(client);
                                }
                            }
                            Log.e(TAG, "Object .." + object);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception occured while sending update");
                        }

                    } catch (InterruptedException e) {
                        Log.w(TAG, "InteruptedException" + e);
                        // onDestroy interrupts the worker: it ends.
                        break;
                    } catch (Exception e) {

                        // Any other failure, such as an insert that throws, puts the record back
                        // in the queue without the one-second pause.
                        Log.w(TAG, "Exception" + e);
                        postData(object);
                    }

                }
            } finally {
                Log.w(TAG, "Sqlite client thread STOPPED");
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called");
        // Stops further polling and the worker thread.
        mHandler.removeCallbacks(mSchedular);
        m_dbThread.interrupt();

        mSchedular = null;
        mHandler = null;
    }


}
