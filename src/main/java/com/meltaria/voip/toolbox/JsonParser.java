/*
 * Turns JSON replies from the server into strings and string tables. Every reply is expected to
 * carry a top-level "code" whose value "0" means success; other codes yield fallback values rather
 * than errors. The stream-based methods read the whole body through readStream and close the
 * stream themselves. parseRecords does the same record extraction on a string already in memory,
 * as CountryAreaCodeHandler uses it. Parse failures are caught inside each parse method and turned
 * into a sentinel return value.
 */
package com.meltaria.voip.toolbox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

import com.meltaria.voip.utils.AppLog;

public final class JsonParser {

    /**
     * Returns details.prepaid when code is "0", "noreg" for any other code, and "??.??" when the
     * body is not JSON or a needed key is missing.
     */
    public static String parseBalance(final InputStream istream) {
        try {
            final String balresult = JsonParser.readStream(istream);
            final JSONObject json = new JSONObject(balresult);
            if (json.get("code").toString().equals("0")) { // $NON-NLS-1$ // $NON-NLS-2$
                AppLog.debug("CustomJsonParser", "bal OK");
                final JSONObject details = json.getJSONObject("details"); // $NON-NLS-1$
                return details.getString("prepaid"); // $NON-NLS-1$
            }
            return "noreg";
        } catch (final Exception e) {
            return "??.??";
        } finally {
            try {
                // Closing in finally covers every return path; an error on close is ignored.
                istream.close();
            } catch (final Exception e) {
            }
        }
    }


    /**
     * Returns one string per requested key, in the same order as fields; every slot starts as ""
     * so that missing data reads as empty rather than null.
     */
    public static String[] parseFields(final InputStream istream,
            final String[] fields) {
        final int n = fields.length;
        final String[] fieldvalues = new String[n];
        for (int i = 0; i < n; i++) {
            fieldvalues[i] = "";
        }
        try {
            final String balresult = JsonParser.readStream(istream);
            final JSONObject json = new JSONObject(balresult);
            final String code = json.get("code").toString(); // $NON-NLS-1$
            // On success every key must exist; a missing one throws, leaving that slot and all
            // later slots as "" while earlier slots keep their values.
            if (code.equals("0")) { // $NON-NLS-1$
                for (int i = 0; i < n; i++) {
                    fieldvalues[i] = json.get(fields[i]).toString();
                }
            } else {
                // On an error code only two keys get values: "code" gets the code itself and
                // "newVoicemail" gets "0"; fields {code, newVoicemail, name} with code 3 give
                // {"3", "0", ""}.
                for (int i = 0; i < n; i++) {
                    if (fields[i].equals("code")) { // $NON-NLS-1$
                        fieldvalues[i] = code;
                    } else if (fields[i].equals("newVoicemail")) { // $NON-NLS-1$
                        fieldvalues[i] = "0"; // $NON-NLS-1$
                    }
                }
            }
        } catch (final Exception e) {
            // not too sure what we can do from here
        } finally {
            try {
                istream.close();
            } catch (final Exception e) {
            }
        }
        return fieldvalues;
    }

