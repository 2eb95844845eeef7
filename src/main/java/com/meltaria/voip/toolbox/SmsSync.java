/*
 * Processes one page of received SMS records against smsmessages, keyed by apiCode. Deleted
 * records are removed. Unseen records are inserted unread with URL-decoded text, their contact in
 * smscontacts is flagged with newMsg and isSMS, and the "newmsg" preference is set. A short page
 * ends the pass: it picks a resume time, stores it as the smsmessages last update, calls
 * deleteOldSms with syncTime and clears "smspage". A full page bumps "smspage" and requests the
 * next page with the same lastMsgTime.
 */
package com.meltaria.voip.toolbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

import java.net.URLDecoder;

final class SmsSync extends ResponseCallback {
	final DatabaseSync service;

	private final String accountId;
	private final String authToken;
	/**
	 * This is the last-resort resume time, used when the table has no message date and lastMsgTime
	 * is 0.
	 */
	private final long defaultTime;
	private final String deviceId;
	private final long lastMsgTime;
	private final JsonParser parser;
	private final String password;
	/**
	 * This value is used only once paging ends, as the argument to deleteOldSms.
	 */
	private final long syncTime;
	private final String userName;

	SmsSync(final DatabaseSync service, final JsonParser parser, final long lastMsgTime, final long defaultTime, final long syncTime,
			final String accountId, final String authToken, final String deviceId, final String userName, final String password) {
		this.service = service;
		this.parser = parser;
		this.lastMsgTime = lastMsgTime;
		this.defaultTime = defaultTime;
		this.syncTime = syncTime;
		this.accountId = accountId;
		this.authToken = authToken;
		this.deviceId = deviceId;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public final void onResult(final String jsonResponse) {
		final String[][] result = parser.parseRecords(jsonResponse, new String[] { "modifiedDate", // 0
				"contactNumber", // 1
				"message", // 2
				"apiCode", // 3
				"isDeleted" // 4
				}, "smsCount", "smsDetails");

		if (result == null) {
			AppLog.log("UpdateDB", "ctcs: something wrong we got null");
		} else {
			if (result.length > 0) {
				AppLog.log("UpdateDB", "Updating rcvmsg rows ...");
				// update or save our data
				final Uri myUri = Uri.parse(DatabaseSync.baseUri + "/smsmessages");
				for (final String[] row : result) {
					try {
						if (row[4].equals("1")) {
							AppLog.log("UpdateDB", "Deleting rcmsg row ...");
							// Deletion matches on apiCode, so only the row for this message is
							// removed.
							service.context.getContentResolver().delete(myUri, "apiCode =?", new String[] { row[3] });
						} else {
							// Setting apiCode to its own value changes nothing. The call only
							// reports whether a message with this apiCode already exists, and only
							// when none does is the message inserted, so a record seen again is
							// left untouched.
							final int affectedRows = service.context
									.getContentResolver()
									.update(myUri, DatabaseSync.toContentValues(new String[] { "apiCode" }, new String[] { row[3] }), "apiCode =?",
											new String[] { row[3] });
							if (affectedRows == 0) {
								final String message = row[2];
								String sms = message;
								try {
									// If decoding throws, the raw text is stored rather than
									// dropping the message.
									sms = URLDecoder.decode(sms, "UTF-8");
								} catch (Exception ex) {
								}
								service.context
										.getContentResolver()
										.insert(myUri,
												DatabaseSync.toContentValues(new String[] { "msgDate", "ctcNo", "message", "apiCode", "isRead" }, //
														new String[] { row[0], row[1], sms, row[3], "0" }));
								final Uri contactsUri = Uri.parse(DatabaseSync.baseUri + "/smscontacts");
								// This update only flags an existing smscontacts row with this
								// number; no contact row is created here.
								service.context.getContentResolver().update(contactsUri,
										DatabaseSync.toContentValues(new String[] { "newMsg", "isSMS" }, new String[] { "1", "1" }), "ctcNo =?",
										new String[] { row[1] });
								final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
								final Editor editor = sharedPrefs.edit();
								editor.putBoolean("newmsg", true);
								editor.commit();
							}
						}
					} catch (Exception ex) {
						AppLog.log("UpdateDB", "ctcs: could not store a row: " + ex);
					}
				}

			}
			// if it is less than 49 exit
			if (result.length < 49) {

				// The newest stored msgDate, taken from the first row of a descending sort, is the
				// preferred resume time.
				final String lstMsgDate = service.queryStringAt("smsmessages", new String[] { "msgDate" }, null, null, "msgDate DESC", 0);
				String microTime = "0";
				// The query result "0" selects a fallback. With lastMsgTime 0 the stored time is
				// defaultTime, and with lastMsgTime 1500 it is "1500". Any other query result is
				// stored as the text it came back as.
				if (lstMsgDate.equals("0")) {
					if (lastMsgTime == 0) {
						microTime = Long.toString(defaultTime);
					} else {
						microTime = Long.toString(lastMsgTime);
					}
				} else {
					microTime = lstMsgDate;
				}
				// try and update the sms table
				service.setLastUpdate("smsmessages", microTime);
				service.deleteOldSms(syncTime);

				// reset our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					editor.remove("smspage");
					editor.commit();
				} catch (Exception ex) {

				}
				AppLog.log("UpdateDB", "no more data");
			} else {
				// increment and save our page number
				try {
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service.context);
					final Editor editor = sharedPrefs.edit();
					// A missing counter reads as 0, so the first full page requests page 1. Only
					// the page number changes between requests; lastMsgTime stays the same.
					final int pageNumber = sharedPrefs.getInt("smspage", 0);
					final int newPageNumber = pageNumber + 1;
					editor.putInt("smspage", newPageNumber);
					editor.commit();
					// go get the rest
					service.updateReceiveSms(accountId, authToken, deviceId, userName, password, lastMsgTime, newPageNumber);
				} catch (Exception ex) {

				}

			}
		}
	}

}
