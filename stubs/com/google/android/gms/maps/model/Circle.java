// Stand-in for the Google Maps SDK, whose renderer needs Google Play services, which no device here has.
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicInteger;

public class Circle {
    // Circle ids are "ci0", "ci1", ... counted across the whole process.
    private static final AtomicInteger count = new AtomicInteger();
    private final String id = "ci" + count.getAndIncrement();
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public boolean isClickable() {
        return options.clickable;
    }
}
