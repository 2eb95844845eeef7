/*
 * Stand-in for Google Maps v1's ItemizedOverlay: an overlay of items with one marker. populate()
 * reads the items the subclass holds; the library calls onTap(index) when one is tapped (the
 * stand-in MapView draws no marker to tap, so a test calls it as the library would). Only the
 * members the program calls.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    /**
     * The marker is kept but never drawn, unlike the library's ItemizedOverlay, which draws it at
     * each item's point on the map.
     */
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre sits on the point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        final int w = marker.getIntrinsicWidth();
        final int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected boolean onTap(int index) {
        return false;
    }

    /** Reads the items again after the subclass changed them. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }
}
