/*
 * Stand-in for Google Maps v1's Overlay: something a MapView keeps in its overlay list.
 */
package com.google.android.maps;

/**
 * No draw or onTap, unlike the library.
 */
public abstract class Overlay {
}
