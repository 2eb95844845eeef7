/*
 * Handles one page of a contacts response by parsing it into rows and upserting each row into the
 * smscontacts table, keyed by contact number. It then does one of two things. A short page records
 * the sync time and clears the stored page counter; a full page bumps that counter and asks the
 * service for the next page. The paging state lives in the default shared preferences under
 * "ctcpage", so each page's handler continues where the previous one stopped.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

final class ContactsSync extends ResponseCallback {
	final DatabaseSync service;

	private final String accountId;
	private final String authToken;
	private final String deviceId;
	/**
	 * This time is passed unchanged to every further page request, and it is stored as the table's
	 * last update once paging ends.
	 */
	private final long lastUpdate;

	private final JsonParser parser;

	private final String userName;
	private final String password;

	ContactsSync(final DatabaseSync service, final JsonParser parser, final long lastUpdate, final String accountId,
			final String authToken, final String deviceId, final String userName, final String password) {
		this.service = service;
		this.parser = parser;
		this.lastUpdate = lastUpdate;
		this.accountId = accountId;
		this.authToken = authToken;
		this.deviceId = deviceId;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public final void onResult(final String jsonResponse) {
		// Each row comes back as a string array whose positions follow this field list, so every
		// index used below depends on this order.
		final String[][] result = parser.parseRecords(jsonResponse, new String[] { "apiCode", // 0
				"contactNumber", // 1
				"didNumber", // 2
				"modifiedDate", // 3
				"isDeleted" // 4
				}, "contactsCount", "contactsDetails");

		if (result == null) {
			AppLog.log("UpdateDB", "ctcs: something wrong we got null");
		} else {
			if (result.length > 0) {
				AppLog.log("UpdateDB", "Updating contacts rows ...");
				// update or save our data
				final Uri myUri = Uri.parse(DatabaseSync.baseUri + "/smscontacts");
				for (final String[] row : result) {
					try {
						// Upsert: the row is updated by ctcNo first and inserted only when no row
						// matched. If one row fails, the failure is logged and the loop goes on to
						// the next row.
						final int affectedRows = service.context
								.getContentResolver()
								.update(myUri,
										DatabaseSync.toContentValues(new String[] { "ctcNo", "didNo", "isDel" }, new String[] { row[1], row[2], row[4] }),
										"ctcNo =?", new String[] { row[1] });
						if (affectedRows == 0)
							service.context.getContentResolver().insert(
									myUri,
									DatabaseSync.toContentValues(new String[] { "ctcNo", "didNo", "isDel" }, new String[] { row[1], row[2], row[4] }));
					} catch (Exception ex) {
						AppLog.log("UpdateDB", "ctcs: could not store a row: " + ex);
					}
				}

			}
			// if it is less than 49 exit
			if (result.length < 49) {
				// A lastUpdate of 9 is stored as "99", and any other value is stored as its
				// decimal text.
				if (lastUpdate == 9) {
					service.setLastUpdate("smscontacts", "99");
				} else {
					service.setLastUpdate("smscontacts", Long.toString(lastUpdate));
				}
				// reset our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					editor.remove("ctcpage");
					editor.commit();
				} catch (Exception ex) {

				}
				AppLog.log("UpdateDB", "no more data");
			} else {
				// increment and save our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					// With no stored page the counter starts at 0, so the first full page requests
					// page 1 and the next requests page 2. Only pages of 49 or more rows reach
					// here: 50 rows continue, 48 end the pass.
					final int pageNumber = sharedPrefs.getInt("ctcpage", 0);
					final int newPageNumber = pageNumber + 1;
					editor.putInt("ctcpage", newPageNumber);
					editor.commit();
					// go get the rest
					service.updateContacts(accountId, authToken, deviceId, userName, password, newPageNumber, lastUpdate);
				} catch (Exception ex) {

				}

			}
		}
	}

}
