/*
 * Rebuilds the SIP account synchronously from values already held in the default shared
 * preferences: the "username" and "password" entries, the gateway stored under
 * Credentials.SAT_PREF, and the "deviceid" entry. The account it writes has the same fields and
 * fixed values as the one Credentials writes, differing only in where the inputs come from, and it
 * replaces the accounts stored in DBAdapter.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.TribConfig;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.db.DBAdapter;

/**
 * make with shared prefs store credentials the aim is once recreated by the os
 * (after crash) android can access voip accounts
 * 
 */

public class CredentialsFromPreferences {

    private final String LOGTAG = "CredentialsFromPreferences";

    public CredentialsFromPreferences() {

    }

    /**
     * Runs on the caller's thread, database writes included. Missing entries become empty strings,
     * so an empty password is still hashed and stored.
     */
    public void saveCredentials(Context pcontext) {
        TLog.d(LOGTAG, "saveCredentials()");
        Context cxt = pcontext;
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cxt);

        String u = sp.getString("username", "");
        String p = sp.getString("password", "");

        // Falls back to TribConfig.SIP_DEFAULT_GATEWAY when Credentials has never saved a gateway.
        String gate = sp.getString(Credentials.SAT_PREF,
                TribConfig.SIP_DEFAULT_GATEWAY);
        // ok we have all the stuff we need, let's sanity check
        // if not already done we set prefs for voip
        String sipusername = sp.getString("deviceid", "");
        if (sipusername.equals("")) {
            TLog.d(LOGTAG, "was unable to get dev id from sp");
            sipusername = (new AndroidId()).getSipId(cxt);
        }
        TLog.d(LOGTAG, "gateway is: " + gate);
        TLog.d(LOGTAG, "sipusername: " + sipusername);
        // add the account now
        // finally add an account
        DBAdapter dba = new DBAdapter(cxt);

        TLog.d(LOGTAG, "new account");
        SipProfile account = new SipProfile();
        account.id = 0;
        account.wizard = "BASIC";
        account.displayName = u;
        TLog.d(LOGTAG, "display_name: " + u);
        // Built the same way as in Credentials, for example "<sip:21_ff_@g:P>" for id "21_ff_" and
        // gateway "g".
        account.accId = "<sip:" + Uri.encode(sipusername).trim() + "@" + gate
                + ":" + Integer.toString(TribConfig.SIP_PORT) + ">";
        TLog.d(LOGTAG, "acc_id: <sip:" + Uri.encode(sipusername).trim() + "@"
                + gate + ":" + Integer.toString(TribConfig.SIP_PORT) + ">");
        String regUri = "sip:" + gate + ":"
                + Integer.toString(TribConfig.SIP_PORT);
        TLog.d(LOGTAG,
                "regUri: sip:" + gate + ":"
                        + Integer.toString(TribConfig.SIP_PORT));
        account.regUri = regUri;
        TLog.d(LOGTAG, "reg_uri: " + regUri);
        String[] proxies = { regUri };
        account.proxies = proxies;
        account.realm = "*";
        account.username = sipusername;
        TLog.d(LOGTAG, "username: " + sipusername);
        String md5_password = (PasswordHasher.hashPassword(p)).toUpperCase();
        account.passwordData = md5_password;
        TLog.d(LOGTAG, "md5_password set");
        account.scheme = "Digest";
        account.dataType = 0;
        account.regTimeout = 1800;
        account.transport = 1;
        TLog.d(LOGTAG, "new account ready");

        TLog.d(LOGTAG, "flushing old");
        // Removing all accounts first makes this one replace any account stored before.
        dba.removeAllAccounts();
        TLog.d(LOGTAG, "adding new");
        dba.insertAccount(account);

        TLog.d(LOGTAG, "nb accounts: " + dba.getNbrOfAccount());

    }
}
