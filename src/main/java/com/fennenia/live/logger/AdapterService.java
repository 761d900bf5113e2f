package com.fennenia.live.logger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives the Logger's worker the context it opens the log database with.
 */
public class AdapterService extends Service {

    /**
     * The application context, not the service's own. It stays null until this service has been
     * created.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
