/*
 * Handles a tap on a row in the SMS contact list by working out the contact's country and then
 * opening the chat screen. It reads the country table and the country area code table from the
 * app's content provider. It passes both tables and the contact's number to PhoneNumberLookup. A
 * non-empty ISO code from that lookup is saved under "ctcisoctry", and SMSChat is then started
 * with the contact's name, number and "ctcdid" value as extras.
 */
package com.meltaria.voip.sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PhoneNumberLookup;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final SMSContactList contactList;
    private final SharedPreferences preferences;

    ContactItemClickListener(SMSContactList smscontactlist, SharedPreferences sharedpreferences) {
        super();
        contactList = smscontactlist;
        preferences = sharedpreferences;
    }

    @Override
    public void onItemClick(AdapterView av, View v, int pos, long id) {
        // pos indexes contactList.contacts directly, so the adapter must show that list in the
        // same order. text2 is the number used both for the lookup and for the chat.
        SmsParams smsParams = (SmsParams) contactList.contacts.get(pos);
        String number = smsParams.text2;
        contactList.dbSync = new DatabaseSync(contactList);
        Uri uri = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/country");
        String[] countryColumns = new String[] {
                "uid", "ISOCode"
        };
        Cursor cursor = contactList.getContentResolver().query(uri, countryColumns, null, null, "uid");
        if (cursor != null) {
            String[][] countries = DatabaseSync.cursorToArray(cursor, countryColumns);
            Uri areaCodesUri = Uri
                    .parse("content://com.meltaria.voip.toolbox.databasecprovider/countryareacode");
            String[] areaCodeColumns = new String[] {
                    "country_uid", "completeAreaCode"
            };
            // The area codes are requested sorted by completeAreaCode descending, and they reach
            // lookupRate in that order.
            Cursor areaCodeCursor = contactList.getContentResolver().query(areaCodesUri, areaCodeColumns, null, null,
                    "completeAreaCode Desc");
            if (areaCodeCursor != null) {
                String[][] areaCodes = DatabaseSync.cursorToArray(areaCodeCursor, areaCodeColumns);
                PhoneNumberLookup phonenumberlookup = new PhoneNumberLookup();
                String countryIso = phonenumberlookup.lookupRate(contactList,
                        countries, areaCodes, number);
                // A failed or empty lookup writes nothing, so the ISO code of an earlier contact
                // stays stored. SendSmsTask reads that stored value as contactCountryIso.
                if (countryIso != null && countryIso.length() > 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("ctcisoctry", countryIso);
                    editor.commit();
                }
            }
        }
        // The chat opens even when either cursor is null and the country step was skipped.
        Intent intent = new Intent(contactList, SMSChat.class);
        intent.putExtra("ctcname", smsParams.text1);
        intent.putExtra("ctcnumber", number);
        intent.putExtra("ctcdid", smsParams.text3);
        contactList.startActivity(intent);
    }
}
