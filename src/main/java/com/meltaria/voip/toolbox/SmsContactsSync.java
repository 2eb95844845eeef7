/*
 * Stores one page of SMS contacts in smscontacts, upserting by contact number. When a record
 * carries a name, it also writes the URL-decoded name and an isSMS flag of "1". A short page ends
 * the pass: it stores the contacts' last-update time, clears "smsctcpage" and starts the
 * received-message sync at page 0, using the time stored for smsmessages. A full page bumps
 * "smsctcpage" and requests the next contacts page.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

import java.net.URLDecoder;

final class SmsContactsSync extends ResponseCallback {
	final DatabaseSync service;

	private final String accountId;
	private final String authToken;
	private final String deviceId;
	private final long lastUpdate;

	private final JsonParser parser;

	/**
	 * The user name and password are only passed on, either to the next contacts page or to the
	 * message sync.
	 */
	private final String userName;
	private final String password;

	SmsContactsSync(final DatabaseSync service, final JsonParser parser, final long lastUpdate,
			final String accountId, final String authToken, final String deviceId, final String userName,
			final String password) {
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
		final String[][] result = parser.parseRecords(jsonResponse, new String[] { "apiCode", // 0
				"contactNumber", // 1
				"didNumber", // 2
				"modifiedDate", // 3
				"isDeleted", // 4
				"contactName" // 5
				}, "contactsCount", "contactsDetails");

		if (result == null) {
			AppLog.log("UpdateDB", "ctc: something wrong we got null");
		} else {
			if (result.length > 0) {
				AppLog.log("UpdateDB", "Updating sms contacts rows ...");
				// update or save our data
				final Uri myUri = Uri.parse(DatabaseSync.baseUri + "/smscontacts");
				for (int i = 0; i < result.length; i++) {
					try {
						final String[] row = result[i];
						// An empty name writes only the number, DID and deleted flag. Any name and
						// isSMS value already stored for that contact stay as they are.
						final String contactName = row[5];
						if (contactName.equals("")) {
							final int affectedRows = service.context
									.getContentResolver()
									.update(myUri,
											DatabaseSync.toContentValues(new String[] { "ctcNo", "didNo", "isDel" }, new String[] { row[1], row[2], row[4] }),
											"ctcNo =?", new String[] { row[1] });
							if (affectedRows == 0)
								service.context.getContentResolver().insert(myUri,
										DatabaseSync.toContentValues(new String[] { "ctcNo", "didNo", "isDel" }, new String[] { row[1], row[2], row[4] }));
						} else {
							// The name is form-decoded as UTF-8, so "+" becomes a space. A
							// malformed escape throws, and the whole row is then skipped.
							final int affectedRows = service.context
									.getContentResolver()
									.update(myUri,
											DatabaseSync.toContentValues(new String[] { "ctcNo", "didNo", "isDel", "ctcName", "isSMS" }, new String[] {
													row[1], row[2], row[4], URLDecoder.decode(row[5], "UTF-8"), "1" }), "ctcNo =?",
											new String[] { row[1] });
							if (affectedRows == 0)
								service.context
										.getContentResolver()
										.insert(myUri,
												DatabaseSync.toContentValues(new String[] { "ctcNo", "didNo", "isDel", "ctcName", "isSMS" },
														new String[] { row[1], row[2], row[4], URLDecoder.decode(row[5], "UTF-8"), "1" }));
						}
					} catch (Exception ex) {
						// Only the row index is logged here, not the exception.
						AppLog.log("UpdateDB", "ctc: could not store row " + i);
					}
				}

			}
			// if it is less than 49 exit
			if (result.length < 49) {
				// As in the plain contacts handler, a lastUpdate of 9 is stored as "99"; any other
				// value is stored as its decimal text.
				if (lastUpdate == 9) {
					service.setLastUpdate("smscontacts", "99");
				} else {
					service.setLastUpdate("smscontacts", Long.toString(lastUpdate));
				}
				// reset our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					editor.remove("smsctcpage");
					editor.commit();
				} catch (Exception ex) {

				}

				AppLog.log("UpdateDB", "Trying to update smsmessages table");
				// The message sync resumes from the stored smsmessages time, not from this
				// handler's lastUpdate.
				final long microTime = service.getLastUpdate("smsmessages");
				service.updateReceiveSms(accountId, authToken, deviceId, userName, password, microTime, 0);
				AppLog.log("UpdateDB", "no more data");
			} else {
				// increment and save our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					// A missing counter reads as 0, so the first full page requests page 1, the
					// next page 2, and so on.
					final int pageNumber = sharedPrefs.getInt("smsctcpage", 0);
					final int newPageNumber = pageNumber + 1;
					editor.putInt("smsctcpage", newPageNumber);
					editor.commit();
					// go get the rest
					service.updateSmsContacts(accountId, authToken, deviceId, userName, password, newPageNumber, lastUpdate);
				} catch (Exception ex) {

				}

			}
		}
	}

}
