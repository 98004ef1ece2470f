// Stand-in for the Google Maps SDK, whose renderer needs Google Play services, which no device here has.
// The map keeps the markers and circles it is given; click() stands for a tap on one of them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private OnMarkerClickListener markerListener;
    private OnCircleClickListener circleListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleListener = listener;
    }

    // Marker ids are "m0", "m1", ... counted per map.
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void click(Marker marker) {
        if (markerListener != null) {
            markerListener.onMarkerClick(marker);
        }
    }

    public void click(Circle circle) {
        if (circleListener != null && circle.isClickable()) {
            circleListener.onCircleClick(circle);
        }
    }
}
