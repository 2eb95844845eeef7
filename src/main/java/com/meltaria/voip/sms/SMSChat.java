/*
 * Chat screen for one SMS contact. onCreate reads the contact from intent extras and fills a
 * missing name or DID from the smscontacts provider. It records the open chat in the "inchatwith"
 * preference, binds the views, loads stored messages, and asks the server for newer ones.
 * fetchMessages builds the request and hands the reply to SmsSyncCallback, while sendMessage
 * checks the length limit and passes number, text and encoded name to SendSmsTask. The contact
 * fields and several views are static, so each onCreate overwrites what the static dialog methods
 * and the other instances see.
 */
package com.meltaria.voip.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.AsyncRequester;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.utils.AppLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SMSChat extends Activity implements View.OnKeyListener
{
	static final String contactsUri = "content://com.meltaria.voip.toolbox.databasecprovider/smscontacts";
	static final String messagesUri = "content://com.meltaria.voip.toolbox.databasecprovider/smsmessages";
	/**
	 * Static, so they are shared by every instance and read by the static dialog methods below;
	 * the latest onCreate decides their values.
	 */
	static String contactName = "";
	static String contactDid = "";
	static String contactNumber = "";
	/**
	 * These views are replaced on every onCreate; onDestroy compares inputField with its own view
	 * to tell whether this instance still owns them.
	 */
	private static TextView nameView;
	private static TextView didView;
	private static TextView phoneView;
	static TextView charCountView;
	private static Button sendButton;
	static EditText inputField;
	private ListView messageList;
	private SmsMessageAdapter messageAdapter;
	private ArrayList messages = new ArrayList();
	/**
	 * Registered for "i_rcvsms" at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver smsReceiver = new SmsChatReceiver(this);
	DatabaseSync dbHelper;

	/**
	 * In seconds, to match the timestamps used by fetchMessages: 604800.
	 */
	private static final long MAX_CACHE = 7 * 24 * 3600; // 7 days * 24 hours * 3600 seconds
	ProgressDialog syncProgressDialog = null;
	ProgressDialog sendProgressDialog = null;

	/**
	 * Maximum length of a single SMS made of ASCII characters only.
	 */
	static int maxSingleSmsLength = 160;
	/**
	 * Maximum length of a single SMS containing non-ASCII characters.
	 */
	static int maxUnicodeSmsLength = 70;

	/**
	 * Returns to the contact list with CLEAR_TOP, so an existing list instance is brought forward
	 * and the activities above it are finished. This replaces the default behaviour of just
	 * finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SMSContactList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Requests the messages received since lastUpdate, going back one week at most,
	 * and hands the reply to SmsSyncCallback.
	 * 
	 * @param apiUrl
	 *            the API's URL.
	 * @param appName
	 *            the application's name.
	 * @param apiKey
	 *            the application's password.
	 * @param username
	 *            the subscriber's number.
	 * @param password
	 *            the subscriber's hashed password.
	 * @param lastUpdate
	 * 			  when the latest update occurred, in seconds.
	 * @param page
	 *            the result page to request.
	 */
	final void fetchMessages(String apiUrl, String appName, String apiKey, String username, String password, long lastUpdate, int page) {
		try {
			AsyncRequester getRequest = new AsyncRequester();
			JsonParser parser = new JsonParser();
			dbHelper = new DatabaseSync(SMSChat.this);
			// Seconds since the epoch, the same unit as lastUpdate and MAX_CACHE.
			long rightNow = System.currentTimeMillis() / 1000L;
			long maxcache = rightNow - MAX_CACHE;
			long since = lastUpdate;
			// For example, with rightNow 1000000 and lastUpdate 100000, the request asks from
			// 395200; a lastUpdate of 900000 is sent unchanged.
			if(since<maxcache) {
				since = maxcache;
			}
			StringBuilder sb = new StringBuilder(apiUrl);
			sb.append("/updatereceivesms?pname=");
			sb.append(appName);
			sb.append("&ppwd=");
			sb.append(apiKey);
			sb.append("&username=");
			sb.append(username);
			sb.append("&userpwd=");
			sb.append(password);
			sb.append("&lastupdate=");
			sb.append(since);
			sb.append("&page=");
			sb.append(page);
			String requestUrl = sb.toString();
			// The callback receives the original lastUpdate, not the clamped value, together with
			// rightNow and the credentials.
			SmsSyncCallback myHandler = new SmsSyncCallback(SMSChat.this, parser, lastUpdate, rightNow, apiUrl, appName, apiKey, username, password);
			getRequest.request(requestUrl, myHandler);
		} catch(Exception ex) {}
	}

	/**
	 * Only asks for confirmation. Yes passes the chat and title to DeleteContactClickListener2,
	 * and Cancel passes the chat to ChatAlertDismissListener.
	 */
	static void deleteSMSs(SMSChat chat) {
		AppLog.debug("SMSChat","deleteSMSs");
		AlertDialog.Builder builder = new AlertDialog.Builder(chat);
		String title = chat.getResources().getString(R.string.delete);
		String message = chat.getResources().getString(R.string.confirm_delete_message);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.delchat);
		builder.setPositiveButton(R.string.yes, new DeleteContactClickListener2(chat, title));
		builder.setNeutralButton(R.string.cancel, new ChatAlertDismissListener(chat));
		builder.show();
	}

	/**
	 * Passes the current contact through the edctcname, edctcphone and edctcvirt preferences. The
	 * dialog is created after the synchronous commit, so the values are already stored by then.
	 */
	static void editContactName(SMSChat chat) {
		AppLog.debug("SMSChat","editContactName");
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(chat).edit();
		prefsEditor.putString("edctcname", SMSChat.contactName);
		prefsEditor.putString("edctcphone", SMSChat.contactNumber);
		prefsEditor.putString("edctcvirt", SMSChat.contactDid);
		prefsEditor.commit();
		EditContactDialog editContactDialog = new EditContactDialog(chat);
		editContactDialog.setOwnerActivity(chat);
		editContactDialog.show();
	}

	final void sendMessage() {
		try {
			String message = SMSChat.inputField.getText().toString();
			int messageLength = message.length();
			// The limit is 70 unless every character is ASCII, in which case it is 160. For
			// example, 100 characters containing one "é" exceed 70, so the counter turns red and
			// characters 70 to 100 are selected.
			int currentLengthLimit = SMSChat.maxUnicodeSmsLength;
			// \A and \z make this a whole-string test, so an empty message counts as ASCII.
			boolean isASCII = message.matches("\\A\\p{ASCII}*\\z");
			if(isASCII) {
				currentLengthLimit = SMSChat.maxSingleSmsLength;
			}
			if(messageLength > currentLengthLimit)
			{
				SMSChat.charCountView.setTextColor(Color.RED);
				// Selects the characters past the limit so the user can see what to cut.
				SMSChat.inputField.setSelection(currentLengthLimit, messageLength);
			}
			else 
			{
				SMSChat.charCountView.setTextColor(Color.WHITE);
				// Nothing is sent, and nothing is shown, when there is no contact number or the
				// message is empty.
				if(!SMSChat.contactNumber.equals("")) {
					if(message.length()>0) {
						final String urlContactName = encodeContactName();
						// SendSmsTask receives its parameters in this order: number, message text,
						// URL-encoded contact name.
						new SendSmsTask(SMSChat.this).execute(new String[] {SMSChat.contactNumber, message, urlContactName});
					}
				}
			}
		} catch (Exception cst) {}
	}

	/**
	 * Asks before deleting the contact. A contact without a DID shows its name, and one with a DID
	 * shows the warning string formatted with a contact address. Yes goes to
	 * DeleteContactClickListener.
	 */
	static void deleteContact(SMSChat chat) {
		AppLog.debug("SMSChat","deleteContact");
		AlertDialog.Builder builder = new AlertDialog.Builder(chat);
		String title = chat.getResources().getString(R.string.delete)+" "+SMSChat.contactNumber;
		String warning = chat.getResources().getString(R.string.warn_delete_contact_x, "support@voipprovider.example");
		String message = SMSChat.contactDid.equals("") ? SMSChat.contactName : warning;
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.deluser);
		builder.setPositiveButton(R.string.yes, new DeleteContactClickListener(chat, title));
		builder.setNeutralButton(R.string.cancel, new ChatDialogDismissListener(chat));
		builder.show();
	}

	/**
	 * URL-encodes the contact name, trimming it until the encoded form is at most 108 characters long.
	 */
	private static String encodeContactName() {
		String urlContactName = "";
		try
		{
			// This assignment does not return, so a null name makes the equals call below throw,
			// and the catch then yields the empty string.
			if(SMSChat.contactName==null) {
				urlContactName = "";
			}
			if(!SMSChat.contactName.equals("")) {
				int displayNameLength = SMSChat.contactName.length();
				String thisContactName = SMSChat.contactName;
				// Cuts the name to 25 characters before encoding, so each later crop size is
				// judged against at most 25 characters.
				if(displayNameLength>25) {
					displayNameLength = 25;
					thisContactName = thisContactName.substring(0, 25);
				}
				urlContactName = URLEncoder.encode(thisContactName, "utf-8");
				int urlContactNameLength = urlContactName.length();
				// Trims characters from the end and re-encodes until the encoded form is at most
				// 108 characters. The crop is one character when the encoded length is 117 or
				// less. Above 215 it removes half the current name. Between those, names over 18
				// characters lose 5, 4, 3 or 2 characters above 149, 140, 131 or 117 encoded
				// characters.
				while(urlContactNameLength>108) {
					int cropLength = 1;
					// For example, 25 two-byte UTF-8 letters encode to 150 characters, so 5 are
					// cut; the 20 left give 120, so 2 are cut; the 18 left give 108 and the loop
					// stops.
					if(urlContactNameLength>117) {
						if(urlContactNameLength>215) {
							cropLength = displayNameLength / 2;
						}
						else if(urlContactNameLength>149 && displayNameLength>18) {
							cropLength = 5;
						}
						else if(urlContactNameLength>140 && displayNameLength>18) {
							cropLength = 4;
						}
						else if(urlContactNameLength>131 && displayNameLength>18) {
							cropLength = 3;
						}
						else if(displayNameLength>18) {
							cropLength = 2;
						}
					}
					thisContactName = thisContactName.substring(0, thisContactName.length() - cropLength);
					displayNameLength = thisContactName.length();
					urlContactName = URLEncoder.encode(thisContactName, "utf-8");
					urlContactNameLength = urlContactName.length();
				}
			}
		} catch (Exception cst) {
			// Any exception, including the null-name case, sends an empty contact name.
			urlContactName = "";
		}
		return urlContactName;
	}

	/**
	 * Passes name and number to InviteContactDialog through the invctcname and invctcphone
	 * preferences, committed before the dialog is created.
	 */
	static void inviteContact(SMSChat chat) {
		AppLog.debug("SMSChat","inviteContact");
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(chat).edit();
		prefsEditor.putString("invctcname", SMSChat.contactName);
		prefsEditor.putString("invctcphone", SMSChat.contactNumber);
		prefsEditor.commit();
		InviteContactDialog inviteContactDialog = new InviteContactDialog(chat);
		inviteContactDialog.setOwnerActivity(chat);
		inviteContactDialog.show();
	}

	/**
	 * Gathers the stored username, the hashed password and the last "smsmessages" update time,
	 * then asks fetchMessages for page 0. Any error skips the refresh without notice.
	 */
	final void refreshMessages() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String apiUrl = "https://api.voipprovider.example";
			String appName= "YOUR_APP_NAME";
			String apiKey= "YOUR_API_KEY";
			String username = prefs.getString("username", "");
			String password = PasswordHasher.hashPassword(prefs.getString("password", ""));
			dbHelper = new DatabaseSync(SMSChat.this);
			long lastUpdate = dbHelper.getLastUpdate("smsmessages");
			fetchMessages(apiUrl, appName, apiKey, username, password, lastUpdate, 0);
		} catch(Exception ex) {}
	}

	/**
	 * True only when an active network exists and reports itself connected; any other case is
	 * logged as a warning.
	 */
	static boolean isOnline(SMSChat chat) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		}
		AppLog.warn("SMSChat","No internet connection");
		return false;
	}

	final void loadMessages() {
		try {
			dbHelper = new DatabaseSync(SMSChat.this);
			Uri uriContact = Uri.parse(SMSChat.messagesUri);
			String[] projection = new String[] {"apiCode", "ctcNo", "msgDate", "isRead", "message"};
			// Oldest messages first, because the rows are sorted by msgDate ascending.
			Cursor c = getContentResolver().query(uriContact, projection, "ctcNo =?", new String[] {SMSChat.contactNumber}, "msgDate ASC");
			String[][] result = DatabaseSync.cursorToArray(c, projection);
			// With no rows, the list and its adapter are left as they were, so earlier messages
			// stay on screen.
			if(result==null || result.length==0) {
				// no stored messages for this contact
			} else if(result.length!=0) {
				if(messages!=null) {
					// Cleared before refilling, so calling this again does not duplicate messages.
					messages.clear();
				}	
				for(String[] param : result)
				{
					// Columns are passed in projection order: apiCode, ctcNo, msgDate, isRead,
					// message.
					messages.add(new ChatMessage(param[0], param[1], param[2], param[3], param[4]));
				} 
				messageAdapter = new SmsMessageAdapter(this, messages);
				messageList = (ListView) findViewById(R.id.sms_messages);
				messageList.setItemsCanFocus(false);
				messageList.setAdapter(messageAdapter);
			}
		} catch(Exception ex) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppLog.info("SMSChat","onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_chat);

		try
		{
			Intent i = getIntent();
			SMSChat.contactName = i.getStringExtra("ctcname");
			SMSChat.contactDid = i.getStringExtra("ctcdid");
			SMSChat.contactNumber = i.getStringExtra("ctcnumber");
			// An empty number means there is no contact. The header and message loading below are
			// skipped, and sendMessage refuses to send.
			if(SMSChat.contactNumber == null) {
				SMSChat.contactNumber = "";
			} else if(SMSChat.contactName == null || SMSChat.contactDid == null) {
				dbHelper = new DatabaseSync(SMSChat.this);
				Uri uriContact = Uri.parse(SMSChat.contactsUri);
				String[] projection = new String[] {"ctcName", "didNo"};
				Cursor c = getContentResolver().query(uriContact, projection, "ctcNo =?", new String[] {SMSChat.contactNumber}, null);
				String[][] result = DatabaseSync.cursorToArray(c, projection);
				// If the contact is not stored, the name and DID keep the values from the intent,
				// which may be null.
				if(result==null || result.length<=0) {
					// contact not stored
				} else {
					// If several rows match, the last one sets the name. A stored DID is kept only
					// when it is longer than 7 characters, and otherwise the DID stays empty.
					SMSChat.contactDid = "";
					for(String[] param : result)
					{
						SMSChat.contactName = param[0];
						if(param[1].length()>7) {
							SMSChat.contactDid = param[1];
						}
					}
				}
			}
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Records the open conversation so other code can tell which chat is on screen;
			// onDestroy resets it to "nobody" unless a newer chat replaced this one.
			prefsEditor.putString("inchatwith", SMSChat.contactNumber);
			prefsEditor.commit();
		}catch(Exception ex) {}

		// Stored in static fields, so the views of the most recently created chat are the ones the
		// static methods use.
		SMSChat.didView = (TextView) findViewById(R.id.tex_did);
		SMSChat.nameView = (TextView) findViewById(R.id.tex_name);
		SMSChat.phoneView = (TextView) findViewById(R.id.tex_phone);
		SMSChat.charCountView = (TextView) findViewById(R.id.tex_charct);
		SMSChat.inputField = (EditText) findViewById(R.id.edt_input);
		SMSChat.sendButton = (Button) findViewById(R.id.chat_send_message);
		SMSChat.sendButton.setOnClickListener(new ChatRefreshClickListener(SMSChat.this));
		AppLog.debug("SMSChat","manageDisplayArea()");
		try {
			ImageView imgbutinvite = (ImageView)findViewById(R.id.bt_invite);
	      
			if(!SMSChat.contactNumber.equals("")) {
				// A null or short DID is treated as absent.
				if(SMSChat.contactDid == null || SMSChat.contactDid.length() < 7) {
					SMSChat.contactDid = "";
					// The invite button shows only when the contact has no usable DID.
					imgbutinvite.setVisibility(View.VISIBLE);
				} else {
					imgbutinvite.setVisibility(View.GONE);
				}
				SMSChat.didView.setText(SMSChat.contactDid);
				SMSChat.nameView.setText(SMSChat.contactName);
				SMSChat.phoneView.setText(SMSChat.contactNumber);
			}

			//disp charct
			SMSChat.charCountView.setText("0/"+SMSChat.maxSingleSmsLength);
			ImageView ivClear = (ImageView) findViewById(R.id.img_delsms);
			ivClear.setOnClickListener(new ChatDeleteListener(this));

			ImageView ivContact = (ImageView) findViewById(R.id.img_editctc);
			ivContact.setOnClickListener(new ChatInfoClickListener(this));

			ImageView ivDelete = (ImageView) findViewById(R.id.img_delctc);
			ivDelete.setOnClickListener(new ChatActionClickListener(this));

			ImageView imdial = (ImageView) findViewById(R.id.bt_call);
			imdial.setOnClickListener(new ChatDialClickListener(this));
			imgbutinvite.setOnClickListener(new ChatOptionClickListener(this));

			// Enter goes through onKey, which sends the message.
			SMSChat.inputField.setOnKeyListener(this);
			SMSChat.inputField.requestFocus();
			SMSChat.inputField.addTextChangedListener(new CharCounterTextWatcher(SMSChat.this));
			// Stored messages are shown first. A failure in loadMessages is caught here, so the
			// server refresh still runs.
			if(!SMSChat.contactNumber.equals("")) {
				try {
					loadMessages();
				} catch(Exception ex) {}
				refreshMessages();
			}
		} catch(Exception ex) {}
		// Registered outside the try, so it happens even if the setup above failed; onDestroy
		// depends on this when it unregisters.
		registerReceiver(this.smsReceiver, new IntentFilter("i_rcvsms"));
	}

	@Override
	protected void onDestroy()
	{
		AppLog.info("SMSChat","onPause()");
		super.onDestroy();

		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// A chat that a newer one replaced (a rename reopens it) leaves the newer one's mark.
		if (SMSChat.inputField == findViewById(R.id.edt_input)) {
			prefsEditor.putString("inchatwith", "nobody");
			prefsEditor.commit();
		}
		unregisterReceiver(this.smsReceiver);
	}

	/**
	 * Only an Enter key-down is handled: it sends and returns true to consume the event. Every
	 * other key, and the key-up, returns false and is processed normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_ENTER:
				AppLog.info("SMSChat","enter pressed");
				sendMessage();
				return true;
			}
		}
		return false;
	}
}
