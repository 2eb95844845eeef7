package com.meltaria.voip.ui;

/*
 * Marker interface without methods.
 */
public interface MarkerInterface {

}
