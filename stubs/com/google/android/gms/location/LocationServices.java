// Stand-in for Google Play services (location): the fused provider hands on to Android's
// LocationManager (GPS provider), so the device's fixes reach the app's listener or callback.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The fused provider is imitated with the platform GPS provider alone, so no network fixes arrive,
 * and only the request interval is used.
 */
public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    @SuppressLint("MissingPermission")
    static void request(Context context, long interval, android.location.LocationListener listener, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null looper means the main looper here, where the real fused API delivers on the
        // calling thread's looper.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, listener,
                looper == null ? Looper.getMainLooper() : looper);
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = listener::onLocationChanged;
            listeners.put(listener, forward);
            request(client.getContext(), request.interval, forward, null);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            }
        }
    }

    public static final class FusedLocationProviderClient {
        private final Context context;

        FusedLocationProviderClient(Context context) {
            this.context = context;
        }

        public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
            request(context, request.interval, location -> callback.onLocationResult(new LocationResult(location)), looper);
        }
    }
}
