// Stand-in for the Google Maps SDK, whose renderer needs Google Play services, which no device here has.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
