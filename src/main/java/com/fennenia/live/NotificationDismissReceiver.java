/*
 * Shuts down the background work: stops BackgroundGPSService, broadcasts
 * com.fennenia.live.DESTROY_INTENT for any listening receiver, and removes the notification.
 */
package com.fennenia.live;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NotificationDismissReceiver extends BroadcastReceiver {
	
	private static final String TAG = NotificationDismissReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 is used when the intent carries no notificationId extra.
		int notificationId = intent
				.getIntExtra("notificationId", 0);
        Log.e(TAG, "shutdown clicked");
		context.stopService(new Intent(context,
				BackgroundGPSService.class));

		Intent destroyIntent = new Intent();
		destroyIntent.setAction("com.fennenia.live.DESTROY_INTENT");
		context.sendBroadcast(destroyIntent);
		
		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mNM != null) {
				// Removes the "Kaza Live" channel that GetLiveDataServie creates; the empty catch
				// lets the cancel below still run if the delete throws.
				try {
					mNM.deleteNotificationChannel("Kaza Live");
				} catch (Exception e) {
				}
			}
		}
		mNM.cancel(notificationId);
	}
}
