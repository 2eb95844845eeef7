/*
 * Base binder of the SIP service; a bound screen reaches its SipService methods by a plain cast.
 */
package com.meltaria.voip.api;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder the SIP service hands to the screens that bind it.
 */
public abstract class SipServiceBinder extends Binder implements SipService {

    /** The service behind a binder from onServiceConnected, or null when it is not ours. */
    public static SipService fromBinder(final IBinder binder) {
        // A binder from another process is a proxy, so the test fails and null is returned.
        return binder instanceof SipService ? (SipService) binder : null;
    }
}
