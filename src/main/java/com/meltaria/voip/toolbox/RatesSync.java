/*
 * Applies one page of outgoing-rate records to two tables kept in step, rates and ratescomb, both
 * keyed by apiCode. Deleted records are removed from both tables. New records are inserted into
 * both, and existing ones are updated in both, with partnerRate written as ratescomb's outRate. A
 * short page stores the rates last-update time, clears "ratespage" and starts the incoming-rate
 * sync from page 0. A full page bumps "ratespage" and asks for the next rates page.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

final class RatesSync extends ResponseCallback {
	final DatabaseSync service;

	private final String accountId;
	private final String authToken;
	private final String deviceId;
	private final long lastUpdate;

	private final JsonParser parser;

	private final long rateTime;

	RatesSync(final DatabaseSync service, final JsonParser parser, final long lastUpdate, final String accountId,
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
		// The server's apiId field, at index 6, is the value both tables store and match as
		// apiCode.
		final String[][] result = parser.parseRecords(jsonResponse, new String[] { "countryId", "countryName", // 0, 1
				"countryShName", "countryIso", "subCountry", // 2, 3, 4
				"partnerRate", "apiId", "isDeleted" // 5, 6, 7
				}, "rateCount", "rateDetails");

		if (result == null) {
			AppLog.log("UpdateDB", "rt: something wrong we got null");
		} else {
			if (result.length > 0) {
				AppLog.log("UpdateDB", "Updating rates rows ...");
				// update or save our data
				final Uri ratesUri = Uri.parse(DatabaseSync.baseUri + "/rates");
				final Uri ratesCombUri = Uri.parse(DatabaseSync.baseUri + "/ratescomb");
				for (final String[] row : result) {
					try {
						if (row[7].equals("1")) { // if is deleted
							// Delete rates row
							AppLog.log("UpdateDB", "Deleting rate row ...");
							// Both deletes use the same key, so a removed rate goes from rates and
							// ratescomb alike.
							service.context.getContentResolver().delete(ratesUri, "apiCode =?", new String[] { row[6] });
							service.context.getContentResolver().delete(ratesCombUri, "apiCode =?", new String[] { row[6] });
						} else {
							// add or update the row
							final int affectedRows = service.context
									.getContentResolver()
									.update(ratesUri,
											DatabaseSync.toContentValues(new String[] { "CountryId", "CountryName", "CountryShName", "CountryIso",
													"subCountry", "partnerRate" }, new String[] { row[0], row[1], row[2], row[3], row[4],
													row[5] }), "apiCode =?", new String[] { row[6] });

							// The rates table alone decides what happens to ratescomb. When zero
							// rows were updated in rates, both tables get an insert; otherwise
							// both get an update by apiCode.
							if (affectedRows == 0) {
								service.context.getContentResolver().insert(
										ratesUri,
										DatabaseSync.toContentValues(new String[] { "CountryId", "CountryName", "CountryShName", "CountryIso", "subCountry",
												"partnerRate", "apiCode" }, new String[] { row[0], row[1], row[2], row[3], row[4], row[5],
												row[6] }));

								// insert combdin table
								service.context.getContentResolver().insert(
										ratesCombUri,
										DatabaseSync.toContentValues(new String[] { "CountryId", "CountryName", "CountryShName", "CountryIso", "subCountry",
												"outRate", "apiCode" }, new String[] { row[0], row[1], row[2], row[3], row[4], row[5], row[6] }));

							} else {
								// update combdin table
								service.context
										.getContentResolver()
										.update(ratesCombUri,
												DatabaseSync.toContentValues(new String[] { "CountryId", "CountryName", "CountryShName", "CountryIso",
														"subCountry", "outRate" },
														new String[] { row[0], row[1], row[2], row[3], row[4], row[5] }), "apiCode =?",
												new String[] { row[6] });
							}
						}

					} catch (Exception ex) {
						// A failing row is logged and skipped, and the loop continues with the
						// next record.
						AppLog.log("UpdateDB", "rt: could not store a rates row: " + ex);
					}
				}

			}
			// if it is less than 49 exit
			if (result.length < 49) {
				// After the stamp and the counter reset, the incoming-rate sync starts at page 0.
				// That is the same call the incoming-rate handler uses for its later pages.
				final String microTime = Long.toString(lastUpdate);
				// try and update the rates table
				service.setLastUpdate("rates", microTime);
				// reset our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					editor.remove("ratespage");
					editor.commit();
				} catch (Exception ex) {

				}

				// now updating in rates
				service.updateRatesDid(accountId, authToken, deviceId, rateTime, lastUpdate, 0);
				AppLog.log("UpdateDB", "no more data");
			} else {
				// increment and save our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					// A missing counter reads as 0, so successive full pages request pages 1, 2,
					// 3, each with the same rateTime and lastUpdate.
					final int pageNumber = sharedPrefs.getInt("ratespage", 0);
					final int newPageNumber = pageNumber + 1;
					editor.putInt("ratespage", newPageNumber);
					editor.commit();
					// go get the rest
					service.updateRates(accountId, authToken, deviceId, rateTime, lastUpdate, newPageNumber);
				} catch (Exception ex) {

				}

			}
		}
	}

}
