/*
 * Manages the SQLite database behind the content provider. The SQLiteOpenHelper base opens it and
 * calls onCreate on first use, or onUpgrade when the stored version is below 11. onCreate builds
 * five tables and records "dbvers" in default SharedPreferences. onUpgrade reruns onCreate only
 * when that preference does not read "11", so the preference and the database version together
 * decide whether the schema is rebuilt.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

/**
 * Opens meltaria.db at schema version 11 and creates its tables.
 */
final class MeltariaDbHelper extends SQLiteOpenHelper {

    /**
     * Kept only to reach default SharedPreferences from onCreate and onUpgrade.
     */
    private final Context context;

    public MeltariaDbHelper(final Context context) {
        super(context, "meltaria.db", null, 11);
        this.context = context;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        AppLog.debug("DatabaseCProvider", "create tables");
        try {
            // Sets version 11 on the open database here, including when onCreate is reached
            // through onUpgrade.
            db.setVersion(11);

            final StringBuilder buff = new StringBuilder();

            // One builder is cleared with setLength(0) before each statement; every CREATE uses IF
            // NOT EXISTS, so rerunning this method keeps existing tables and their rows.
            buff.setLength(0);
            // A new message row defaults isRead to 1 and ctcNo to '000' when those columns are
            // left out on insert.
            buff.append("CREATE TABLE IF NOT EXISTS smsmessages (id INTEGER PRIMARY KEY AUTOINCREMENT, apiCode BIGINT DEFAULT '', ctcNo VARCHAR(20) NOT NULL DEFAULT '000', msgDate INTEGER, isRead CHAR(1) NOT NULL DEFAULT 1, message TEXT);"); // $NON-NLS-1$
            db.execSQL(buff.toString());

            buff.setLength(0);
            // The flag columns newMsg, isSMS and isDel are single characters that default to 0.
            buff.append("CREATE TABLE IF NOT EXISTS smscontacts (id INTEGER PRIMARY KEY AUTOINCREMENT, ctcNo VARCHAR(20) NOT NULL DEFAULT '000', ctcName varchar(40) DEFAULT '', didNo VARCHAR(20) NOT NULL DEFAULT '000', newMsg CHAR(1) NOT NULL DEFAULT 0, isSMS CHAR(1) NOT NULL DEFAULT 0, isDel CHAR(1) NOT NULL DEFAULT 0);"); // $NON-NLS-1$
            db.execSQL(buff.toString());

            buff.setLength(0);
            buff.append("CREATE TABLE IF NOT EXISTS ratesin (id INTEGER PRIMARY KEY AUTOINCREMENT, CountryId INTEGER, CountryName varchar(40), CountryIso varchar(10), smsRate INTEGER, inRate INTEGER, apiCode INTEGER);"); // $NON-NLS-1$
            db.execSQL(buff.toString());

            buff.setLength(0);
            buff.append("CREATE TABLE IF NOT EXISTS ratescomb (id INTEGER PRIMARY KEY AUTOINCREMENT, CountryId INTEGER, CountryName varchar(40), CountryShName varchar(40), CountryIso varchar(10), subCountry varchar(20), smsRate INTEGER, inRate INTEGER, outRate INTEGER, apiCode INTEGER);"); // $NON-NLS-1$
            db.execSQL(buff.toString());

            buff.setLength(0);
            buff.append("CREATE TABLE IF NOT EXISTS currencies (id INTEGER PRIMARY KEY AUTOINCREMENT, apiCode INTEGER, active varchar(2), code varchar(3), euroRate FLOAT, name varchar(40));"); // $NON-NLS-1$
            db.execSQL(buff.toString());

            final SharedPreferences.Editor et = PreferenceManager.getDefaultSharedPreferences(
                    context).edit();
            // Written only after every table statement has run; if any statement fails the
            // preference is left unchanged.
            et.putString("dbvers", Integer.toString(11)); // $NON-NLS-1$
            et.commit();
        } catch (final Exception e) {
            AppLog.error("DatabaseCProvider", "create cant create prepo db" + e.toString());
            // Rethrowing makes opening the database fail rather than continue with a partly
            // created schema.
            throw new RuntimeException(e);
        }

    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        AppLog.debug("DatabaseCProvider", "Upgrading database from version "
                + oldVersion
                + " to "
                + newVersion
                + ", which will destroy all old data");

        final SharedPreferences sipPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Example: upgrading from version 10 with dbvers "10" or unset reruns onCreate and adds
        // any missing tables; with dbvers already "11" the upgrade changes nothing.
        if (!sipPref.getString("dbvers", "").equals(Integer.toString(11))) {
            AppLog.debug("DatabaseCProvider", "upgrade db");

            onCreate(db);
        }
    }
}
