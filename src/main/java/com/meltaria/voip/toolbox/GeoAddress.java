/*
 * Wraps the platform Geocoder with a connectivity check and a retry loop, for reverse lookup from
 * coordinates and for forward lookup from a place name. Both methods return null at once when
 * there is no connected active network, then call the geocoder up to maxTries times, sleeping
 * sleep milliseconds after each empty answer and stopping at the first non-empty list. Any
 * exception ends the search and returns whatever was held, which may be null or an empty list.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.Locale;

/**
 * tries several times to obtain an address
 * 
 */

public class GeoAddress {

    private static final String LOGTAG = "GeoAddress";

    public static List<Address> getGeographicAddress(Context context,
            double latitude, double longitude, int maxResults,
            int sleep, int maxTries) {

        List<Address> addresses = null;
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

        // pre-flight: is connection available
        NetworkInfo netinfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (netinfo == null || !netinfo.isConnected()) {

            TLog.w(LOGTAG, "No internet connection");
            return addresses;
        }

        // For example with maxTries 3 and sleep 500, three empty answers cost three calls and 1.5
        // seconds of sleep, the last sleep coming after the final try, and the empty list is
        // returned. A maxTries of zero or less skips the loop and returns null.
        int nbTries = 0;
        while (nbTries < maxTries) {

            try {

                TLog.d(LOGTAG,
                        "Trying to find the region from lat and lng, nb tries: "
                                + nbTries);
                addresses = geoCoder.getFromLocation(latitude, longitude,
                        maxResults);
                if (addresses != null && addresses.size() != 0) {

                    // Setting the counter to maxTries ends the loop without sleeping.
                    nbTries = maxTries; // end search
                } else {
                    Thread.sleep(sleep);
                    nbTries++;
                }
            } catch (Exception ex) { // broad catch because we're not sure
                                     // of exceptions
                TLog.e(LOGTAG, ex.toString());
                ex.printStackTrace();
                // An interrupted sleep also ends up here and stops the retries.
                return addresses;
            }

        }

        return addresses;
    }

    public static List<Address> getGeoAddrFromLocationName(Context context,
            String locationName, int maxResults, int sleep,
            int maxTries) {

        List<Address> addresses = null;
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

        // pre-flight: is connection available
        NetworkInfo netinfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (netinfo == null || !netinfo.isConnected()) {

            TLog.w(LOGTAG, "No internet connection");
            return addresses;
        }

        // Same retry rules as getGeographicAddress, applied to getFromLocationName.
        int nbTries = 0;
        while (nbTries < maxTries) {

            try {

                TLog.d(LOGTAG,
                        "Trying to find the region from location name, nb tries: "
                                + nbTries);
                addresses = geoCoder.getFromLocationName(locationName,
                        maxResults);
                if (addresses != null && addresses.size() != 0) {

                    nbTries = maxTries; // end search
                } else {
                    Thread.sleep(sleep);
                    nbTries++;
                }
            } catch (Exception ex) { // broad catch because we're not sure
                                     // of exceptions
                TLog.e(LOGTAG, ex.toString());
                ex.printStackTrace();
                return addresses;
            }

        }

        return addresses;
    }
}
