// Part of the Android host stand-in (robolectric.properties names it): the device's geocoder,
// whose service cannot be had here. It knows the places a test or the run driver gives it and
// answers a position with the known places within about a kilometre of it, nearest first.
package com.meltaria.voip.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class HostGeocoder {
    /** The places the geocoder knows (each with its latitude and longitude). */
    public static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * Unlike Android, which throws IllegalArgumentException for a latitude outside -90 to 90 or a
     * longitude outside -180 to 180, this stub does not check the range.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        final List<Address> near = new ArrayList<>();
        for (Address a : PLACES) {
            if (Math.abs(a.getLatitude() - latitude) < 0.01 && Math.abs(a.getLongitude() - longitude) < 0.01) {
                near.add(a);
            }
        }
        near.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        return near.subList(0, Math.min(maxResults, near.size()));
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
