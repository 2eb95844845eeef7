/*
 * Finds the DID number to use for the number in the dial pad's digits field, off the UI thread,
 * and then tells the dial pad to dial. A local "smscontacts" content-provider table keyed by
 * contact number ("ctcNo") serves as a cache. A usable cached "didNo" is taken directly; otherwise
 * the server is asked, and a successful answer is inserted or updated in that table. The result
 * lands in owner.didNumber, which is reset to empty first and is also what doInBackground returns.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DidLookupTask
    extends AsyncTask
{

    final DialpadState owner;
    protected Object doInBackground(Object p[])
    {
        String did[] = null;
        // Reset first so that a failure anywhere below leaves an empty string rather than the
        // number from an earlier lookup.
        owner.didNumber = "";
        try
        {
            String numToCall = owner.digitsText.getText().toString();
            // owner.countryDatabase is replaced here and is used to turn the cursor into rows and
            // to build ContentValues.
            owner.countryDatabase = new DatabaseSync(owner.getActivity());
            Uri smssyncUri = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/smscontacts");
            String columnArr[] = {
                "didNo", "isDel"
			};
            Cursor cursor = owner.getActivity().getContentResolver().query(smssyncUri, columnArr, "ctcNo =?", new String[] {
                numToCall
            }, null);
            String table[][] = null;
            // table stays null when the query gives no cursor or a closed one; that case is
            // handled like an unknown contact, with an insert.
            if(cursor != null && !cursor.isClosed())
                table = owner.countryDatabase.cursorToArray(cursor, columnArr);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
            String username = sharedPref.getString("username", "");
            String userpwd = sharedPref.getString("password", "");
            // The password is hashed, and every query parameter is URI-encoded before it goes into
            // the request.
            String password = PasswordHasher.hashPassword(userpwd);
            String fromIso = sharedPref.getString("isoctry", "");
            // There are three cases: no cursor (the else branch), an existing row, or no row. The
            // last two send the same request and differ only in updating versus inserting.
            if(table != null)
            {
                if(table.length > 0)
                {
                    // Only the first row counts. An isDel of "1" sets didNumber to "36" with no
                    // request, and a cached didNo longer than 7 characters is reused. A shorter
                    // one, such as "1234567", goes to the server, and the answer updates the row.
                    if(table[0][1].equals("1"))
                        owner.didNumber = "36";
                    else
                    if(table[0][0].length() > 7)
                    {
                        owner.didNumber = table[0][0];
                    } else
                    {
                    	// The value from lookupRate is sent as contactCountryIso.
                    	String toCode = owner.phoneNumberHelper.lookupRate(owner.getActivity(), DialpadState.countryCodes, DialpadState.areaCodes, numToCall);
                        String request = (new StringBuilder("https://api.voip-service.example")).append("/getDIDNewContact?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&username=").append(Uri.encode(username)).append("&userpwd=").append(Uri.encode(password)).append("&userCountryIso=").append(Uri.encode(fromIso)).append("&contactNumber=").append(Uri.encode(numToCall)).append("&contactCountryIso=").append(Uri.encode(toCode)).toString();
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpGet requestd = new HttpGet(request);
                        // The GET blocks this worker thread until the response arrives.
                        HttpResponse response = httpClient.execute(requestd);
                        if(response.getStatusLine().getStatusCode() == 200)
                        {
                            HttpEntity responseEntity = response.getEntity();
                            InputStream responseInputStream = responseEntity.getContent();
                            JsonParser jsonParser = new JsonParser();
                            String nameArr[] = {
                                "code", "didNumber"
                            };
                            // parseFields returns the values of "code" and "didNumber" in that
                            // order; did stays null on a non-200 status.
                            did = jsonParser.parseFields(responseInputStream, nameArr);
                        }
                        if(did != null)
                        {
                            // didNumber first takes the code, and only code "0" replaces it with
                            // the returned number and stores it. For example, code "0" with
                            // "15551234567" stores and uses that number, while code "3" leaves
                            // didNumber as "3" and writes nothing.
                            owner.didNumber = did[0];
                            if(did[0].equals("0"))
                            {
                                owner.didNumber = did[1];
                                // Updates the existing cache row for this contact number.
                                owner.getActivity().getContentResolver().update(smssyncUri, owner.countryDatabase.toContentValues(new String[] {
                                    "didNo"
                                }, new String[] {
                                    owner.didNumber
                                }), "ctcNo =?", new String[] {
                                    numToCall
                                });
                            }
                        }
                    }
                } else
                {
                	String toCode = owner.phoneNumberHelper.lookupRate(owner.getActivity(), DialpadState.countryCodes, DialpadState.areaCodes, numToCall);
                    String request = (new StringBuilder("https://api.voip-service.example")).append("/getDIDNewContact?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&username=").append(Uri.encode(username)).append("&userpwd=").append(Uri.encode(password)).append("&userCountryIso=").append(Uri.encode(fromIso)).append("&contactNumber=").append(Uri.encode(numToCall)).append("&contactCountryIso=").append(Uri.encode(toCode)).toString();
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet requestd = new HttpGet(request);
                    HttpResponse response = httpClient.execute(requestd);
                    if(response.getStatusLine().getStatusCode() == 200)
                    {
                        HttpEntity responseEntity = response.getEntity();
                        InputStream responseInputStream = responseEntity.getContent();
                        JsonParser jsonParser = new JsonParser();
                        String nameArr[] = {
                            "code", "didNumber"
                        };
                        did = jsonParser.parseFields(responseInputStream, nameArr);
                    }
                    if(did != null)
                    {
                        owner.didNumber = did[0];
                        if(did[0].equals("0"))
                        {
                            owner.didNumber = did[1];
                            // No row existed, so a new one is inserted that pairs the contact
                            // number with the DID.
                            owner.getActivity().getContentResolver().insert(smssyncUri, owner.countryDatabase.toContentValues(new String[] {
                                "ctcNo", "didNo"
                            }, new String[] {
                                numToCall, owner.didNumber
                            }));
                        }
                    }
                }
            } else
            {
            	String toCode = owner.phoneNumberHelper.lookupRate(owner.getActivity(), DialpadState.countryCodes, DialpadState.areaCodes, numToCall);
                String request = (new StringBuilder("https://api.voip-service.example")).append("/getDIDNewContact?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&username=").append(Uri.encode(username)).append("&userpwd=").append(Uri.encode(password)).append("&userCountryIso=").append(Uri.encode(fromIso)).append("&contactNumber=").append(Uri.encode(numToCall)).append("&contactCountryIso=").append(Uri.encode(toCode)).toString();
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet requestd = new HttpGet(request);
                HttpResponse response = httpClient.execute(requestd);
                if(response.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity responseEntity = response.getEntity();
                    InputStream responseInputStream = responseEntity.getContent();
                    JsonParser jsonParser = new JsonParser();
                    String nameArr[] = {
                        "code", "didNumber"
                    };
                    did = jsonParser.parseFields(responseInputStream, nameArr);
                } else
                {
                    did = null;
                }
                if(did != null)
                {
                    owner.didNumber = did[0];
                    if(did[0].equals("0"))
                    {
                        owner.didNumber = did[1];
                        // The same insert as in the empty-table case.
                        owner.getActivity().getContentResolver().insert(smssyncUri, owner.countryDatabase.toContentValues(new String[] {
                            "ctcNo", "didNo"
                        }, new String[] {
                            numToCall, owner.didNumber
                        }));
                    }
                }
            }
        }
        catch(Exception e) { }
        // Any exception is swallowed, so the return is whatever didNumber held when it was thrown:
        // empty, a code, or a number.
        return owner.didNumber;
    }

    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread after every lookup, whether it succeeded or not.
        owner.dialNumber();
    }

    DidLookupTask(DialpadState owner)
    {
        this.owner = owner;
    }
}
