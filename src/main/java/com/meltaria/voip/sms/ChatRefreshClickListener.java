/*
 * Click handler that logs the click and then calls sendMessage on the owning chat.
 */
package com.meltaria.voip.sms;

import android.view.View;

import com.meltaria.voip.utils.AppLog;

final class ChatRefreshClickListener implements View.OnClickListener {
  final SMSChat chat;

  ChatRefreshClickListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(View v) {
    AppLog.debug("SMSChat","onClick()");
    chat.sendMessage();
  }
}
