/*
 * Fetches an API URL with a blocking HTTP GET and turns the JSON body into string arrays. Most
 * methods go through JsonParser, while getBalance walks the JSON itself. Every public method
 * funnels through get, so all of them share its timeouts.
 */
package com.meltaria.voip.toolbox;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking GET of a provider API request, its JSON answer read by JsonParser. A request that
 * cannot be sent throws; the callers run it off the UI thread and catch.
 */
public class RestClient {

	private static final String LOGTAG = "RestClient";

	private static InputStream get(String url) throws IOException {
		HttpParams params = new BasicHttpParams();
		// Ten seconds to connect and twenty seconds between reads, so a dead server fails within
		// those limits instead of hanging.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
		// The status code is only logged; the body is passed on whatever the status.
		TLog.d(LOGTAG, "status: " + response.getStatusLine().getStatusCode());
		return response.getEntity().getContent();
	}

	/** The rows of listLabel with the given fields (see JsonParser.parseRecordsFromStream). */
	public static String[][] getValuesFromAPISimpleJA(String url, String[] fields, String countLabel,
			String listLabel) throws IOException {
		return JsonParser.parseRecordsFromStream(get(url), fields, countLabel, listLabel);
	}

	/** The given fields of a single answer (see JsonParser.parseFields). */
	public static String[] getValuesFromAPINoJA(String url, String[] fields) throws IOException {
		return JsonParser.parseFields(get(url), fields);
	}

	/** True when the answer's code is "0". */
	public static boolean isApiRequestSuccess(String url) throws IOException {
		// {"code":"0"} gives true and {"code":"3"} gives false.
		return getValuesFromAPINoJA(url, new String[] { "code" })[0].equals("0");
	}

	/** True when the server knows the hotspot: {"code":"0","isExisting":"true"}. */
	public static boolean isExistingHotspot(String url) throws IOException {
		// Only the second field decides; any value other than true, ignoring case, gives false.
		return Boolean.parseBoolean(getValuesFromAPINoJA(url, new String[] { "code", "isExisting" })[1]);
	}

	/**
	 * The balance and plans of a user: one row per plan of details.plans, each {prepaid, planName,
	 * planStartDate, planEndDate, planInMinutes, planOutMinutes, planInMinutesRem,
	 * planOutMinutesRem}, or one row with the prepaid amount alone when there is no plan. No row
	 * when the code is not "0", null when the answer is no JSON.
	 */
	public static String[][] getBalance(String url) throws IOException {
		// The request and the read happen before the try, so their IOExceptions reach the caller;
		// only JSON errors become null.
		String text = JsonParser.readStream(get(url));
		try {
			JSONObject json = new JSONObject(text);
			// Compared as text, so a numeric 0 and the string "0" both count as success.
			if (!json.get("code").toString().equals("0")) {
				return new String[0][];
			}
			JSONObject details = json.getJSONObject("details");
			String prepaid = details.get("prepaid").toString();
			JSONArray plans = details.optJSONArray("plans");
			// optJSONArray gives null when plans is missing or is not an array.
			if (plans == null || plans.length() == 0) {
				// Prepaid 5.00 with no plans gives {{"5.00","","","","","","",""}}, with the same
				// eight columns as a plan row.
				return new String[][] { { prepaid, "", "", "", "", "", "", "" } };
			}
			String[] fields = { "planName", "planStartDate", "planEndDate", "planInMinutes", "planOutMinutes",
					"planInMinutesRem", "planOutMinutesRem" };
			String[][] rows = new String[plans.length()][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new String[fields.length + 1];
				rows[i][0] = prepaid;
				for (int f = 0; f < fields.length; f++) {
					// A plan missing any of the seven fields throws, and then the whole balance
					// comes back null.
					rows[i][f + 1] = plans.getJSONObject(i).get(fields[f]).toString();
				}
			}
			return rows;
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			return null;
		}
	}
}
