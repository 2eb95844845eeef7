/*
 * Builds a client id from the best available device identifier. It uses the telephony device id
 * unless that is missing or one of the rejected fixed values. Otherwise it uses a generated id
 * stored earlier, then the Android id, then the Wi-Fi MAC with colons replaced by X. As a last
 * resort it creates a new random hex id and stores it for later calls. getClientId puts "21_" in
 * front of the result.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.SecureRandom;

public final class DeviceIdentity {

	private static String resolveDeviceId(Context context) {
		String id = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// These fixed values are treated the same as a missing device id.
		if (
			id == null ||
			id.equals("000000000000000") || 
			id.equals("352005048247251")
		) {
			// try to load Trib id if generated before	
			SharedPreferences prefs = context.getSharedPreferences("trib_id", Context.MODE_PRIVATE);
	        // Once a random id is stored under trib_id, it is returned on every later call that
	        // reaches this branch, before any other source is tried.
	        String tribid = prefs.getString("trib_id", null);
	        
	        if (tribid == null) {
	        
			// try android id
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			// The Android id is used only when it is present and differs from the fixed value
			// listed here.
			if (id == null || id.equalsIgnoreCase("9774d56d682e549c")) {
				// try mac 
				try {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					id = wifiInfo.getMacAddress();

				} catch (Exception ex) {
				}
				
				// The MAC is used only when it is longer than 16 characters and is none of the
				// listed fixed values or all-zero runs. A MAC-based id is read again on each call,
				// not stored.
				if (id != null && !id.equalsIgnoreCase("00:0c:e7:09:00:00") && 
						!id.equalsIgnoreCase("00:90:4C:C5:00:34") && 
						!id.equalsIgnoreCase("00:90:4c:c5:12:38") && 
						!id.equals("00:00:00:00:00:00") &&
						!id.equals("00.00.00.00.00.00") &&
						!id.contains("00:00:00:00") &&
						!id.contains("00.00.00.00") &&
						id.length() > 16) {
					// remove colons
					id = id.replaceAll(":", "X");
				} else {
					// Long.toHexString gives up to 16 hex digits, followed by an underscore.
					// Storing the id makes the next call return it through the trib_id check
					// above.
					SecureRandom rand = new SecureRandom();
					id = Long.toHexString(rand.nextLong()) + "_";
					SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("trib_id", id);
			    	editor.commit();
				}
			}
	        } else {
	        	// return stored trib id
	        	id = tribid;
	        }
		}

		return id;
	}
	
    public static String getClientId(Context context) {
    	return "21" + "_" + resolveDeviceId(context);
    }
}
