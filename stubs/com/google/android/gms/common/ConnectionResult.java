// Stand-in for Google Play services (common): a connection outcome; here always success.
package com.google.android.gms.common;

import android.app.Activity;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws android.content.IntentSender.SendIntentException {
    }
}
