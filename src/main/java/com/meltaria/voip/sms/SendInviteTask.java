/*
 * Sends an invite SMS through an HTTP GET on a background thread and records the result.
 * sendInvite builds the request from stored credentials, the stored country codes and the values
 * passed by SendInviteClickListener. When the JSON code is "0", it writes the returned didNumber
 * to the contact and logs the message in the SMS messages table. onPostExecute then closes the
 * progress dialog kept on InviteContactDialog and either returns to SMSContactList or shows an
 * error toast.
 */
package com.meltaria.voip.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class SendInviteTask extends AsyncTask {

    final SendInviteClickListener sendInviteClickListener;
    
	SendInviteTask(final SendInviteClickListener sendInviteClickListener_)	{
		super();
	    this.sendInviteClickListener = sendInviteClickListener_;
	}

	/**
	 * Expects strings in the order number, message, contact name. Returns "0" once the server
	 * reports code "0"; otherwise it returns an empty string, for numbers of 7 characters or
	 * fewer, non-200 responses, other codes and exceptions before that point.
	 */
	private String sendInvite(final String... strings) {
		String status = "";
		InputStream entityInput = null;
		JsonParser jsonParser = null;
		String url = null;
		String[] jsonFields = null;
		try
	    {
			if(strings[0].length()>7) {
			    // toContentValues below needs dbHelper, so it is created here on the background
			    // thread.
			    this.sendInviteClickListener.dialog.dbHelper = new DatabaseSync(this.sendInviteClickListener.dialog.context);
	            DefaultHttpClient    httpclient = new DefaultHttpClient();
	            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.sendInviteClickListener.dialog.context);
	            
	            // encodeTruncated already URL-encodes the name, so it is appended below without
	            // another encode call.
	            String contactName = SendInviteClickListener.encodeTruncated(strings[2]);
	       
	            final String username = sharedPreferences.getString("username", "");
	            // The stored password goes through PasswordHasher before it is placed in the
	            // query.
	            final String password = PasswordHasher.hashPassword(sharedPreferences.getString("password", ""));
		
                    final String userCountryIso    = sharedPreferences.getString("isoctry","");
	            final String contactCountryIso  = sharedPreferences.getString("ctcisoctry", "");
                    
	            final StringBuilder urlStringBuilder = new StringBuilder("https://api.voip-app.example");
	            urlStringBuilder.append("/sendInviteSMS?pName=");
	            urlStringBuilder.append("PARTNER_NAME");
	            urlStringBuilder.append("&pPwd=");
	            urlStringBuilder.append("PARTNER_PASSWORD");
	            urlStringBuilder.append("&username=");
	            // Each value is URL-encoded as UTF-8 so that spaces, ampersands and non-ASCII text
	            // cannot break the query string; for example, "Ann Lee" becomes "Ann+Lee".
	            urlStringBuilder.append(URLEncoder.encode(username, "utf-8"));
	            urlStringBuilder.append("&userpwd=");
	            urlStringBuilder.append(URLEncoder.encode(password, "utf-8"));
	            urlStringBuilder.append("&userCountryIso=");
	            urlStringBuilder.append(URLEncoder.encode(userCountryIso, "utf-8"));
	            urlStringBuilder.append("&contactNumber=");
	            urlStringBuilder.append(URLEncoder.encode(strings[0], "utf-8"));
	            urlStringBuilder.append("&contactCountryIso=");
	            urlStringBuilder.append(URLEncoder.encode(contactCountryIso, "utf-8"));
                    urlStringBuilder.append("&message=");
	            urlStringBuilder.append(URLEncoder.encode(strings[1],"utf-8"));
                    // The contactName parameter is left out entirely when the encoded name is
                    // empty.
                    if (!contactName.equals("")) {
	                urlStringBuilder.append("&contactName=");
    	                urlStringBuilder.append(contactName);
    	            }
	            url               = urlStringBuilder.toString();
	            HttpGet    httpGet    = new HttpGet(url);
	            HttpResponse response =  httpclient.execute(httpGet);
	            StatusLine   sl       =  response.getStatusLine();
	            int statusCode     =  sl.getStatusCode();
	            if(statusCode==200) {
	         	    entityInput = response.getEntity().getContent();
	         	    jsonParser = new JsonParser();
	         	    
	                // jsonFields stays null for any status other than 200, which skips the success
	                // branch.
	                jsonFields = jsonParser.parseFields(entityInput, new String[] {"code","didNumber"});
	            }
		    if (jsonFields!=null) {
	                if (jsonFields[0].equals("0")) {
	        		    // The status is set before the database writes, so it stays "0" even if
	        		    // one of them throws afterwards.
	        		    status = "0";
	    			    Uri uri                     = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/smscontacts");
	    			    ContentResolver contentResolver = this.sendInviteClickListener.dialog.context.getContentResolver();
	    			    String[] tableFields = new String[] {"didNo"};
	    			    String[] tableFieldValues = new String[] {jsonFields[1]};
    			            ContentValues contactInfoContentValues = this.sendInviteClickListener.dialog.dbHelper.toContentValues(tableFields, tableFieldValues);
	    			    contentResolver.update(uri, contactInfoContentValues,"ctcNo =?",new String[] {strings[0]});
	    	            	    Uri uri1             = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/smsmessages");
	    			    contentResolver = this.sendInviteClickListener.dialog.context.getContentResolver();
	    			    tableFields = new String[] {"ctcNo","msgDate","message"};
	    			    // msgDate is stored in whole seconds; for example, 5,250 ms becomes 5.
	    			    long time = System.currentTimeMillis()/1000;
	    			    String timeStr = Long.toString(time);
	    			    tableFieldValues = new String[] {strings[0],timeStr,strings[1]};
	    	    		    contactInfoContentValues = this.sendInviteClickListener.dialog.dbHelper.toContentValues(tableFields, tableFieldValues);
	    			    contentResolver.insert(uri1,contactInfoContentValues);
	                }
		    }
            }
        }  
        catch(Exception e) {
        }
        return status;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		// The cast holds because execute received a String[] as its varargs array.
		return sendInvite((String[]) params);
	}

	@Override
	protected final void onPostExecute(final Object statusInv)  {
		String status = (String) statusInv;
		try {
		    this.sendInviteClickListener.dialog.progressDialog.dismiss();
		    if (status.equals("0")) {
                        Intent activityIntent = new Intent(this.sendInviteClickListener.dialog.context,SMSContactList.class);
			// CLEAR_TOP reuses an SMSContactList already in the task and closes the activities
			// above it, instead of stacking a new copy.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.sendInviteClickListener.dialog.context.startActivity(activityIntent); // Back to the contact list
		    } else {
		 	    //send failed
			    Toast.makeText(this.sendInviteClickListener.dialog.context, R.string.chat_error, Toast.LENGTH_LONG).show();
	    	}
		} 
		catch(Exception ex) {
		}
	}
	
}
