/*
 * Stand-in for Google Play services' LocationServices: the fused location provider needs the
 * Play services app, so FusedLocationApi.getLastLocation answers from Android's LocationManager:
 * the last known fix of the gps, then the network, then the fused provider, for the client's
 * context; null when the client is not connected or no provider has a fix. The caller must hold
 * a location permission.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

        private FusedLocationProviderApi() {
        }

        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) return null;
            LocationManager locationManager = (LocationManager)
                    client.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) return null;
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
            return null;
        }
    }
}
