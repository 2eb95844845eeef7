/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: the screen
 * that holds a MapView. Only the members the program calls.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
