/*
 * Reads the partner's terms text from a raw resource.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;

import com.meltaria.voip.TribConfig;

import java.io.InputStream;

/**
 * The terms and conditions of the partner: the raw text TribConfig.TERMS_AND_CONDITIONS names.
 */
public class TermsAndConditions {

	public static String get(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(TribConfig.TERMS_AND_CONDITIONS);
			return JsonParser.readStream(in);
		} catch (Exception e) {
			// Any failure, such as a missing resource, is logged and yields "", so callers always
			// get a non-null string.
			TLog.e("TermsAndConditions", e.toString());
			return "";
		}
	}
}
