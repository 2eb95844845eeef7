/*
 * Click handler that hands the chat's contact number to the dialpad and brings SipHome forward. It
 * does nothing when the number is empty.
 */
package com.meltaria.voip.sms;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.ui.dialpad.DialpadState;

final class ChatDialClickListener implements View.OnClickListener {
  final SMSChat chat;

  ChatDialClickListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(View v) {
    try {
      if(!SMSChat.contactNumber.equals("")) {
        //hand the chat number over to the dialpad
        Intent intent = new Intent(chat,SipHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The number travels through the static DialpadState.pendingDial field rather than as an
        // intent extra. It is set before the activity starts.
        DialpadState.pendingDial = SMSChat.contactNumber;
        chat.startActivity(intent);
      }
    } catch (Exception e) { }
  }
}
