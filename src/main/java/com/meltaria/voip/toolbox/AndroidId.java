/*
 * Produces a device identifier for SIP use, falling back from the telephony device id to a stored
 * id, then to the platform ANDROID_ID, and finally to a random id that is persisted so later calls
 * return the same value.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.SecureRandom;

public class AndroidId {

    private static final String ID_PREF_NAME = "tribapp_id";

    public String getId(Context context) {

        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tai = tMgr.getDeviceId();

        if (tai == null || tai.equals("000000000000000")) {
            // android deviceID is unknown let's see if we have an id in prefs
            // otherwise return android id (hoping there got one) or make it up
            SharedPreferences ptai = context.getSharedPreferences(
                    ID_PREF_NAME, 0);
            tai = ptai.getString(ID_PREF_NAME, null);
            if (tai == null) {
                tai = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Only the random id is written back to preferences; a usable ANDROID_ID is
                // returned without being stored, so it is read again on each call.
                if (tai == null || tai.equals("9774d56d682e549c")) {
                    SecureRandom random = new SecureRandom();
                    long l = random.nextLong();
                    // Long.toHexString drops leading zeros and prints negatives as two's
                    // complement, so 255 gives "ff_" while -1 gives "ffffffffffffffff_".
                    tai = Long.toHexString(l) + "_";
                    SharedPreferences.Editor editor = ptai.edit();
                    editor.putString(ID_PREF_NAME, tai);
                    editor.commit();
                }
            }
        }
        return tai;
    }

    public String getSipId(Context context) {

        // With an id of "ff_" this returns "21_ff_".
        return Integer.toString(21) + "_" + getId(context);

    }

}
