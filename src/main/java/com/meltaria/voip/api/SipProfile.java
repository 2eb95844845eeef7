/*
 * Holds one SIP account's fields and turns them into the provider's column values; the three Uri
 * constants are the same accounts table address.
 */
package com.meltaria.voip.api;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.meltaria.voip.toolbox.AccountsContract;

/**
 * A SIP account as stored in the accounts table of the content provider.
 */
public class SipProfile {
    /** The accounts table; callers name it three ways. */
    public static final Uri ACCOUNT_URI = AccountsContract.CONTENT_URI;
    public static final Uri ACCOUNTS_URI = ACCOUNT_URI;
    public static final Uri contentUri = ACCOUNT_URI;

    public long id;
    public String wizard;
    public String displayName;
    public String accId;
    public String regUri;
    public String[] proxies;
    public String realm;
    public String username;
    public String passwordData;
    public String scheme;
    /**
     * dataType and passwordData go to the datatype and data columns, which SipService passes to
     * the engine as the credential's data type and data.
     */
    public int dataType;
    public int regTimeout;
    public boolean active = true;
    public String forceContact;
    public int priority;
    /**
     * transport is not part of getDbContentValues; DBAdapter.insertAccount adds it itself.
     */
    public int transport;

    public SipProfile() {
    }

    /** The columns of the accounts table; the row id is left to the provider. */
    public ContentValues getDbContentValues() {
        final ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which is what SipService's "active=1" filter matches.
        values.put("active", active ? 1 : 0);
        values.put("wizard", wizard);
        values.put("display_name", displayName);
        values.put("priority", priority);
        values.put("acc_id", accId);
        values.put("reg_uri", regUri);
        values.put("reg_timeout", regTimeout);
        values.put("force_contact", forceContact);
        // Proxies are joined with "|", so {"a","b"} becomes "a|b"; a null array stores SQL null
        // rather than an empty string.
        values.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        values.put("realm", realm);
        values.put("scheme", scheme);
        values.put("username", username);
        values.put("datatype", dataType);
        values.put("data", passwordData);
        return values;
    }

    /** Reads a number or an address typed for this account. */
    public SipAddress parseAddress(final String typed) {
        // Ignores the account's own settings; the result depends only on the typed text.
        return SipAddress.parse(typed);
    }
}
