package com.meltaria.voip.sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PhoneNumberLookup;

/**
 * Opens the chat for a tapped contact after working out the contact's country code for the send
 * request.
 */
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
        SmsParams smsParams = (SmsParams) contactList.contacts.get(pos);
        // text2 is the contact number; it drives both the country lookup and the chat extra.
        String string = smsParams.text2;
        contactList.dbSync = new DatabaseSync(contactList);
        Uri uri = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/country");
        String[] strings = new String[] {
                "uid", "ISOCode"
        };
        String[] strings_1_ = null;
        Cursor cursor = contactList.getContentResolver().query(uri, strings, null, strings_1_, "uid");
        if (cursor != null) {
            DatabaseSync databasesync = contactList.dbSync;
            String[][] strings_2_ = DatabaseSync.cursorToArray(cursor, strings);
            Uri uri_3_ = Uri
                    .parse("content://com.meltaria.voip.toolbox.databasecprovider/countryareacode");
            String[] strings_4_ = new String[] {
                    "country_uid", "completeAreaCode"
            };
            // Area codes are sorted descending by completeAreaCode before being passed to
            // lookupRate.
            Cursor cursor_5_ = contactList.getContentResolver().query(uri_3_, strings_4_, null, strings_1_,
                    "completeAreaCode Desc");
            if (cursor_5_ != null) {
                DatabaseSync databasesync_6_ = contactList.dbSync;
                String[][] strings_7_ = DatabaseSync.cursorToArray(cursor_5_, strings_4_);
                PhoneNumberLookup phonenumberlookup = new PhoneNumberLookup();
                String string_8_ = phonenumberlookup.lookupRate(contactList,
                        strings_2_, strings_7_, string);
                // The ctcisoctry preference is overwritten only when a non-empty result is found;
                // otherwise the previous contact's value stays.
                if (string_8_ != null && string_8_.length() > 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("ctcisoctry", string_8_);
                    editor.commit();
                }
            }
        }
        // The chat opens even when the country lookup fails or either cursor is null.
        Intent intent = new Intent(contactList, SMSChat.class);
        intent.putExtra("ctcname", smsParams.text1);
        intent.putExtra("ctcnumber", string);
        intent.putExtra("ctcdid", smsParams.text3);
        contactList.startActivity(intent);
    }
}
