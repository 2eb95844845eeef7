/*
 * Starts SipService in response to connectivity broadcasts, but only when auto-start is on and the
 * new network may be used. Two flags in the "tribapp_nb_launches" preferences decide first:
 * "trib_start_with_wifi" must be true and "tribapp_fexited" must be false, and both are checked
 * before the intent's network info is read. A connected Wi-Fi network always qualifies, while a
 * connected mobile network qualifies only when the default preference "use_data" is true; any
 * other state or type is only logged.
 */
package com.meltaria.voip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.meltaria.voip.toolbox.TLog;

public class NetworkStatusChangedReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every broadcast and read only inside onReceive.
     */
    private SharedPreferences prefs;

    private static final String LOGTAG = "NetworkStatusChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        TLog.d(LOGTAG, "net status changed");

        SharedPreferences nbl = context.getSharedPreferences(
                "tribapp_nb_launches", 0);
        // Read before the auto-start check but tested after it, so a disabled auto-start returns
        // first even when this flag is set.
        Boolean fexited = nbl.getBoolean("tribapp_fexited", false);

        final Boolean startwithWifi = nbl.getBoolean(
                "trib_start_with_wifi", false);
        if (!startwithWifi) {
            TLog.d(LOGTAG, "no autostart");
            return;
        }

        if (fexited) {
            TLog.d(LOGTAG, "net status changed: don't move");
            return;
        }
        TLog.d(LOGTAG, "net status changed: move");

        final NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(
                ConnectivityManager.EXTRA_NETWORK_INFO);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

            Boolean canDoWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            // Mobile data needs both the network type and the user's "use_data" opt-in; for
            // example a connected mobile network with "use_data" unset gives false here, so only
            // the "not auth" message is logged.
            Boolean canDoData = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    && prefs.getBoolean("use_data", false);
            if (canDoWifi || canDoData) {

                TLog.d(LOGTAG,
                        "net up (wifi="
                                + Boolean.toString(canDoWifi.booleanValue())
                                + ",data="
                                + Boolean.toString(canDoData.booleanValue())
                                + "), starting SIP svc");
                final Intent sipService = new Intent(context, SipService.class);
                context.startService(sipService);

            } else {
                TLog.d(LOGTAG,
                        "net up but not auth to cnx");
            }
        } else {
            TLog.d(LOGTAG, "net not up");
        }

    }
}
