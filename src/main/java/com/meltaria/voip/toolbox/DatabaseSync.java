/*
 * Gives the app's local tables, all reached through one content provider, a set of read, write and
 * sync routines. Static helpers turn string arrays into ContentValues, copy cursors into string
 * arrays and look up rows in those arrays. The update methods each send one REST request with a
 * response handler that stores the page and may call back into the same method for the next page.
 * modifTable holds a last-update time per table, read and written by getLastUpdate and
 * setLastUpdate. Old calls and messages are pruned against a time limit while a minimum number of
 * the newest is kept.
 */
package com.meltaria.voip.toolbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltaria.voip.utils.AppLog;

public final class DatabaseSync {
	/**
	 * Its content resolver reaches every table; the response handlers also use it to read shared
	 * preferences.
	 */
	final Context context;
	static long weekSeconds = 604800; // i.e. 7 jours * 24 heures * 3600s = 604800s an
									// entire week of seconds.
	static long daySeconds = 86400; // i.e. 24 heures * 3600s
	/**
	 * Each table is a path under this authority, for example baseUri + "/cdr".
	 */
	static final String baseUri = "content://com.meltaria.voip.toolbox.databasecprovider";

	public DatabaseSync(final Context context) {
		this.context = context;
	}

	/*
	 * **************************** insert/update database access
	 * **********************************
	 */
	public static ContentValues toContentValues(String[] colNames,
			String[] values) {
		// Pairs column i with value i; if values is shorter, the exception ends the loop, so 3
		// names and 2 values give two entries.
		final ContentValues vals = new ContentValues();
		try {
			for (int i = 0, limit = colNames.length; i < limit; ++i)
				vals.put(colNames[i], values[i]);
		} catch (Exception e) {
		}
		return vals;
	}

	/**
	 * Returns column 1 of the first row whose prefix, as a regular expression followed by ".*",
	 * matches the whole number, e.g. "44" matches "447700"; returns "-1" when nothing matches or
	 * css is null.
	 */
	public static String matchSecondColumn(String css[][], String contnum) {
		String nativeMatch = "-1";
		if (css != null) {
			for (String[] cs : css) {
				if (contnum.matches(cs[1].toString() + ".*"))// le numero
                                                                // commence
																// par ce
																// prefixe.
					return cs[1].toString();
			}
		}

		return nativeMatch;
	}

