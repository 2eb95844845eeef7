/*
 * Broadcast receiver bound to one SMSChat. Any received intent reloads the chat's messages.
 * refreshMessages runs even if loading throws.
 */
package com.meltaria.voip.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsChatReceiver extends BroadcastReceiver {
  final SMSChat chat;

  SmsChatReceiver(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      chat.loadMessages();
    } catch (Exception e) { }
    chat.refreshMessages();
  }

}
