/*
 * Opens the chat for a tapped contact. First it derives the contact's country from the country and
 * area code tables using PhoneNumberLookup.lookupRate. A non-empty result is stored under
 * "ctcisoctry" in the default shared preferences. The lookup is skipped if either query yields no
 * cursor. SMSChat then starts with the name, number and DID extras regardless of the lookup.
 */
package com.meltaria.voip.sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PhoneNumberLookup;

final class SmsContactClickListener implements View.OnClickListener {
  final SmsContactAdapter owner;
  private final SmsParams contact;

  SmsContactClickListener(SmsContactAdapter adapter, SmsParams contobj) {
    owner  = adapter;
    contact = contobj;
  }
  
  @Override
  public final void onClick(View v) {
    String tmpnumb = contact.text2;
    DatabaseSync dbHelper  = new DatabaseSync(owner.context);
    String[][] cntarray;
    String countryUriString = "content://com.meltaria.voip.toolbox.databasecprovider/country";
    Uri countryUri    = Uri.parse(countryUriString);
    String tmpCountry = "";
    // Countries are read as uid and ISOCode ordered by uid. Area codes are read in descending
    // completeAreaCode order. lookupRate receives both arrays together with the number.
    String[] querycolumns = {"uid", "ISOCode"};
    Cursor cntCursor = owner.context.getContentResolver().query(countryUri, querycolumns,
        null, null, "uid");
    if(cntCursor != null) {
      cntarray = dbHelper.cursorToArray(cntCursor,querycolumns);
      Uri areaUri    = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/countryareacode");
      String[] aColumns = {"country_uid", "completeAreaCode"};
      Cursor areaCodeCursor = owner.context.getContentResolver().query(areaUri, aColumns,
          null, null, "completeAreaCode Desc");
      if(areaCodeCursor != null) {
        String[][] areaCodeArray = dbHelper.cursorToArray(areaCodeCursor,aColumns);
        PhoneNumberLookup converter = new PhoneNumberLookup();
        tmpCountry = converter.lookupRate(owner.context, cntarray, areaCodeArray, tmpnumb);
        // Only a non-empty result overwrites the stored value. A failed lookup therefore leaves
        // the previous contact's country in place.
        if(tmpCountry != null && tmpCountry.length() > 0) {
          SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(owner.context);
          SharedPreferences.Editor editor = settings.edit();
          editor.putString("ctcisoctry", tmpCountry);
          // commit writes synchronously, so the value is stored before SMSChat is started.
          editor.commit();
        }
      }
    }
    Intent intent = new Intent(owner.context, SMSChat.class);
    // The extras "ctcname", "ctcnumber" and "ctcdid" come from text1, text2 and text3.
    intent.putExtra("ctcname",contact.text1);
    intent.putExtra("ctcnumber",tmpnumb);
    intent.putExtra("ctcdid",contact.text3);
    owner.context.startActivity(intent);
  }
}