	/**
	 * Copies every cursor row into a count by cols.length array, reading column positions 0
	 * onward, then closes the cursor. A null cursor gives null, and an empty cursor gives a
	 * zero-length array.
	 */
	public static String[][] cursorToArray(Cursor cursor, String[] cols)
	// prends le curseur de type Cursor et retourne un tableau de string.
	{
		String[][] res = null;
		try {
			int count = cursor.getCount();
			int colsCount = cols.length;
			res = new String[count][colsCount];

			if (count > 0) {// s'il y a des posittions qu'on doit les integrer
							// dans le tableau
				cursor.moveToFirst(); // le curseur est placé au début

				for (int ii = 0; ii < count; ii++)
				{
					for (int jj = 0; jj < colsCount; jj++) {
						res[ii][jj] = cursor.getString(jj); // copie la position
															// du curseur dans
															// le tableau
					}
					cursor.moveToNext();// positionne le curseur sur la prochaine
										// ligne
				}

			}
			if (cursor != null) {
				if (!cursor.isClosed())
					cursor.close();
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Same prefix match as matchSecondColumn, but it returns column 0 of the matching row.
	 */
	public static String matchFirstColumn(String css[][], String contnum) {
		String nativeMatch = "-1";
		if (css != null) {
			for (String[] cs : css) {
				if (contnum.matches(cs[1].toString() + ".*"))// le numero commence
														// par ce
														// prefixe.
					return cs[0].toString();
			}
		}
		return nativeMatch;
	}

	/**
	 * Case-insensitive match on column 0 that returns column 1 of the first match; an empty string
	 * when no row matches or css is null.
	 */
	public static String lookupByKey(String[][] css, String key) {
		String temp = "";
		if (css != null) {
			for (String[] cs : css) {
				if (key.equalsIgnoreCase(cs[0].toString())) {
					return cs[1].toString();
				}
			}
		}
		return temp;
	}

	/**
	 * Rebuilds ratescomb as a copy of rates, with partnerRate going into outRate; returns true
	 * only when rates had rows and no exception was thrown.
	 */
	private boolean copyRatesToComb() {
		boolean returnVal = false;
		final Uri rateInfoUri = Uri.parse(baseUri + "/rates");
		final String[] cols = {"CountryId", "CountryName", "CountryShName",
				"CountryIso", "subCountry", "partnerRate", "apiCode" };
		String[][] rate = null;
		Cursor cursor = context.getContentResolver().query(rateInfoUri, cols,
				null, null, "id ASC");
		if (cursor != null && !cursor.isClosed())
			rate = cursorToArray(cursor, cols);

		final String[] cols1 = {"CountryId", "CountryName", "CountryShName",
				"CountryIso", "subCountry", "outRate", "apiCode" };
		if (rate != null && rate.length > 0) {
			AppLog.debug("UpdateDB", "Updating ratescomb rows ...");
			try {
				final Uri iUri = Uri.parse(baseUri + "/ratescomb");
				// The old rows are deleted first so the copy matches rates; if an insert throws
				// midway, only the rows copied so far remain and false is returned.
				context.getContentResolver().delete(
						iUri,
						null, null);
				// pour chaque country: insérez un nouveau row.
				for (String[] array2 : rate) {
					context.getContentResolver().insert(
							iUri,
							toContentValues(cols1, new String[] {
									array2[0],
									array2[1],
									array2[2],
									array2[3],
									array2[4],
									array2[5],
									array2[6] }));
				}
				returnVal = true;
			} catch (Exception e) {
			}
		} else
			returnVal = false;
		return returnVal;
	}
	/**
	 * Returns the newest lastUpdate for the table as a number, or 0 when there is no row, the
	 * value is not numeric or the query fails.
	 */
	public final long getLastUpdate(final String tabName) {
		long time = 0;
		Cursor cursor = null;
		try {
			final Uri iUri = Uri.parse(baseUri + "/modifTable");
			cursor = context.getContentResolver().query(
					iUri,
					new String[] { "lastUpdate" },
					"tableName =?",
					new String[] { tabName },
					"lastUpdate DESC");
			if(cursor.moveToFirst()) {
				try {
					time = Long.parseLong(cursor.getString(0).trim());
				} catch (NumberFormatException e) {
				    time = 0;
				    AppLog.e("UpdateDB", "NumberFormatException: " + e.getMessage());
				}
			}
			if (cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return time;
	}
	/**
	 * Returns column 0 of the row at position index as a string, so index 29 gives the 30th row;
	 * "0" when no such row exists or the query fails, which callers can still parse.
	 */
	public final String queryStringAt(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder,
			int index) {
		String res = "0";
		try {
			final Uri iUri = Uri.parse(baseUri + "/" + table);
			final Cursor cursor = context.getContentResolver().query(iUri,
					columns, selection, selectionArgs, sortOrder);
			if (cursor.moveToPosition(index))
				res = cursor.getString(0);
			else
				res = "0";
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		} catch (Exception ex) {
		}
		return res;

	}
	/**
	 * Deletes every row of smscontacts.
	 */
	public final void clearSmsContacts() {
		try {
			final Uri iUri = Uri.parse(baseUri + "/smscontacts");
			context.getContentResolver().delete(iUri, null, null);
			AppLog.debug("UpdateDB", "deleted contacts");
		} catch (Exception e) {
		}
	}
	/**
	 * Deletes calls older than timeLimit but keeps the newest 30. If the 30th newest call is newer
	 * than the limit, its date becomes the cutoff. With fewer than 30 calls the lookup gives "0",
	 * which never exceeds the limit.
	 */
	public final void deleteOldCalls(long timeLimit) {
		try {
			final Uri iUri = Uri.parse(baseUri + "/cdr");
			// get 30th record
			long timeMax = Long.parseLong(queryStringAt("cdr",
					new String[] { "calldate" }, null, null,
					"calldate DESC", 29).trim());
			// If there are 30 or more records. Get timemax from the 30th entry
			if (timeMax > timeLimit) {
				AppLog.debug("UpdateDB", "the user made more than 30 calls in the last week.");
				timeLimit = timeMax;
			}

			// The cutoff is placed in quotes inside the selection text, with no selection
			// arguments.
			final String arg = "calldate < \"" + timeLimit + "\"";
			context.getContentResolver().delete(iUri, arg, null);
			AppLog.debug("UpdateDB", "deleted old user s calls: date < " + timeLimit);
		} catch (Exception e) {
		}
	}

	/**
	 * Upserts the table's lastUpdate in modifTable: it updates by tableName and inserts when no
	 * row changed.
	 */
	public final void setLastUpdate(final String tabName, String last_update) {
		try {
			final Uri iUri = Uri.parse(baseUri + "/modifTable");
			if (context
					.getContentResolver()
					.update(iUri,
							toContentValues(new String[] { "lastUpdate" },
									new String[] { last_update }),
							"tableName =?", new String[] { tabName }) == 0) {
				// the record does not exists
				context.getContentResolver()
						.insert(iUri,
								DatabaseSync.toContentValues(new String[] {
										"tableName", "lastUpdate" },
										new String[] { tabName, last_update }));
			}
			AppLog.debug("UpdateDB", "lastUpdate date for " + tabName
					+ " table updated in modifTable table");
		} catch (Exception e) {
		}
	}

	// /////////// *** function to update tables **************

	public final void updateRates(final String url, final String pname,
			final String ppwd, long lastUpdate, long currentTime, int pageNr) {
		boolean res = false;
		// copy rates from table rates to ratescomb
		try {
			// On page 0 only, and only while ratescomb has no stamp, rates is copied and stamped
			// with currentTime, so later syncs skip the copy.
			if (pageNr == 0 && getLastUpdate("ratescomb") == 0) {
				res = copyRatesToComb();
				if (res) {
					// everything was all right
					setLastUpdate("ratescomb", Long.toString(currentTime));
				}
			}
		} catch (Exception e) {
		}
		// update rates table via REST API request
		try {
			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			// RatesSync receives the request parameters it needs to ask for later pages.
			final ResponseCallback handler = new RatesSync(this,
					parser, currentTime, url, pname, ppwd, lastUpdate);
			req.request(url + "/updaterates?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd) + "&lastupdate="
					+ lastUpdate + "&page=" + pageNr, handler);
		} catch (Exception ex) {
		}
	}
	public final void updateCurrencies(final String url, final String pname, final String ppwd,
			long lastUpdateTimeStamp, String lastUpdate, int pageNr) {
		try {
			AsyncRequester req = new AsyncRequester();
			JsonParser parser = new JsonParser();
			// CurrencyResponseHandler stores the page and calls this method again with the next
			// page number.
			ResponseCallback handler = new CurrencyResponseHandler(this,
					parser, lastUpdate, url, pname, ppwd, lastUpdateTimeStamp);

			req.request(url + "/updatecurrencies?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd) + "&lastupdate="
					+ lastUpdateTimeStamp + "&page=" + pageNr, handler);
		} catch (Exception e) {
		}
	}
	// starts the cdr update from the newest stored call, at most one week back
	public final void startCdrUpdate(final String url, final String pname, final String ppwd,
			final String username, final String userpwd) {
		long timeMin = System.currentTimeMillis() / 1000L - weekSeconds;
		AppLog.debug("UpdateDB", "Trying to update cdr table");
		// The newest stored call date; an empty table gives "0", so the request falls back to
		// timeMin.
		long lastCallDate = Long.valueOf(queryStringAt("cdr", new String[] { "calldate" }, null, null,
				"calldate DESC", 0));
		// Starts at the later of the newest call and one week ago, so a last call ten days old
		// starts one week back. It asks for page 0, 30 rows, newest first, and the newest date
		// string is stored in modifTable when paging ends.
		updateCdr(url, pname, ppwd, username, userpwd, lastCallDate < timeMin ? timeMin : lastCallDate,
				queryStringAt("cdr", new String[] { "calldate" }, null, null, "calldate DESC", 0), 0, 30, "DESC");
	}
	/**
	 * Always requests from lastupdate=0 with isSMS=yes; lastUpdateTimeStamp only goes to the
	 * SmsContactsSync handler.
	 */
	public final void updateSmsContacts(final String url, final String pname, final String ppwd,
			final String username, final String userpwd, int pageNr, long lastUpdateTimeStamp) {
		try {
			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			final ResponseCallback handler = new SmsContactsSync(this, parser,
					lastUpdateTimeStamp, url, pname, ppwd, username, userpwd);
			req.request(url + "/updateContacts?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd) + "&username="
					+ Uri.encode(username) + "&userpwd=" + Uri.encode(userpwd) + "&lastupdate=0" + "&page=" + pageNr
					+ "&isSMS=yes", handler);
		} catch (Exception e) {
		}
	}
	public final void updateReceiveSms(final String url, final String pname, final String ppwd, final String username,
			final String userpwd, long lastUpdate, int pageNr) {
		try {
			long timeMin = 0;
			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			final long currentTime = System.currentTimeMillis() / 1000L;
			timeMin = currentTime - weekSeconds;
			// The request starts at the later of lastUpdate and one week ago, while SmsSync still
			// gets the original lastUpdate along with both times.
			long requestFrom = lastUpdate;
			if (lastUpdate < timeMin)
				requestFrom = timeMin;

			final ResponseCallback handler = new SmsSync(this, parser, lastUpdate,
					currentTime, timeMin, url, pname, ppwd, username, userpwd);
			req.request(url + "/updatereceivesms?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd)
					+ "&username=" + Uri.encode(username) + "&userpwd=" + Uri.encode(userpwd) + "&lastupdate="
					+ requestFrom + "&page=" + pageNr, handler);
			// received sms in the last week
		} catch (Exception e) {
		}
	}
	public final void updateCdr(final String url, final String pname, final String ppwd, final String username,
			final String userpwd, long lastUpdateTimeStamp, String lastUpdate, int pageNr, int pageSize, String sorting) {
		try {

			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			// The handler gets every argument so it can request the next page; pageSize and
			// sorting are also sent in the URL.
			final ResponseCallback handler = new CdrResponseHandler(this, parser,
					pageSize, lastUpdate, url, pname, ppwd, username, userpwd,
					lastUpdateTimeStamp, sorting);
			req.request(url + "/updatecdr?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd) + "&username="
					+ Uri.encode(username) + "&userpwd=" + Uri.encode(userpwd) + "&lastupdate=" + lastUpdateTimeStamp
					+ "&page=" + pageNr + "&pagesize=" + pageSize + "&sorting=" + Uri.encode(sorting), handler);
		} catch (Exception e) {
		}
	}
	/**
	 * Same pruning as deleteOldCalls, applied to smsmessages; it keeps the newest 100, since
	 * position 99 is the 100th newest.
	 */
	public final void deleteOldSms(long timeLimit) {
		try {
			final Uri iUri = Uri.parse(baseUri + "/smsmessages");
			long timeMax = Long.parseLong(queryStringAt("smsmessages",
					new String[] { "msgDate" }, null, null, "msgDate DESC", 99)
					.trim());
			// If there are 100 or more records. Get timemax from the 100th
			// entry
			if (timeMax > timeLimit) {
				AppLog.debug("UpdateDB", "more than 100 sms in the last week.");
				timeLimit = timeMax;
			}
			final String arg = "msgDate < \"" + timeLimit + "\"";
			context.getContentResolver().delete(iUri, arg, null);
			AppLog.debug("UpdateDB", "deleted old SMSs: date < " + timeLimit);
		} catch (Exception e) {
		}
	}
	/**
	 * Deletes every message whose ctcNo equals the given number.
	 */
	public final void deleteSmsByNumber(String cnumber) {
		try {
			final Uri iUri = Uri.parse(baseUri + "/smsmessages");
			context.getContentResolver().delete(iUri, "ctcNo =?", new String[] { cnumber });
			AppLog.debug("UpdateDB", "deleted contacts");
		} catch (Exception e) {
		}
	}
	/**
	 * Same request pattern as updateRates, without the ratescomb copy, with pages handled by
	 * RatesInSync.
	 */
	public final void updateRatesDid(final String url, final String pname, final String ppwd,
			long lastUpdate, long currentTime, int pageNr) {
		try {
			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			final ResponseCallback handler = new RatesInSync(this, parser, currentTime,
					url, pname, ppwd, lastUpdate);
			req.request(url + "/updateratesdid?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd)
					+ "&lastupdate=" + lastUpdate + "&page=" + pageNr, handler);
		} catch (Exception e) {
		}
	}
	public final void updateContacts(final String url, final String pname, final String ppwd,
			final String username, final String userpwd, int pageNr, long lastContact) {
		try {
			final AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			// lastConatc: dernier contact dans smscontacts table
			final ResponseCallback handler = new ContactsSync(this, parser,
					lastContact, url, pname, ppwd, username, userpwd);
			// Same request as updateSmsContacts but without isSMS; ContactsSync receives
			// lastContact.
			req.request(url + "/updateContacts?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd) + "&username="
					+ Uri.encode(username) + "&userpwd=" + Uri.encode(userpwd) + "&lastupdate=0" + "&page=" + pageNr,
					handler);
		} catch (Exception e) {
		}
	}
	/**
	 * Copies countries changed at or after the timestamp into countryareacode, upserting by
	 * country_uid; the timestamp is pasted into the selection text as given.
	 */
	public final void syncAreaCodes(final String lastUpdateTimeStamp) {
		Cursor cursor = null;
		String[][] cncodes = null;
		final Uri rateInfoUri = Uri.parse(baseUri + "/country");
		// telephonyCode is selected twice, so it fills both areaCode and completeAreaCode below.
		final String[] cols = {"uid", "telephonyCode", "name", "telephonyCode" };
		// exclut les codes 1 et 7
		final String cond = "telephonyCode != " + "1" + " AND telephonyCode != " + "7" + " AND lastUpdate >= "
				+ lastUpdateTimeStamp;
		cursor = context.getContentResolver().query(rateInfoUri, cols,
				cond, null, "uid DESC");
		if (cursor != null && !cursor.isClosed())
			cncodes = cursorToArray(cursor, cols);

		if (cncodes != null) {
			int limit = cncodes.length;
			try {
				if (limit > 0) {
					final Uri iUri = Uri.parse(baseUri + "/countryareacode");
					for (String[] cncode : cncodes) {
						// An update count of zero means no row has this country_uid, so the row is
						// inserted instead.
						if (context
								.getContentResolver()
								.update(iUri,
										toContentValues(
												new String[] {
														"country_uid",
														"areaCode",
														"name",
														"completeAreaCode" },
												new String[] { cncode[0],
														cncode[1], cncode[2], cncode[3] }),
												"country_uid =?", new String[] { cncode[0] }) == 0) {
							// the record does not exist
							context.getContentResolver()
									.insert(iUri,
											toContentValues(new String[] {
													"country_uid", "areaCode",
													"name", "completeAreaCode" },
													new String[] {
													cncode[0], cncode[1],
													cncode[2], cncode[3] }));
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	public final void updateCountries(final String url, final String pname,
			final String ppwd, long lastUpdateTimeStamp, long currentTime,
			int pageNr) {
		try {
			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			// CountriesSync receives currentTime and the request parameters for later pages.
			final ResponseCallback handler = new CountriesSync(this, parser,
					currentTime, url, pname, ppwd, lastUpdateTimeStamp);
			req.request(
					url + "/updatecountries?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd) + "&lastupdate="
							+ lastUpdateTimeStamp + "&page=" + pageNr, handler);
		} catch (Exception e) {
		}
	}
	/**
	 * If marking the messages throws, the contact's newMsg flag is not cleared either.
	 */
	public final void markSmsRead(final String cnumber) {
		try {
			// mark all SMS as read in smsmessages table
			final Uri iUri = Uri.parse(baseUri + "/smsmessages");
			context.getContentResolver().update(iUri,
					toContentValues(
							new String[] { "isRead" },
							new String[] { "1" }), "ctcNo =?",
					new String[] { cnumber });
			// mark that all new messages have been read from contacts
			final Uri cUri = Uri.parse(baseUri + "/smscontacts");
			context.getContentResolver().update(cUri,
					toContentValues(
							new String[] { "newMsg" },
							new String[] { "0" }), "ctcNo =?",
					new String[] { cnumber });
		} catch (Exception ex) {
		}
	}
	public final void updateAreaCodes(final String url, final String pname, final String ppwd,
			long lastUpdateTimeStamp, long currentTime, int pageNr) {
		try {
			AsyncRequester req = new AsyncRequester();
			final JsonParser parser = new JsonParser();
			// CountryAreaCodeHandler receives currentTime and the request parameters for later
			// pages.
			final ResponseCallback handler = new CountryAreaCodeHandler(this,
					parser, currentTime, url, pname, ppwd, lastUpdateTimeStamp);

			req.request(url + "/updateareacodes?pname=" + Uri.encode(pname) + "&ppwd=" + Uri.encode(ppwd)
					+ "&lastupdate=" + lastUpdateTimeStamp + "&page=" + pageNr, handler);
		} catch (Exception ex) {
		}
	}
}
