/*
 * Saves the user's SIP login as the account in DBAdapter, first resolving which gateway to
 * register with. saveCredentials stores the inputs in fields and starts a worker thread; when no
 * gateway was given, that thread asks ValidateAPIRequest for the server list, keeps the usable
 * entries and lets ServerSelector pick the closest, falling back to
 * TribConfig.SIP_DEFAULT_GATEWAY. The thread then posts to uiCallback, whose handler runs
 * doSaveCredentials on the thread that built this object and reads the fields the worker wrote.
 * Because the work is asynchronous, the account is written only some time after saveCredentials
 * returns.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.meltaria.voip.TribConfig;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.db.DBAdapter;

/**
 * handle the process of retrieving and storing the credentials the user
 * provided
 *
 */

public class Credentials {

    private String gate;
    private String user;
    private String psw;
    private Context cxt;
    /**
     * Set only by the worker thread, just before the server lookup.
     */
    private ValidateAPIRequest vapi;
    private final String LOGTAG = "Credentials";

    public static final String SAT_PREF = "tribapp_satellite";

    // to be called once the gateway is known
    private final Handler uiCallback = new Handler() {

        // The no-argument Handler binds to the Looper of the thread constructing this instance, so
        // Credentials must be built on a thread that has one, such as the main thread.
        @Override
        public void handleMessage(Message msg) {
            try {
                doSaveCredentials();
            } catch (Exception e) {
                TLog.e(LOGTAG, e.toString());
                e.printStackTrace();
            }
        }
    };

    public Credentials() {

    }

    /**
     * Returns at once; a null or empty gateway means look up the closest server, and any other
     * value is used as given.
     */
    public void saveCredentials(String u, String p, String gateway,
            Context pcontext) {
        TLog.v(LOGTAG, "newCredentials(): " + u);
        gate = gateway;
        user = u;
        psw = p;
        cxt = pcontext;

        // storing password is done upon finding closest
        findClosestGateway();

    }

    private void doSaveCredentials() {

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = sp.edit();
        // The resolved gateway is stored under SAT_PREF so CredentialsFromPreferences can rebuild
        // the same account later.
        editor.putString(SAT_PREF, gate);
        editor.commit();
        TLog.d(LOGTAG, "bottomline the gateway is :" + gate);

        // ok we have all the stuff we need, let's sanity check
        // if not already done we set prefs for voip
        String sipusername = sp.getString("deviceid", "");
        // When "deviceid" is absent or empty the id comes from AndroidId, for example "21_ff_".
        if (sipusername.equals("")) {
            TLog.d(LOGTAG, "was unable to get dev id from sp");
            sipusername = (new AndroidId()).getSipId(cxt);
        }

        TLog.d(LOGTAG, "sipusername:" + sipusername);
        // add the account now
        // finally add an account
        DBAdapter dba = new DBAdapter(cxt);

        TLog.d(LOGTAG, "new account");
        SipProfile account = new SipProfile();
        account.id = 0;
        account.wizard = "BASIC";
        account.displayName = user;
        TLog.d(LOGTAG, "display_name: " + user);
        // With username "21_ff_", gateway "g" and port P this builds "<sip:21_ff_@g:P>";
        // Uri.encode leaves letters, digits and underscores unchanged.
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
        // The stored password is the PasswordHasher result in upper case, not the plain text.
        String md5_password = (PasswordHasher.hashPassword(psw)).toUpperCase();
        account.passwordData = md5_password;
        TLog.d(LOGTAG, "md5_password set");
        account.scheme = "Digest";
        account.dataType = 0;
        account.regTimeout = 1800;
        account.transport = 1;

        TLog.d(LOGTAG, "new account ready");

        TLog.d(LOGTAG, "flushing old");
        // Clearing all accounts before inserting makes the new account replace whatever accounts
        // were stored.
        dba.removeAllAccounts();
        TLog.d(LOGTAG, "adding new");
        dba.insertAccount(account);

        TLog.d(LOGTAG, "nb accounts: " + dba.getNbrOfAccount());

    }

    private void findClosestGateway() {

        TLog.d(LOGTAG, "findClosestGateway()");
        Thread thrd = new Thread() {

            @Override
            public void run() {

                try {

                    if (gate == null || gate.equals("")) {

                        // Set to the default before the lookup so that a null or empty server
                        // list, or no active server, still leaves a usable gateway.
                        gate = TribConfig.SIP_DEFAULT_GATEWAY;

                        // defaut to standards
                        String host = TribConfig.API_URL;

                        String partnerName = TribConfig.PARTNER_API_NAME;
                        String partnerKey = TribConfig.PARTNER_KEY;

                        vapi = new ValidateAPIRequest();
                        String[][] allServers = vapi
                                .getActiveServers(host, partnerName, partnerKey,
                                        0L, 0);

                        if (allServers != null) {
                            if (allServers.length > 0) {

                                int index = 0;
                                for (String[] serv : allServers) {
                                    // A row counts only when its second column is "1" and its
                                    // third is "0", and its fourth column is the address passed
                                    // on; the first loop sizes the array and the second fills it
                                    // in the same order.
                                    if (serv[1].equals("1")
                                            && serv[2].equals("0"))
                                        index++;
                                }
                                int nbServers = index;

                                String[] servers = new String[nbServers];

                                index = 0;
                                for (String[] serv : allServers) {
                                    if (serv[1].equals("1")
                                            && serv[2].equals("0")) {
                                        servers[index] = serv[3];
                                        index++;
                                    }
                                }

                                if (servers.length > 0) {
                                    String result = ServerSelector
                                            .findClosestServer(servers, nbServers);
                                    if (result != null && result != "") {
                                        TLog.d(LOGTAG, "closest: " + result);
                                        // Only the part before the first "/" is kept, so "a/b"
                                        // yields "a".
                                        String[] ressplit = result.split("/");
                                        gate = ressplit[0];
                                        TLog.d(LOGTAG, "gateway: " + gate);

                                    } else {

                                        gate = TribConfig.SIP_DEFAULT_GATEWAY;
                                        TLog.e(LOGTAG,
                                                "can't figure out closest: no answer, defaulting to "
                                                        + gate);
                                    }
                                } else {
                                    TLog.d(LOGTAG, "no active server");
                                }
                            } else {
                                TLog.d(LOGTAG, "allServers size = 0");
                            }
                        } else {
                            TLog.d(LOGTAG,
                                    "servers: something wrong we got null");
                        }

                    } else {
                        TLog.d(LOGTAG, "gateway forced to :" + gate);
                    }

                    // Sent on every path that finishes without an exception, whether or not the
                    // lookup changed the gateway.
                    uiCallback.sendEmptyMessage(0);

                } catch (Exception e) {

                    // the credentials are saved with the default gateway
                    gate = TribConfig.SIP_DEFAULT_GATEWAY;
                    TLog.e(LOGTAG, "can't figure out closest: " + e.toString()
                            + ", defaulting to " + gate);

                    e.printStackTrace();
                    // The exception path also posts the message, so the credentials are still
                    // saved, here with the default gateway.
                    uiCallback.sendEmptyMessage(0);
                }

            }
        };

        thrd.start();

    }

}
