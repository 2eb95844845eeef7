/*
 * Stand-in for Google Maps v1's MapView: it draws nothing but a background (no tiles can be had),
 * keeps its overlays in a list and its centre and zoom in its controller. Only the members the
 * program calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    /**
     * Kept but never drawn, unlike the library.
     */
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private ZoomButtons zoomButtons;
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(229, 227, 223));
    }

    /**
     * Only stored, never read: no zoom buttons ever appear, unlike the library, where true shows
     * them when the map is touched.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }

    public int getZoomLevel() {
        return controller.zoom;
    }

    public ZoomButtonsController getZoomButtonsController() {
        if (zoomButtons == null) {
            zoomButtons = new ZoomButtons(this);
        }
        return zoomButtons;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** Zoom buttons drawn by no one here: they keep which of them are enabled. */
    private static final class ZoomButtons extends ZoomButtonsController {
        boolean zoomOutEnabled = true;

        ZoomButtons(View owner) {
            super(owner);
        }

        @Override
        public void setZoomOutEnabled(boolean enabled) {
            zoomOutEnabled = enabled;
        }
    }
}
