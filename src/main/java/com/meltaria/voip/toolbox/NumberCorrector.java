/*
 * Rewrites a dialed number into international form without a dialing prefix, based on the user's
 * country stored as isoctry. It looks up that country's telephony code and applies fixed rules for
 * a few codes. If no rule changed the number, it strips a matching international prefix (IDD) or
 * replaces a matching national prefix (NDD) with the country code. These prefixes are read through
 * the app's content provider. An IDD result is checked against allRates with
 * DatabaseSync.matchSecondColumn. When nothing matches, leading zeros are stripped as a last try;
 * otherwise the input is returned unchanged, as it is on any exception.
 */
package com.meltaria.voip.toolbox;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.utils.AppLog;

/**
 * 
 * Corrects a dialed international number.
 * 
 * This includes removing international and national dial prefixes and
 * handling country specific exception prefixes.
 * 
 */
public final class NumberCorrector {

	/** The db helper. */
	private static DatabaseSync dbHelper;

	/**
	 * Correct dialed number2.
	 * 
	 * @param ctx
	 *            the context
	 * @param calledNumber
	 *            the called number
	 * @param allRates
	 *            the rates to validate the number against
	 * @return the string
	 */
	public static String correctDialedNumber2(final Context ctx,
			final String calledNumber, final String[][] allRates) {
		AppLog.v("Dialing", "correctDialedNumber()");

		String correctedCn = calledNumber;

		try {
			dbHelper = new DatabaseSync(ctx);
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			final String isoCtry = prefs.getString(
					"isoctry", "");

			final String ccode = dbHelper.queryStringAt(
					"countryDial",
					new String[] { "telephonyCode" }, "ISOCode=?",
					new String[] { isoCtry }, null, 0);

			// A country code of "0" skips every step, and the number is returned as dialed.
			if (!ccode.equals("0")) {
				//
				// first attempt: remove exception prefixes (e.g. 020)
				//
				AppLog.v("Dialing", "getCorrNumFromExceptions()");

				String correctedCnExcept;

				// special case for kenya, uganda, tanzania
				if ((ccode.equals("254") || ccode.equals("255")
						|| ccode.equals("256"))
						&& (calledNumber.startsWith("005")
								|| calledNumber.startsWith("006")
								|| calledNumber.startsWith("007"))) {

					// The three-digit prefix is dropped and the code added unless already present,
					// e.g. 005712345678 becomes 254712345678, and 005254712345678 also becomes
					// 254712345678. 006 maps to 256 and 007 to 255.
					if (calledNumber.startsWith("005")) {

						correctedCnExcept = calledNumber.substring(3);

						if (!correctedCnExcept.startsWith("254")) {
							correctedCnExcept = "254" + correctedCnExcept;
						}
					}

					else if (calledNumber.startsWith("006")) {

						correctedCnExcept = calledNumber.substring(3);

						if (!correctedCnExcept.startsWith("256")) {
							correctedCnExcept = "256" + correctedCnExcept;
						}
					}

					else {

						correctedCnExcept = calledNumber.substring(3);

						if (!correctedCnExcept.startsWith("255")) {
							correctedCnExcept = "255" + correctedCnExcept;
						}
					}

				}
				// special case for san marino dialed with its italian prefix
				else if (ccode.equals("378") || ccode.equals("39")) {
					// Applies for both codes 378 and 39. A leading 0549 becomes 378, e.g.
					// 0549123456 becomes 378123456; other numbers keep their form.
					if (calledNumber.startsWith("0549")) {
						correctedCnExcept = "378" + calledNumber.substring(4);
					} else {
						correctedCnExcept = calledNumber;
					}
				}

				// special case for singapore Malaysia
				// Singapore: Remove leading 020 and replace with 60
				else if (ccode.equals("65")
						&& calledNumber
								.startsWith("020")) {
					// e.g. 0201234567 becomes 601234567.
					correctedCnExcept = "60"
							+ calledNumber.substring(3);
				}

				// Reverse to Malaysia: Remove leading 02 and replace with 65
				else if (ccode.equals("60")
						&& calledNumber
								.startsWith("02")) {
					// e.g. 0212345678 becomes 6512345678.
					correctedCnExcept = "65"
							+ calledNumber.substring(2);
				}
				// special case for chile
				else if (ccode.equals("56")
						&& calledNumber.startsWith("1")) {
					// A number longer than 11 digits with a 0 at index 3 loses its first four
					// digits, e.g. 123012345678 becomes 12345678. Otherwise the first three digits
					// are replaced by 56, e.g. 1234567890 becomes 564567890.
					if (calledNumber.length() > 11
							&& calledNumber.substring(3, 4).equals("0")) {
						correctedCnExcept = calledNumber.substring(4);
					} else {
						correctedCnExcept = "56"
								+ calledNumber.substring(3);
					}
				}
				// special case for finland
				else if (ccode.equals("358")
						&& calledNumber.startsWith("99")) {
					// The first three digits are dropped and no code is added, e.g. 990441234567
					// becomes 441234567.
					correctedCnExcept = calledNumber.substring(3);
				} else {
					correctedCnExcept = calledNumber;
				}

				// Second correction attempt: Now check if the number starts
				// with an international dial prefix
				if (correctedCnExcept.equals(calledNumber)) {
					// Reached only when no country rule changed the number. Queries the IDD
					// prefixes stored for this country's telephony code.
					final Uri uri = Uri
							.parse("content://com.meltaria.voip.toolbox.databasecprovider/countryDialInternational");

					final String[] projection = { "IDD" };
					String selection, selectionValue;
					selection = "telephonyCode=?";
					selectionValue = ccode;

					final ContentResolver cr = ctx.getContentResolver();
					Cursor cursor = cr.query(uri, projection, selection,
							new String[] { selectionValue }, null);
					boolean found = false;
					String[][] rows = null;
					String sccode = "-1";
					if (cursor != null) {
						rows = DatabaseSync.cursorToArray(cursor, projection);
						if (rows.length > 0) {
							for (final String[] element : rows) {

								// Each prefix is used as a regular expression followed by ".*", so
								// it must match from the first digit, and the first matching
								// prefix wins. With prefix 00, 0044123 becomes 44123.
								if (calledNumber.matches(element[0].toString()
										+ ".*")) {

									correctedCnExcept = calledNumber
											.substring(element[0].toString()
													.length());
									// sccode becomes the code that matchSecondColumn finds in
									// allRates for the stripped number. "-1", checked below as no
									// match, sends the flow to the zero-stripping fallback.
									sccode = DatabaseSync.matchSecondColumn(allRates,
											correctedCnExcept);

									found = true;
									break;
								}
							}
						}
					}

					// Runs only when no IDD prefix matched.
					if (!found) {
						// try to match with ndds (national direct dial)
						// in case the person is calling a number that contains
						// a national dial prefix without first dialing the
						// IDD + CC
						final Uri uri3 = Uri
								.parse("content://com.meltaria.voip.toolbox.databasecprovider/countryDialNational");

						final String[] projection3 = { "NDD" };
						String selection3, selectionValue3;
						selection3 = "telephonyCode=?";
						selectionValue3 = ccode;

						final ContentResolver cr3 = ctx.getContentResolver();
						Cursor cursor3 = cr3.query(uri3, projection3, selection3,
								new String[] { selectionValue3 }, null);
						String[][] rows3 = null;
						if (cursor3 != null) {
							rows3 = DatabaseSync.cursorToArray(cursor3, projection3);
							if (rows3.length > 0) {
								for (final String[] element : rows3) {
									if (calledNumber.matches(element[0]
											.toString() + ".*")) {
										// the national dial prefix is replaced
										// by the country code
										final String notOnlyCalledNumber = element[0]
												.toString();
										// The national prefix is replaced by the home code, e.g.
										// code 44 with prefix 0 turns 07700123 into 447700123.
										// sccode is set to the home code without a rate check.
										correctedCnExcept = ccode
												+ calledNumber.substring(notOnlyCalledNumber
														.length());
										sccode = ccode;
										break;
									}
								}
							}
						}

					}

					// "-1" remains when neither prefix matched, or when an IDD match had no code
					// in allRates.
					if (sccode.equals("-1")) {

						// just remove any leading 0 if not found
						String cnWithoutZero = calledNumber;

						// e.g. 0049301234 becomes 49301234. It is used only if allRates yields a
						// code for it; otherwise the original number is returned.
						while (cnWithoutZero.startsWith("0")) {
							cnWithoutZero = cnWithoutZero.substring(1);
						}

						final String cnWithoutZeroCode = DatabaseSync.matchSecondColumn(
								allRates, cnWithoutZero);
						if (cnWithoutZeroCode.equals("-1")) {
							// still invalid number, the original is returned
							AppLog.d("Dialing", "corrected number is also invalid: "
									+ correctedCnExcept);
							correctedCn = calledNumber;
						} else {
							// the number was probably a number with a 0
							// national only prefix
							correctedCn = cnWithoutZero;
						}

					} else {

						// For a code flagged isZeroNationalOnly, zeros right after the code are
						// removed, e.g. 4407700123 with 44 becomes 447700123.
						if (isZeroNationalOnly2(ctx, sccode)) {
							correctedCnExcept = removeExtraZeros2(correctedCnExcept, sccode);
						}
						correctedCn = correctedCnExcept;
					}
				} else {
					// A country rule's result is returned as it is, without any IDD or rate check.
					correctedCn = correctedCnExcept;
				}
			}
		} catch (Exception ex) {
		}

		return correctedCn;
	}

