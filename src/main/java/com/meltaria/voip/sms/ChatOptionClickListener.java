/*
 * Click handler that passes the chat to SMSChat.inviteContact, but only when a contact number is
 * set. Any exception is swallowed.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class ChatOptionClickListener implements View.OnClickListener {
  final SMSChat chat;

  ChatOptionClickListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(View v) {
    try {
      if(!SMSChat.contactNumber.equals("")) {
        SMSChat.inviteContact(chat);
      }
    } catch (Exception e) { }
  }
}
