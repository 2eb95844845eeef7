package com.meltaria.voip.toolbox;

import android.content.Context;

public final class PhoneNumberLookup {
	private DatabaseSync database; // la classe de la base de données.

	// garde seulement les chiffres du numero et retire le prefixe 011.
	public static String normalizeNumber(String s) {
		String res = "";

		// Only digits 0-9 are kept, so an input with no digits yields an empty string.
		if (((s != "") && (s != null))) {
			for (int i = 0; i < s.length(); ++i) {
				if ((s.charAt(i) >= '0' && s.charAt(i) <= '9')) {
					res = res + s.charAt(i);
				}
			}

			// The 011 prefix is dropped only when more than 3 digits remain, e.g. "011-44 20"
			// becomes "4420" while "011" alone stays "011".
			if (res.length() > 3 && res.substring(0, 3).contains("011")) {
				res = res.substring(3, res.length());
			}
		} else
			res = "";
		return res;
	}

	// retourne la rate correspondant au numero passe en parametre.
	public final String lookupRate(Context context, String[][] countriesDetails,
			String recencCodes[][], String contnum) {
		// A new DatabaseSync is built on every call and replaces the stored one.
		database = new DatabaseSync(context);
		String regex = database
				.matchFirstColumn(
						recencCodes, contnum);
		// When no prefix matches, the key is "-1", and the result is "" unless a row of
		// countriesDetails has "-1" as its first column.
		String outRate = database.lookupByKey(countriesDetails, regex);
		return outRate;
	}
}
