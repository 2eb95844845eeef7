/*
 * Shows one incoming SMS, taking the sender number and text from the "fromno" and "message" intent
 * extras. It then starts a sync of received messages from the server and replaces the sender line
 * with a name. The name comes from the app's stored SMS contacts, or from the phone book when the
 * number is not stored. Each of these two steps runs in its own try block, so a failure in one is
 * ignored and does not stop the other or the screen.
 */
package com.meltaria.voip.sms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PasswordHasher;

public class NotificationReceiver extends Activity
{
	/**
	 * Starts from the localized "unknown" text and replaces it with the phone book's display name
	 * for the first matching entry. A lookup with no match, or any exception, returns whatever
	 * name was set last.
	 */
	private String resolveContactName(String number) {
		String name = "";
		try {
			name = (String) getResources().getText(R.string.unknown);
			String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor!=null && cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		} catch(Exception ex) {}
		return name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_show);

		Intent it = getIntent();
		String fno = it.getStringExtra("fromno");
		String msg = it.getStringExtra("message");
		ImageView imglogo = (ImageView) findViewById(R.id.img_action);
		TextView texfro = (TextView) findViewById(R.id.tex_from);
		TextView texmes = (TextView) findViewById(R.id.tex_message);
		Button butver = (Button) findViewById(R.id.but_home);
		imglogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_voip));

		// Shows the raw number first, so the screen still has a sender if both lookups below fail.
		texfro.setText(fno);
		texmes.setText(msg);

		try
		{
			DatabaseSync dbSync = new DatabaseSync(this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String apiUrl = "https://api.voipprovider.example";
			String appName= "YOUR_APP_NAME";
			String apiKey= "YOUR_API_KEY";
			String username = prefs.getString("username", "");
			// The password kept in preferences is hashed before it is sent with the sync request.
			String password = PasswordHasher.hashPassword(prefs.getString("password", ""));
			// The sync asks for page 0 of messages newer than the last stored update of the
			// "smsmessages" table.
			long lastUpdate = dbSync.getLastUpdate("smsmessages");
			dbSync.updateReceiveSms(apiUrl, appName, apiKey, username, password, lastUpdate, 0);
		}
		catch(Exception ex) {}

		try
		{
			DatabaseSync dbSync = new DatabaseSync(this);
			Uri uriContact = Uri.parse(SMSChat.contactsUri);
			String[] projection = new String[] {"ctcName"};
			// Matches ctcNo exactly against the raw "fromno" extra, so a stored contact is found
			// only when the numbers are written the same way.
			Cursor c = getContentResolver().query(uriContact, projection, "ctcNo =?", new String[] {fno}, "ctcName ASC");
			String[][] result = DatabaseSync.cursorToArray(c, projection);
			if(result==null || result.length==0) {
				// not a stored SMS contact, look the number up in the phone book
				String name = resolveContactName(fno);
				// For example, an unstored 5551234 with no phone-book match shows as the "unknown"
				// text followed by " 5551234".
				texfro.setText(name+" "+fno);
			} else if(result.length!=0) {
				String[] param = result[0];
				texfro.setText(param[0]+" "+fno);
			} 
		}
		catch(Exception ex) {}
        
		butver.setOnClickListener(new BackToHomeListener(this));
	}
}
