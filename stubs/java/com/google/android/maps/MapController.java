/*
 * Stand-in for Google Maps v1's MapController: keeps the centre and zoom of its MapView (levels 1
 * to 21, as the library allows). Only the members the program calls.
 */
package com.google.android.maps;

public class MapController {
    private final MapView view;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;

    MapController(MapView view) {
        this.view = view;
    }

    public int setZoom(int level) {
        zoom = Math.max(1, Math.min(21, level));
        view.invalidate();
        return zoom;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        view.invalidate();
    }
}
