/*
 * Builds API requests for sign-in, account change and balance refresh from device data, stored
 * preferences and TribConfig partner values. It hands them to ValidateAPIRequest or UpdateDB, and
 * always hashes passwords with PasswordHasher first. code turns the answers into integers and maps
 * a missing or non-numeric answer to 9000.
 */
package com.meltaria.voip.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.AndroidId;
import com.meltaria.voip.toolbox.Credentials;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;
import com.meltaria.voip.toolbox.ValidateAPIRequest;

import java.util.Locale;

/**
 * The account requests of the older screens: signs a user in on this device, changes the
 * account, refreshes the balance. Each call blocks; the screens run it on a thread of their own.
 * 9000 is the code of a request that got no answer.
 */
public class Login {

	private static final String LOGTAG = "Login";

	private final Context context;

	public Login(Context context) {
		this.context = context;
	}

	/**
	 * Sends the user to the API function ("login" or "register") with this device's id; returns
	 * {code}.
	 */
	public int[] registerUser(String function, String user, String psw, String email) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored device id wins; only an empty one falls back to AndroidId, and the fallback is
		// not written back to the preferences.
		String deviceId = sp.getString("deviceid", "");
		if (deviceId.equals("")) {
			deviceId = new AndroidId().getSipId(context);
		}
		String phoneNumber = "";
		String version = "0";
		// Both lookups share one catch. A failure in getPackageInfo leaves the version "0" and
		// skips the phone number; a failure in getLine1Number keeps the version already read.
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			TLog.d(LOGTAG, "no phone number: " + e);
		}
		// getLine1Number can return null, and the request then sends an empty string.
		if (phoneNumber == null) {
			phoneNumber = "";
		}
		String[] answer = new ValidateAPIRequest().registerUser(TribConfig.API_URL, function,
				TribConfig.PARTNER_API_NAME, TribConfig.PARTNER_KEY, user, PasswordHasher.hashPassword(psw), deviceId,
				phoneNumber, "ANDROID", Build.VERSION.RELEASE, "SIP", Locale.getDefault().getLanguage(), email,
				version, sp.getString(Credentials.SAT_PREF, TribConfig.SIP_DEFAULT_GATEWAY));
		// Only the first answer field is used, and a null answer gives {9000}.
		return new int[] { code(answer == null ? null : answer[0]) };
	}

	/** Changes the account's name, password and e-mail; returns the API's code. */
	public int updateUserInfo(String oldName, String oldPsw, String newName, String newPsw, String email) {
		try {
			return code(new ValidateAPIRequest().updateUserInfo(TribConfig.API_URL, TribConfig.PARTNER_API_NAME,
					TribConfig.PARTNER_KEY, oldName, PasswordHasher.hashPassword(oldPsw), newName,
					PasswordHasher.hashPassword(newPsw), email));
		} catch (Exception e) {
			// Any failure while building or sending the request, not only a bad answer, is
			// reported as 9000.
			TLog.e(LOGTAG, e.toString());
			return 9000;
		}
	}

	/** Stores the signed-in user's balance and plans in the balance table. */
	public void updateUserBalance() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the username and password saved in the default preferences; with none saved both
		// are empty, and the empty password is still hashed.
		new UpdateDB(context).updateBalance(TribConfig.API_URL, TribConfig.PARTNER_API_NAME, TribConfig.PARTNER_KEY,
				sp.getString("username", ""), PasswordHasher.hashPassword(sp.getString("password", "")));
	}

	/**
	 * Integer.parseInt also throws on null, so "0" gives 0 while null or "abc" give 9000.
	 */
	private static int code(String code) {
		try {
			return Integer.parseInt(code);
		} catch (Exception e) {
			return 9000;
		}
	}
}
