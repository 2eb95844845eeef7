/*
 * Click handler of the SMS contact list that opens the system contact picker for a result on
 * behalf of its parent screen.
 */
package com.meltaria.voip.sms;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone book picker; the picked contact comes back to SMSContactList.onActivityResult
 * under request code 199.
 */
final class AddFromContactBookListener implements View.OnClickListener {
  final SMSContactList contactList;

  AddFromContactBookListener(SMSContactList parent) {
    contactList = parent;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    // The result goes to the parent activity, not to this listener, which keeps no state of its
    // own.
    contactList.startActivityForResult(intent, 199);
  }
}
