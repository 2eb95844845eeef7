/*
 * Lists the stored SMS contacts that are not deleted and are marked as SMS, sorted by name, and
 * sets the "newmsg" preference. A contact can be added by hand, or picked from the phone book,
 * which returns through onActivityResult. That method collects the picked contact's numbers into
 * parallel arrays. A single number goes straight to the add-contact dialog; several open a context
 * menu whose item order 7000+i maps back to the arrays. Name and number reach AddContactDialog
 * through preferences, and a 10-digit North American number can gain a leading "1".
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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PhoneNumberLookup;
import com.meltaria.voip.utils.AppLog;

import java.util.ArrayList;

public class SMSContactList extends Activity
{
	private SmsContactAdapter contactAdapter;
	private ListView contactListView;
	/**
	 * Set by a phone-book pick and a number choice, then passed on by showEditContactDialog.
	 */
	private String selectedName = "";
	private String selectedNumber;
	/**
	 * Parallel arrays, indexed in step with phoneLabels, for the last picked contact. Only the
	 * first phoneNumberCount slots belong to the current pick.
	 */
	private String[] phoneNumbers = new String[100];
	private String[] phoneLabels = new String[100];
	private int phoneNumberCount = 0;
	DatabaseSync dbSync;
	ArrayList contacts = new ArrayList();


	private final static String contactsUri = "content://com.meltaria.voip.toolbox.databasecprovider/smscontacts";

	/**
	 * Writes only edctcname and edctcphone, so an edctcvirt value stored earlier by the chat
	 * screen stays in preferences.
	 */
	private void showEditContactDialog() {
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(SMSContactList.this).edit();
		prefsEditor.putString("edctcname", selectedName);
		prefsEditor.putString("edctcphone", selectedNumber);
		prefsEditor.commit();
		AddContactDialog addContactDialog = new AddContactDialog(SMSContactList.this);
		addContactDialog.setOwnerActivity(SMSContactList.this);
		addContactDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug("SMSContactList","onActivityResult(): "+Integer.toString(requestCode)+","+Integer.toString(resultCode));

		// Acts only on request code 199 with RESULT_OK (-1). Any other result only produces the
		// two log lines.
		if((requestCode == 199) && (resultCode == -1)) {

			Uri contactData = data.getData();
			Cursor c = getContentResolver().query(contactData, null, null, null, null);
			if(c != null && c.moveToFirst()) {
				String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				// Resetting the count lets this pick overwrite the numbers of an earlier one.
				phoneNumberCount = 0;
				selectedName = name;
				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+id, null, null);
				if (phones != null) {
					while (phones.moveToNext()) {
						String thisNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						AppLog.debug("SMSContactList","found: "+thisNumber);
						int phoneType = phones.getInt(phones.getColumnIndex((ContactsContract.CommonDataKinds.Phone.TYPE)));
						// Every phone type stores the number; only the label differs, and unlisted
						// types get the "other" label.
						switch (phoneType) { 
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							phoneNumbers[phoneNumberCount] = thisNumber;
							phoneLabels[phoneNumberCount] = getResources().getString(R.string.t_home);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							phoneNumbers[phoneNumberCount] = thisNumber;
							phoneLabels[phoneNumberCount] = getResources().getString(R.string.gsm);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: 
							phoneNumbers[phoneNumberCount] = thisNumber;
							phoneLabels[phoneNumberCount] = getResources().getString(R.string.t_work);
							break;
						default: 
							phoneNumbers[phoneNumberCount] = thisNumber;
							phoneLabels[phoneNumberCount] = getResources().getString(R.string.t_other);
							break;  
						}
						phoneNumberCount++;
					} 
					phones.close(); 
				}

				// A contact without numbers only logs; no dialog opens.
				if(phoneNumberCount==0) {
					AppLog.debug("SMSContactList","no number");
				}
				else if(phoneNumberCount==1) {
					AppLog.debug("SMSContactList","only 1 number");
					// A single number skips the menu but gets the North American "1" as on the menu
					// path.
					selectedNumber = PhoneNumberLookup.normalizeNumber(phoneNumbers[0]);
					String selectedCountry = PreferenceManager.getDefaultSharedPreferences(SMSContactList.this).getString("isoctry","");
					// A "1" is added only when all of these hold: the raw number has no "+", the
					// country is CA or US, and the normalized form has 10 digits without a leading
					// 1. The area-code lookup for "1" plus the first three digits must also give
					// something other than "0". For example, "2125550100" becomes "12125550100".
					// Unlike the menu path, a lookup exception here is not caught locally.
					if(!phoneNumbers[0].startsWith("+") && (selectedCountry.equals("CA") || selectedCountry.equals("US")) && selectedNumber.length()== 10
							&& !selectedNumber.startsWith("1") && !"0".equals(new DatabaseSync(SMSContactList.this).queryStringAt("countryareacode", new String[] {"areaCode"}, "completeAreaCode=?", new String[] {"1" + selectedNumber.substring(0, 3)}, null, 0))) {
						selectedNumber = "1"+selectedNumber;
					}
					showEditContactDialog();
				}
				else {
					AppLog.debug("SMSContactList","more than 1 number");
					//show a menu with all the options
					ImageView imgaddctcbook = (ImageView) findViewById(R.id.img_addctcbook);
					registerForContextMenu(imgaddctcbook);
					imgaddctcbook.showContextMenu();
				}
			} 
		}
		AppLog.debug("SMSContactList","onActivityResult() ends");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AppLog.debug("SMSContactList","onContextItemSelected()");
		String selectedCountry = PreferenceManager.getDefaultSharedPreferences(SMSContactList.this).getString("isoctry","");
		// The chosen item's order, minus 7000, is the array index: order 7002 selects
		// phoneNumbers[2].
		for(int i=0; i<phoneNumberCount; i++) {
			if(item.getOrder()==(i+7000)) {

				String rawNumber = phoneNumbers[(item.getOrder()-7000)];

				String phoneNumber = PhoneNumberLookup.normalizeNumber(rawNumber);
				if(!rawNumber.startsWith("+") && (selectedCountry.equals("CA") || selectedCountry.equals("US")) && phoneNumber.length()== 10) //extra validation to add 1 to numbers, only if needed
				{
					// Numbers already starting with "1" or "011" are left as they are.
					if(!phoneNumber.startsWith("1") && !phoneNumber.startsWith("011")) {
						try {
							dbSync = new DatabaseSync(SMSContactList.this);

							String[] projection  = new String[] {"areaCode"};
							String selection = "completeAreaCode=?";
							// The number gets its "1" when its first three digits are a known
							// North American area code; any error leaves the number unchanged.
							String[] selectionArgs =  new String[] {"1" + phoneNumber.substring(0, 3)};
							if(!dbSync.queryStringAt("countryareacode", projection, selection, selectionArgs, null, 0).equals("0")) {
								phoneNumber = "1"+phoneNumber;
							} else {
								AppLog.debug("SMSContactList","adding 1 to the number would not help");
							}
						} catch(Exception ex) {
							AppLog.error("SMSContactList","exception while validating the number");
						}
					} else {
						AppLog.debug("SMSContactList","1 was not added to the number");
					}
				}


				selectedNumber = phoneNumber;
				showEditContactDialog();
				break;
			}
		}

		// Returns true for every item, so the selection is always reported as handled.
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.info("SMSContactList","onCreate()");
		setContentView(R.layout.sms_contactlist);

		TextView nocontact = (TextView) findViewById(R.id.im_nocontact);

		ImageView imgaddctcmanual = (ImageView) findViewById(R.id.img_addctc);
		imgaddctcmanual.setOnClickListener(new ShowDialogClickListener(this));
		try {
			ImageView imgaddctcbook = (ImageView) findViewById(R.id.img_addctcbook);
			imgaddctcbook.setOnClickListener(new AddFromContactBookListener(this));
		} catch(Exception ex) {}
		dbSync = new DatabaseSync(SMSContactList.this);
		Uri uriContact = Uri.parse(SMSContactList.contactsUri);
		String[] projection = new String[] {"ctcName", "ctcNo", "didNo", "newMsg"};
		// Only rows with isDel "0" and isSMS "1" are listed, sorted by name.
		Cursor c = getContentResolver().query(uriContact, projection, "isDel =? AND isSMS =?", new String[] {"0", "1"}, "ctcName ASC");
		String[][] result = DatabaseSync.cursorToArray(c, projection);
		// With no contacts, the list gets no adapter and no click listener, and "newmsg" is not
		// rewritten.
		if(result==null || result.length==0) {
			// no stored SMS contacts
			nocontact.setVisibility(View.VISIBLE);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			nocontact.setVisibility(View.GONE);

			boolean isOneNewMsg= false;
			for(String[] param : result)
			{
				contacts.add(new SmsParams(param[0], param[1], param[2], param[3]));
				if("1".equals(param[3])) {
					isOneNewMsg = true;
				}
			}
			contactAdapter = new SmsContactAdapter(this, contacts);
			contactListView = (ListView) findViewById(R.id.smscontactlist);
			contactListView.setItemsCanFocus(false);
			contactListView.setAdapter(contactAdapter);

			// "newmsg" is true when at least one listed contact has newMsg "1", and false
			// otherwise.
			if(isOneNewMsg) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("newmsg", true);
				prefsEditor.commit();
			} else {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("newmsg", false);
				prefsEditor.commit();
			}
			contactListView.setOnItemClickListener(new ContactItemClickListener(this, prefs));
		} 
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AppLog.debug("SMSContactList","onCreateContextMenu()");
		menu.setHeaderTitle(selectedName);
		for(int i=0; i<phoneNumberCount; i++) {
			// All items share group 0 and the view's id, so their order of 7000+i is the only
			// thing that tells them apart in onContextItemSelected.
			menu.add(0, v.getId(), (i+7000), phoneLabels[i]+": "+phoneNumbers[i]);
		}
	}
}
