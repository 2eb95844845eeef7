/*
 * Click handler that passes the chat to SMSChat.deleteSMSs, but only when a contact number is set.
 * Any exception is swallowed.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class ChatDeleteListener implements View.OnClickListener {
  final SMSChat chat;

  ChatDeleteListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(View v) {
    try {
      if(!SMSChat.contactNumber.equals("")) {
        SMSChat.deleteSMSs(chat);
      }
    } catch (Exception e) { }
  }
}
