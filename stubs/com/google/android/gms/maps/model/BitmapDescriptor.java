// Stand-in for the Google Maps SDK, whose renderer needs Google Play services, which no device here has.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
