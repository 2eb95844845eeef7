/*
 * Click handler that passes the chat to SMSChat.deleteContact, but only when a contact number is
 * set. Any exception is swallowed.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class ChatActionClickListener implements View.OnClickListener {
  final SMSChat chat;

  ChatActionClickListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(View v) {
    try {
      if(!SMSChat.contactNumber.equals("")) {
        SMSChat.deleteContact(chat);
      }
    } catch (Exception e) { }
  }
}
