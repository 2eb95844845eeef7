/*
 * Stores one page of call records from the server, then decides from the row count whether to
 * finish or fetch the next page. Each parsed row is upserted into the local cdr table, matched on
 * its call date. Finishing stamps modifTable, prunes old calls, removes the "cdrpage" counter and,
 * depending on whether SMS is enabled, downloads or clears contacts. Continuing increments
 * "cdrpage" and calls DatabaseSync.updateCdr again, so paging runs as a chain of asynchronous
 * requests that ends on a short page or a parse failure.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AmountDefaults;
import com.meltaria.voip.utils.AppLog;

/**
 * Built by DatabaseSync.updateCdr; it keeps every request parameter so it can issue the next page
 * request itself.
 */
final class CdrResponseHandler extends ResponseCallback {
	final DatabaseSync db;
	private final JsonParser parser;
	private final int pageSize;
	/**
	 * Date string written to the "cdr" row of modifTable when paging ends, and passed unchanged to
	 * each next page.
	 */
	private final String lastUpdateDate;
	private final String url, pname, ppwd, user, userpwd, sorting;
	private final long lastUpdateTimeStamp;

	CdrResponseHandler(final DatabaseSync db, final JsonParser parser, int pageSize,
			String lastUpdateDate, final String url, final String pname,
			final String ppwd, final String user, final String userpwd,
			final long lastUpdateTimeStamp, final String sorting) {
		this.db = db;
		this.parser = parser;
		this.pageSize = pageSize;
		this.lastUpdateDate = lastUpdateDate;
		this.url = url;
		this.pname = pname;
		this.ppwd = ppwd;
		this.user = user;
		this.userpwd = userpwd;
		this.lastUpdateTimeStamp = lastUpdateTimeStamp;
		this.sorting = sorting;
	}

	@Override
	public final void onResult(final String result) {

		// Each row comes back as eight strings in the order of the field names, so array[0] is the
		// date and array[7] the ISO code.
		String[][] res = parser.parseRecords(result, new String[] {
				"date", "source", "destination", "duration", "callType",
				"rate", "cost", "countryISO" }, "CDRCount", "CDRDetails");
		// Nothing is stored and no further page is requested, so the chain stops here.
		if (res == null) {
			AppLog.debug("UpdateDB", "cdr: something wrong we got null");
		}
		else {
			if (res.length > 0) {
				AppLog.debug("UpdateDB", "Updating cdr rows ...");
				final Uri iUri = Uri.parse(db.baseUri + "/cdr");
				for (String[] array : res) {
					try {
						// The update is tried first, matched on calldate; a count of zero means no
						// row has that date, so the row is inserted instead.
						if (db.context
								.getContentResolver()
								.update(iUri,
										DatabaseSync.toContentValues(
												new String[] { "calldate",
														"src", "dst",
														"duration",
														"callType", "rate",
														"cost", "ISOCode" },
												new String[] { array[0],
														array[1], array[2],
														array[3], array[4],
														array[5], array[6],
														array[7] }),
										"calldate =?",
										new String[] { array[0] }) == 0) {
							// the record does not exists
							db.context
									.getContentResolver()
									.insert(iUri,
											DatabaseSync.toContentValues(
													new String[] { "calldate",
															"src", "dst",
															"duration",
															"callType",
															"rate", "cost",
															"ISOCode" },
													new String[] { array[0],
															array[1],
															array[2],
															array[3],
															array[4],
															array[5],
															array[6],
															array[7] }));
						}
					} catch (Exception ex) {
						// A failing row is logged and skipped, so the rest of the page is still
						// stored.
						AppLog.debug("UpdateDB", "cdr: could not store a row: " + ex);
					}
				}
			}
			// With the page size of 30 that startCdrUpdate passes, 28 or fewer rows end paging,
			// while 29 or 30 rows request another page.
			if (res.length < pageSize - 1) {
				// Unix time in seconds one week ago, used by deleteOldCalls as its default cutoff.
				long timeLimit = System.currentTimeMillis() / 1000L
						- DatabaseSync.weekSeconds;
				long timeLimitTwoWeeks = System.currentTimeMillis()/ 1000L
						- 2 * DatabaseSync.weekSeconds;
				// cdr updated
				db.setLastUpdate("cdr", lastUpdateDate);
				// delete older urecords
				db.deleteOldCalls(timeLimit);
				// reset the page value
				try {
					// Removing the counter means the next sync's first continuation reads 0 again
					// and asks for page 1.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(db.context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove("cdrpage");
					editor.commit();
				} catch (Exception e) {
				}
				// update smscontacts when finishing updating CDRs.
				long lastContactTime = db.getLastUpdate("smscontacts");
				if (AmountDefaults.isSmsEnabled()) {
					// A stored time below 10 starts a contact download from page 0; a time newer
					// than two weeks ago clears the contacts; any other time leaves them as they
					// are.
					if (lastContactTime < 10L)
						db.updateSmsContacts(url, pname, ppwd, user, userpwd, 0, lastContactTime);
					// delete all sms list contacts if the last update is within the last 2 weeks
					else if (lastContactTime > timeLimitTwoWeeks)
						db.clearSmsContacts();
						// no need to updating contacts, we already have the last timestamp
				} else {
					// Same time checks as the SMS branch, but the download goes through
					// updateContacts.
					if (lastContactTime < 10L)
						db.updateContacts(url, pname, ppwd, user, userpwd, 0, lastContactTime);
					// delete all contacts if the last update is within the last 2 weeks
					else if (lastContactTime > timeLimitTwoWeeks)
						db.clearSmsContacts();
				}
				AppLog.debug("UpdateDB", "no more data");
			} else {
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(db.context);
					SharedPreferences.Editor editor = prefs.edit();
					// The page number lives in preferences, not in this handler; after page 0 the
					// missing counter reads 0, so 1 is stored and requested.
					int cpage = prefs.getInt("cdrpage", 0) + 1;
					editor.putInt("cdrpage", cpage);
					editor.commit();
					// Only the page number changes; timestamp, date, page size and sorting are
					// reused.
					db.updateCdr(url, pname, ppwd, user, userpwd, lastUpdateTimeStamp, lastUpdateDate, cpage, pageSize, sorting);
				} catch (Exception e) {
				}
			}
		}
	}
}