	/**
	 * Removes the extra zeros2.
	 * 
	 * @param correctedCn
	 *            the corrected cn
	 * @param ccode
	 *            the ccode
	 * @return the string
	 */
	public static String removeExtraZeros2(final String correctedCn,
			final String ccode) {
		AppLog.v("Dialing", "removeExtraZeros()");

		// correctedCn must start with ccode, since only the characters after its length are
		// examined, e.g. 4400207 with 44 gives 44207.
		String cnWithoutCc = correctedCn.substring(ccode.length());

		// remove the leading zeros after the country code
		while (cnWithoutCc.startsWith("0")) {
			cnWithoutCc = cnWithoutCc.substring(1);
		}
		return ccode + cnWithoutCc;
	}

	/**
	 * Checks if is zero national only2.
	 * 
	 * @param ctx
	 *            the context
	 * @param ccode
	 *            the ccode
	 * @return true, if is zero national only2
	 */
	public static boolean isZeroNationalOnly2(final Context ctx,
			final String ccode) {
		AppLog.v("Dialing", "isZeroNationalOnly()");

		try {
			// Only the stored string "1" gives true; any lookup failure gives false.
			dbHelper = new DatabaseSync(ctx);
			String isZeroStr = dbHelper.queryStringAt(
					"countryDial",
					new String[] { "isZeroNationalOnly" },
					"telephonyCode=?", new String[] { ccode }, null,
					0);

			if (isZeroStr.equals("1")) {
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			return false;
		}

	}

}