    /**
     * Returns a rows-by-fields table built from the array under listLabel, with cells in the order
     * of fields; returns null when the body is not JSON or lacks code, or lacks totalLabel on
     * success.
     */
    public static String[][] parseRecordsFromStream(final InputStream istream,
            final String[] fields, final String totalLabel, final String listLabel) {

        try {
            final String balresult = JsonParser.readStream(istream);
            final JSONObject json = new JSONObject(balresult);
            final String code = json.get("code").toString(); // $NON-NLS-1$
            String[][] fieldsvalues;
            final int n = fields.length;
            // Three cases give an empty table that still has fields.length columns: a non-zero
            // code, a total of "0", and a null or absent list.
            if (code.equals("0")) { // $NON-NLS-1$
                // The total is compared as text, so both 0 and "0" in the reply mean no records;
                // any other total is not checked against the list length.
                if (json.get(totalLabel).toString().equals("0")) { // $NON-NLS-1$
                    AppLog.debug("CustomJsonParser", "No record was returned");
                    final int[] fieldsdim = { 0, n };
                    fieldsvalues = (String[][]) Array.newInstance(String.class,
                            fieldsdim);
                } else {
                    if (!json.isNull(listLabel)) {
                        AppLog.debug("CustomJsonParser", "We have some records");
                        final int[] fieldsdim = new int[2];
                        final JSONArray ja = json.getJSONArray(listLabel);
                        final int len = ja.length();
                        fieldsdim[0] = len;
                        fieldsdim[1] = n;
                        // Array.newInstance with {len, n} yields String[len][n] with every cell
                        // null before filling.
                        fieldsvalues = (String[][]) Array.newInstance(
                                String.class, fieldsdim);
                        try {
                            for (int i = 0; i < len; i++) {
                                for (int y = 0; y < n; y++) {
                                    // Each list entry must be an object holding every field; the
                                    // first miss stops filling, so a failure at row index 2 leaves
                                    // that row partly filled and every later row null, and the
                                    // table is still returned.
                                    fieldsvalues[i][y] = ja.getJSONObject(i)
                                            .get(fields[y]).toString();
                                }
                            }
                        } catch (final Exception e) {
                            // return the rows filled so far
                            return fieldsvalues;
                        }
                    } else {
                        AppLog.debug("CustomJsonParser", "no more record");
                        final int[] fieldsdim = { 0, n };
                        fieldsvalues = (String[][]) Array.newInstance(
                                String.class, fieldsdim);
                    }
                }
            } else {
                final int[] fieldsdim = { 0, n };
                fieldsvalues = (String[][]) Array.newInstance(String.class,
                        fieldsdim);
            }
            return fieldsvalues;
        } catch (final Exception e) {
            return null;
        } finally {
            try {
                istream.close();
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Performs the same extraction as parseRecordsFromStream on a string already read; there is no
     * stream to close.
     */
    public static String[][] parseRecords(final String inputString,
            final String[] fields, final String totalLabel, final String listLabel) {

        try {

            final JSONObject json = new JSONObject(inputString);
            final String code = json.get("code").toString(); // $NON-NLS-1$
            String[][] fieldsvalues;
            final int n = fields.length;
            if (code.equals("0")) { // $NON-NLS-1$
                if (json.get(totalLabel).toString().equals("0")) { // $NON-NLS-1$
                    AppLog.debug("CustomJsonParser", "No record was returned");
                    final int[] fieldsdim = { 0, n };
                    fieldsvalues = (String[][]) Array.newInstance(String.class,
                            fieldsdim);
                } else {
                    if (!json.isNull(listLabel)) {
                        AppLog.debug("CustomJsonParser", "We have some records");
                        final int[] fieldsdim = new int[2];
                        final JSONArray ja = json.getJSONArray(listLabel);
                        final int len = ja.length();
                        fieldsdim[0] = len;
                        fieldsdim[1] = n;
                        fieldsvalues = (String[][]) Array.newInstance(
                                String.class, fieldsdim);
                        try {
                            for (int i = 0; i < len; i++) {
                                for (int y = 0; y < n; y++) {
                                    // A failing cell ends both loops and falls through to the
                                    // return, giving the same partly filled table as the stream
                                    // version.
                                    fieldsvalues[i][y] = ja.getJSONObject(i)
                                            .get(fields[y]).toString();
                                }
                            }
                        } catch (final Exception e) {

                        }
                    } else {
                        AppLog.debug("CustomJsonParser", "no more record");
                        final int[] fieldsdim = { 0, n };
                        fieldsvalues = (String[][]) Array.newInstance(
                                String.class, fieldsdim);
                    }
                }
            } else {
                AppLog.debug("CustomJsonParser", "Error data");
                final int[] fieldsdim = { 0, n };
                fieldsvalues = (String[][]) Array.newInstance(String.class,
                        fieldsdim);
            }
            return fieldsvalues;
        } catch (final Exception e) {
            return null;
        }
    }


    /**
     * Reads the whole stream as text in the platform default charset and appends "\n" after every
     * line, so "a\nb" comes back as "a\nb\n" and an empty stream as "".
     */
    public static String readStream(final InputStream istrm) {
        final BufferedReader br = new BufferedReader(new InputStreamReader(
                istrm), 8000);
        final StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // An IOException mid-read ends the loop, and the text read so far is returned.
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (final IOException e) {
        } finally {
            try {
                // The caller's stream is closed here, so it cannot be read again after this call.
                istrm.close();
            } catch (final IOException e) {
            }
        }
        return sb.toString();
    }

}
