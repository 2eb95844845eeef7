/*
 * Writes and counts SIP accounts through the content provider, with SipProfile supplying the
 * column values.
 */
package com.meltaria.voip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltaria.voip.api.SipProfile;

/**
 * The SIP accounts of the older screens, kept in the accounts table of the content provider.
 */
public class DBAdapter {

    private final Context context;

    public DBAdapter(Context context) {
        this.context = context;
    }

    public void removeAllAccounts() {
        // A null selection deletes every account row.
        context.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);
    }

    public void insertAccount(SipProfile account) {
        ContentValues values = account.getDbContentValues();
        // Added here because SipProfile.getDbContentValues leaves the transport column out.
        values.put("transport", account.transport);
        context.getContentResolver().insert(SipProfile.ACCOUNT_URI, values);
    }

    public int getNbrOfAccount() {
        Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id" }, null, null, null);
        try {
            // A null cursor counts as no accounts; the finally still closes the cursor after the
            // return value is computed.
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
