/*
 * Applies one page of incoming-rate records. Each row is deleted, updated or inserted in ratesin
 * by apiCode, and its SMS and incoming rates are copied onto ratescomb rows with the same
 * countryId. A short page closes the pass by storing ratesin's last-update time and clearing
 * "ratesinpage". It then starts a country sync from page 0, but only when the stored country time
 * trails lastUpdate by more than DatabaseSync.daySeconds. A full page bumps "ratesinpage" and
 * requests the next page through updateRatesDid.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

final class RatesInSync extends ResponseCallback {
	final DatabaseSync service;

	private final String accountId;
	private final String authToken;
	private final String deviceId;
	private final long lastUpdate;

	private final JsonParser parser;

	private final long rateTime;

	RatesInSync(final DatabaseSync service, final JsonParser parser, final long lastUpdate, final String accountId,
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
		// In this layout apiCode sits at index 5 and isDeleted at index 6, and the branches below
		// index the row accordingly.
		final String[][] result = parser.parseRecords(jsonResponse, new String[] { "countryId", // 0
				"countryName", // 1
				"countryIso", // 2
				"rateSMS",// 3
				"rateIN", // 4
				"apiCode", // 5
				"isDeleted" // 6
				}, "rateCount", "rateDetails");

		if (result == null) {
			AppLog.log("UpdateDB", "rt: something wrong we got null");
		} else {
			if (result.length > 0) {
				AppLog.log("UpdateDB", "Updating ratesin rows ...");
				// update or save our data
				final Uri rateInUri = Uri.parse(DatabaseSync.baseUri + "/ratesin");
				final Uri combdinUri = Uri.parse(DatabaseSync.baseUri + "/ratescomb");
				for (final String[] row : result) {
					// The ratescomb update after the if/else runs for deleted rows too, so a
					// deleted record still writes its smsRate and inRate onto ratescomb rows with
					// that countryId. It only changes existing rows and never inserts one.
					try {
						if (row[6].equals("1")) {
							AppLog.log("UpdateDB", "Deleting ratesin row ...");
							service.context.getContentResolver().delete(rateInUri, "apiCode =?", new String[] { row[5] });
						} else {
							// The update leaves apiCode out because it is the match key. The
							// insert fallback adds it, so later pages can match the row.
							final int affectedRows = service.context.getContentResolver().update(
									rateInUri,
									DatabaseSync.toContentValues(new String[] { "countryId", "countryName", "countryIso", "smsRate", "inRate" }, //
											new String[] { row[0], row[1], row[2], row[3], row[4] }), "apiCode =?", new String[] { row[5] });
							if (affectedRows == 0) {
								service.context.getContentResolver().insert(
										rateInUri,
										DatabaseSync.toContentValues(new String[] { "countryId", "countryName", "countryIso", "smsRate", "inRate", "apiCode" }, //
												new String[] { row[0], row[1], row[2], row[3], row[4], row[5] }));
							}
						}

						// update combdin table
						service.context
								.getContentResolver()
								.update(combdinUri,
										DatabaseSync.toContentValues(new String[] { "smsRate", "inRate" },
												new String[] { row[3], row[4] }), "countryId =?", new String[] { row[0] });
					} catch (Exception ex) {
						// A row that throws is logged and skipped, and the remaining rows are
						// still processed.
						AppLog.log("UpdateDB", "rt: could not store a row: " + ex);
					}
				}
			}
			// if it is less than 49 exit
			if (result.length < 49) {
				final String microTime = Long.toString(lastUpdate);
				// try and update the ratesin table
				service.setLastUpdate("ratesin", microTime);

				// reset our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					editor.remove("ratesinpage");
					editor.commit();
				} catch (Exception ex) {

				}
				// now updating countries only if their last update is older
				// than the day interval
				final long countryUpdated = service.getLastUpdate("country");
				// The comparison is strict. With lastUpdate L and stored country time C, the
				// country sync runs only when L - C > daySeconds, so a gap exactly equal to
				// daySeconds skips it.
				if ((lastUpdate - countryUpdated) > DatabaseSync.daySeconds) {
					service.updateCountries(accountId, authToken, deviceId, rateTime, lastUpdate, 0);
				}
				AppLog.log("UpdateDB", "no more data");
			} else {
				// increment and save our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					// A missing counter reads as 0, so the first full page asks for page 1. This
					// continuation goes through updateRatesDid with the same rateTime and
					// lastUpdate.
					final int pageNumber = sharedPrefs.getInt("ratesinpage", 0);
					final int newPageNumber = pageNumber + 1;
					editor.putInt("ratesinpage", newPageNumber);
					editor.commit();
					// go get the rest
					service.updateRatesDid(accountId, authToken, deviceId, rateTime, lastUpdate, newPageNumber);
				} catch (Exception ex) {

				}

			}
		}
	}

}
