/*
 * Processes one page of the country list. Each parsed row is deleted, updated or inserted in the
 * country table by uid and stamped with the sync time. A short page ends the pass: it saves the
 * country last-update time, clears "countrypage", sets "iscountryupdated" when that page held
 * rows, and starts the area-code sync at page 0. A full page instead increments the stored counter
 * and requests the next country page with the same credentials, rateTime and lastUpdate.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

final class CountriesSync extends ResponseCallback {
	final DatabaseSync service;

	private final String accountId;
	private final String authToken;
	private final String deviceId;
	private final long lastUpdate;

	private final JsonParser parser;

	/**
	 * This value is never read here except to hand it on, either to the next country page or to
	 * the area-code sync.
	 */
	private final long rateTime;

	CountriesSync(final DatabaseSync service, final JsonParser parser, final long lastUpdate, final String accountId,
			final String authToken, final String deviceId, final long rateTime) {
		this.service = service;
		this.parser = parser;
		this.lastUpdate = lastUpdate;
		this.accountId = accountId;
		this.authToken = authToken;
		this.deviceId = deviceId;
		this.rateTime = rateTime;
	}

	@Override
	public final void onResult(final String jsonResponse) {

		// The positions used below follow this list, and row[0], the apiCode field, serves as the
		// country uid.
		final String[][] result = parser.parseRecords(jsonResponse, new String[] { "apiCode", // 0
				"countryName", // 1
				"countryIso", // 2
				"telephonyCode", // 3
				"minimumDigits", // 4
				"maximumDigits", // 5
				"numberFormat", // 6
				"shortname", // 7
				"isDeleted" // 8
				}, "countryCount", "countryDetails");

		if (result == null) {
			AppLog.log("UpdateDB", "ctr: something wrong we got null");
		} else {
			if (result.length > 0) {
				AppLog.log("UpdateDB", "Updating country rows ...");
				// update or save our data
				final Uri myUri = Uri.parse(DatabaseSync.baseUri + "/country");
				for (final String[] row : result) {
					try {
						// When isDeleted is "1", the row whose uid equals the apiCode is removed;
						// any other value keeps and refreshes the row.
						if (row[8].equals("1")) {
							// Delete country row
							AppLog.log("UpdateDB", "Deleting country row ...");
							service.context.getContentResolver().delete(myUri, "uid =?", new String[] { row[0] });
						} else {
							// The update writes all nine columns, uid and lastUpdate included. The
							// same set is inserted only when the update touches zero rows.
							final int affectedRows = service.context
									.getContentResolver()
									.update(myUri,
											DatabaseSync.toContentValues(new String[] { "uid", "name", "ISOCode", "telephonyCode", "minimumDigits",
													"maximumNumberOfDigits", "phoneFormat", "regionName", "lastUpdate" },
													new String[] { row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7],
															Long.toString(lastUpdate) }), "uid =?", new String[] { row[0] });
							if (affectedRows == 0)
								service.context
										.getContentResolver()
										.insert(myUri,
												DatabaseSync.toContentValues(
														new String[] { "uid", "name", "ISOCode", "telephonyCode", "minimumDigits",
																"maximumNumberOfDigits", "phoneFormat", "regionName", "lastUpdate" },
														new String[] { row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7],
																Long.toString(lastUpdate) }));
						}
					} catch (Exception ex) {
						AppLog.log("UpdateDB", "ctr: could not store a country row: " + ex);
					}
				}

			}
			// if it is less than 49 exit
			if (result.length < 49) {
				// The area-code sync further down runs after the stamp and the counter reset, and
				// it starts even when this page held no rows.
				final String microTime = Long.toString(lastUpdate);
				// try and update the country table
				service.setLastUpdate("country", microTime);
				// reset our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					editor.remove("countrypage");
					// Only this last page's row count decides the flag. If the pass ends on an
					// empty page, the flag is left as it was, even when earlier pages stored rows.
					if (result.length > 0) {
						editor.putBoolean("iscountryupdated", true);
					}
					editor.commit();
				} catch (Exception ex) {

				}
				// now updating area codes
				service.updateAreaCodes(accountId, authToken, deviceId, rateTime, lastUpdate, 0);
				AppLog.log("UpdateDB", "no more data");
			} else {
				// increment and save our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					// A missing counter reads as 0, so successive full pages request pages 1, 2, 3
					// and so on.
					final int pageNumber = sharedPrefs.getInt("countrypage", 0);
					final int newPageNumber = pageNumber + 1;
					editor.putInt("countrypage", newPageNumber);
					editor.commit();
					// go get the rest
					service.updateCountries(accountId, authToken, deviceId, rateTime, lastUpdate, newPageNumber);
				} catch (Exception ex) {

				}

			}
		}
	}

}
