/*
 * Stores one page of country area code records returned by the server and drives the paging of
 * that sync. onResult parses the JSON reply with the shared JsonParser into rows of six strings.
 * It applies each row to the countryareacode provider table keyed by apiCode, deleting flagged
 * rows and otherwise updating or inserting. It then decides whether another page is needed. The
 * page number lives in default SharedPreferences under "countryacpage": it is incremented and
 * committed before each follow-up request and removed once a short page arrives.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

final class CountryAreaCodeHandler extends ResponseCallback {
    private final String baseUrl;
    private final long accountId;
    private final long lastUpdate;
    private final String username;
    private final String password;
    final DatabaseSync sync;
    private final JsonParser parser;

    /**
     * The credentials, baseUrl, lastUpdate and accountId are used only to request the next page or
     * to mark the sync done for this account.
     */
    CountryAreaCodeHandler(final DatabaseSync sync, final JsonParser parser, final long accountId, final String username, final String password,
            final String baseUrl, final long lastUpdate) {
        this.sync = sync;
        this.parser = parser;
        this.accountId = accountId;
        this.username = username;
        this.password = password;
        this.baseUrl = baseUrl;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public final void onResult(final String result) {
        // Each row holds the six listed keys in order, so index 4 is apiCode and index 5 the
        // deletion flag; null means the reply was not JSON or lacked code or areacodeCount.
        String[][] parsedArray = parser.parseRecords(
                result,
                new String[] { "countryId", "areacode", "name", "completeAreacode", "apiCode", "isDeleted" },
                "areacodeCount", "areacodeDetails");

        // On a null parse no page is recorded and no further request is made, so the paging chain
        // stops here.
        if (parsedArray == null) {
            AppLog.debug("UpdateDB", "ctrac: something wrong we got null");
        } else {
            if (parsedArray.length > 0) {
                AppLog.debug("UpdateDB", "Updating countryAreaCode rows ...");
                final Uri paCtAC = Uri.parse(DatabaseSync.baseUri + "/countryareacode");
                for (String[] record : parsedArray) {
                    try {
                        // A flag of "1" removes every local row with that apiCode; any other value
                        // is treated as an update-or-insert.
                        if (record[5].equals("1")) {
                            AppLog.debug("UpdateDB", "Deleting countryAreaCode row ...");

                            sync.context.getContentResolver().delete(paCtAC, "apiCode = ?", new String[] { record[4] });
                        } else {
                            // insert the row when no existing one was updated
                            if (sync.context.getContentResolver().update(
                                    paCtAC,
                                    sync.toContentValues(new String[] { "country_uid", "areaCode",
                                            "name", "completeAreaCode", "apiCode" }, new String[] {
                                            record[0], record[1], record[2], record[3], record[4] }),
                                    "apiCode =?", new String[] { record[4] }) == 0) {
                                // Provider column names differ from the JSON keys: countryId is
                                // stored as country_uid and areacode as areaCode.
                                sync.context.getContentResolver().insert(
                                        paCtAC,
                                        sync.toContentValues(new String[] { "country_uid", "areaCode",
                                                "name", "completeAreaCode", "apiCode" }, new String[] {
                                                record[0], record[1], record[2], record[3], record[4] }));
                            }
                        }
                    } catch (Exception e) {
                        // A failing record, for example a row whose cells stayed null, is logged
                        // and skipped so the rest of the page is still stored.
                        AppLog.debug("UpdateDB", "ctrac: could not store record: " + e);
                    }
                }
            }

            // Fewer than 49 rows marks the last page: with 12 rows the sync is stamped done and
            // the page counter removed, while 49 or more triggers another request; an empty page
            // also lands here.
            if (parsedArray.length < 49) {
                sync.setLastUpdate("countryAreaCode", Long.toString(accountId));
                // we are at end of records so no reason to keep updating
                try {
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sync.context);
                    final SharedPreferences.Editor et = sp.edit();
                    et.remove("countryacpage");
                    et.commit();

                    // Only when the iscountryupdated flag is already true does the chain continue
                    // with syncAreaCodes for this account; otherwise it ends here.
                    if (sp.getBoolean("iscountryupdated", false)) {
                        sync.syncAreaCodes(Long.toString(accountId));
                    }
                } catch (Exception e) {
                }
                AppLog.debug("UpdateDB", "no more data");
            } else {
                try {
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sync.context);
                    final SharedPreferences.Editor et = sp.edit();
                    // Example: a stored page of 2 becomes 3, is committed, and page 3 is
                    // requested; with nothing stored the first follow-up is page 1.
                    final int page = sp.getInt("countryacpage", 0) + 1;
                    et.putInt("countryacpage", page);
                    et.commit();

                    // Exceptions from the preferences or the next request are swallowed, which
                    // ends paging without any log entry.
                    sync.updateAreaCodes(username, password, baseUrl, lastUpdate, accountId, page);
                } catch (Exception e) {
                }
            }
        }
    }

}
