/*
 * Click handler that passes the chat to SMSChat.editContactName. Unlike the sibling listeners, it
 * does not check the contact number first.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class ChatInfoClickListener implements View.OnClickListener {
  final SMSChat chat;

  ChatInfoClickListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(View v) {
    try {
      SMSChat.editContactName(chat);
    } catch (Exception e) { }
  }
}
