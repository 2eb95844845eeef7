/*
 * Confirm handler for removing the current contact. It marks the contact deleted in the local
 * contacts table. It then either asks ContactSmsTask to delete the contact on the server or
 * returns to the contact list. Which path runs depends on whether the contact has a DID.
 */
package com.meltaria.voip.sms;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;

final class DeleteContactClickListener implements DialogInterface.OnClickListener {
  final SMSChat chat;
  /**
   * This title is shown on the progress dialog while the server deletion runs.
   */
  private final String title;

  DeleteContactClickListener(SMSChat parent, String title) {
    chat = parent;
    this.title = title;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
      chat.dbHelper  = new DatabaseSync(chat);
      Uri contactsUri = Uri.parse(SMSChat.contactsUri);
      String[] columns = {"isDel"};
      // This is a soft delete: the rows remain, but isDel becomes "1" on every row whose ctcNo
      // equals the current number.
      String[] values  = {"1"};
      ContentValues cValues = DatabaseSync.toContentValues(columns, values);
      String where  = "ctcNo =?";
      String[] condition = new String[1];
      condition[0] = SMSChat.contactNumber;
      chat.getContentResolver().update(contactsUri, cValues, where, condition);
      // Contacts with a DID are also deleted remotely, which needs a network. When offline, only a
      // toast is shown, and the local flag set above stays.
      if(!SMSChat.contactDid.equals("")) {
        if(SMSChat.isOnline(chat)) {
          // The progress dialog is indeterminate and not cancelable, and it is stored in
          // chat.syncProgressDialog.
          chat.syncProgressDialog = ProgressDialog.show(chat, title, 
                  chat.getResources().getString(R.string.please_wait), true, false);
          // The task receives the number together with the "deleteContact" action string.
          new ContactSmsTask(chat).execute(new String[]{SMSChat.contactNumber,
                  "deleteContact"});
        } else {
          Toast.makeText(chat,chat.getResources().getString(R.string.nonet).toString(), 
                   Toast.LENGTH_LONG).show();
        }
      } else {
        //no DID: go back to the contact list
        Intent intent = new Intent(chat,SMSContactList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chat.startActivity(intent);
      }
    } catch (Exception e) {
    }
  }
}
