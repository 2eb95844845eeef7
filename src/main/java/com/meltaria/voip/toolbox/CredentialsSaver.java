/*
 * Builds a SIP account from a username and password and inserts it through the SipProfile account
 * provider. The server address comes from a preference plus port 25. The SIP user is a device
 * identifier, while the given username becomes only the display name. Any failure is logged and
 * swallowed, so callers get no signal of success or failure.
 */
package com.meltaria.voip.toolbox;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.utils.AppLog;

public final class CredentialsSaver {
    private final String logTag = "Credentials";
    /**
     * These hold the values of the most recent saveCredentials call and are overwritten on every
     * call.
     */
    private String displayName;
    private String password;
    private String serverAddress;
    private Context context;

    public CredentialsSaver() {
    }

    public final void saveCredentials(final String username, final String pwd, final Context context) {
        AppLog.verbose(logTag, "new cred: " + username);
        this.displayName = username;
        this.password = pwd;
        this.context = context;
        try {
            final SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(this.context);
            final String satellite = sp.getString("tribapp_satellite",
                    "satellite.example");
            // Example: a stored host "h" gives serverAddress "h:25", which is used for the account
            // id, the registrar and the proxy alike.
            this.serverAddress = satellite + ":25"; // $NON-NLS-1$

            String uclient = sp.getString("deviceid", "");
            // An empty or absent deviceid preference falls back to DeviceIdentity; the fallback
            // value is not written back to preferences here.
            if (uclient.equals("")) {
                AppLog.debug(logTag, "was unable to get dev id from sp");
                uclient = new DeviceIdentity().getClientId(this.context);
            }

            AppLog.debug(logTag, "new account");
            final SipProfile acc = new SipProfile();
            acc.id = 0L;
            acc.wizard = "BASIC";
            acc.displayName = this.displayName;
            AppLog.debug(logTag, "display_name: " + this.displayName);
            // The device id is URI-encoded and then trimmed, so characters such as spaces or "@"
            // cannot split the sip address.
            acc.accId = "<sip:" + Uri.encode(uclient).trim() + "@"
                    + this.serverAddress + ">";
            AppLog.debug(logTag, "acc_id: <sip:" + Uri.encode(uclient).trim() + "@"
                    + this.serverAddress + ">");
            acc.regUri = "sip:" + this.serverAddress; // $NON-NLS-1$
            AppLog.debug(logTag, "reg_uri: " + acc.regUri);
            acc.proxies = new String[] { acc.regUri };
            acc.realm = "*";
            acc.username = uclient;
            AppLog.debug(logTag, "username: " + acc.username);
            // The stored secret is PasswordHasher's output in upper case, paired with dataType 0
            // and the Digest scheme.
            acc.passwordData = PasswordHasher.hashPassword(this.password).toUpperCase();
            AppLog.debug(logTag, "md5_password computed");
            acc.scheme = "Digest";
            acc.dataType = 0;
            acc.regTimeout = 1800;
            acc.active = true;
            acc.forceContact = ""; // $NON-NLS-1$
            acc.priority = 1;
            AppLog.debug(logTag, "insert new account");
            final Uri uri = this.context.getContentResolver().insert(
                    SipProfile.ACCOUNT_URI, acc.getDbContentValues());
            // Replaces the placeholder id 0 with the row id the provider assigned, read from the
            // last path segment of the returned URI.
            acc.id = ContentUris.parseId(uri);
            AppLog.debug(logTag, "insert ends acc: " + acc.id);
        } catch (final Exception e) {
            AppLog.error(logTag, "unable to save account", e);
        }
    }
}
