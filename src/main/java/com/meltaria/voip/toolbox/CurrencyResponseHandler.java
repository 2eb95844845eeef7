/*
 * Stores one page of currency records from the server and keeps the USD and local-currency rates
 * in shared preferences in step with it. Every row is upserted into the local currencies table,
 * matched on apiCode. A page of fewer than 49 rows stamps modifTable and removes the
 * "currencypage" counter. Otherwise the counter is incremented and DatabaseSync.updateCurrencies
 * is called for the next page with the same parameters.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

/**
 * Built by DatabaseSync.updateCurrencies; it holds the request parameters needed to chain the next
 * page.
 */
final class CurrencyResponseHandler extends ResponseCallback {
	final DatabaseSync db;
	private final JsonParser parser;
	private final String lastUpdateDate, url;
	private final String pname, ppwd;
	private final long lastUpdateTimeStamp;

	CurrencyResponseHandler(final DatabaseSync db, final JsonParser parser,
			String lastUpdateDate, final String url, final String pname,
			final String ppwd, final long lastUpdateTimeStamp) {
		this.db = db;
		this.parser = parser;
		this.lastUpdateDate = lastUpdateDate;
		this.url = url;
		this.pname = pname;
		this.ppwd = ppwd;
		this.lastUpdateTimeStamp = lastUpdateTimeStamp;
	}

	@Override
	public final void onResult(final String result) {
		// Rows come in field order: [0] apiCode, [1] active flag, [2] code, [3] euroRate, [4]
		// name; [5] is parsed but never stored.
		String[][] res = parser.parseRecords(result, new String[] {
				"apiCode", "active", "code", "euroRate", "name", "updateDate" },
				"currCount", "currDetails");
		if (res == null) {
			AppLog.debug("UpdateDB", "cr: something wrong we got null");
		} else {
			float eurorate = 0;
			SharedPreferences prefs = null;
			SharedPreferences.Editor editor=null;
			if (res.length > 0) {
				AppLog.debug("UpdateDB", "Updating currencies rows ...");
				try {
					final Uri iUri = Uri.parse(db.baseUri + "/currencies");
					// Le zecurrency doit etre changée si changement dans le
					// rate
					prefs = PreferenceManager.getDefaultSharedPreferences(db.context);
					editor = prefs.edit();
					// zecurrcode représente Le code du currency locale
					String zecurrcode = prefs.getString("zecurrcode", "");
					for (String[] array : res) {
						try {
							// The USD rate is always saved; the local value is set here too when
							// the local currency is USD, because the else-if is skipped for USD
							// rows.
							if (array[2].equalsIgnoreCase("USD")) {
								eurorate = Float.valueOf(array[3]).floatValue();
								// store the USD rate in preferences
								editor.putFloat("uscurrency", eurorate);
								if (array[2].equalsIgnoreCase(zecurrcode))
								// when the local currency is USD
									editor.putFloat("zecurrval",eurorate);
								editor.commit();
							} else if (!zecurrcode.equalsIgnoreCase("")
									&& array[2].equalsIgnoreCase(zecurrcode)) {
								// if we get the same currency name
								if (array[1].equalsIgnoreCase("0")) {
									// this currency is not active currency any
									// more
									// remove zecurrency from preference
									editor.remove("zecurrency");
									// An active flag of "0" removes the local currency's name,
									// code and value from preferences; any other flag only
									// refreshes its rate.
									editor.remove("zecurrcode");
									editor.remove("zecurrval");
									editor.commit();
								} else {
									editor.putFloat("zecurrval",
											Float.valueOf(array[3]).floatValue());
									editor.commit();
								}
							}
						} catch (Exception ex) {
						}
						// Runs even when the preference step threw, so a row whose rate cannot be
						// parsed is still written to the table.
						try {
							// An update count of zero means no row has this apiCode yet, so the
							// row is inserted instead.
							if (db.context
									.getContentResolver()
									.update(iUri,
											DatabaseSync.toContentValues(
													new String[] { "apiCode", "active", "code", "euroRate", "name" },
													new String[] { array[0], array[1],
															array[2], array[3], array[4] }),
											"apiCode =?",
											new String[] { array[0] }) == 0) {
								// the record does not exists
								db.context
										.getContentResolver()
										.insert(iUri,
												DatabaseSync.toContentValues(
														new String[] { "apiCode", "active", "code", "euroRate", "name" },
														new String[] { array[0], array[1], array[2], array[3], array[4] }));
							}
						} catch (Exception ex) {
						}
					}
				} catch (Exception e) {
				}
			}
			// A page of 48 or fewer rows marks the currencies table as up to date; 49 or more
			// request another page.
			if (res.length < 49) {
				// make a pause! put the timestamp in the modifTable
				db.setLastUpdate("currencies", lastUpdateDate);
				// réinitialiser pageno
				try {
					prefs = PreferenceManager.getDefaultSharedPreferences(db.context);
					editor = prefs.edit();
					editor.remove("currencypage");
					editor.commit();
				} catch (Exception ex) {
				}
				AppLog.debug("UpdateDB", "no more data");
			} else {
				try {
					prefs = PreferenceManager.getDefaultSharedPreferences(db.context);
					editor = prefs.edit();
					// On the first continuation the missing counter reads 0, so page 1 is stored
					// and requested.
					int cpage = prefs.getInt("currencypage", 0) + 1;
					editor.putInt("currencypage", cpage);
					editor.commit();
					db.updateCurrencies(url, pname, ppwd, lastUpdateTimeStamp, lastUpdateDate, cpage);
				} catch (Exception e) {
				}
			}
		}

	}
}
