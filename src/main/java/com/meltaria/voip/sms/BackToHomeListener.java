/*
 * Click handler that opens SipHome, clears the activities above it, and then finishes the receiver
 * activity.
 */
package com.meltaria.voip.sms;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.SipHome;

final class BackToHomeListener implements View.OnClickListener {
  final NotificationReceiver receiver;

  BackToHomeListener(NotificationReceiver parent) {
    receiver = parent;
  }
    
  @Override
  public final void onClick(View v) {
    Intent intent = new Intent(receiver, SipHome.class);
    // CLEAR_TOP closes any activities stacked above an existing SipHome in the task.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    receiver.startActivity(intent);
    receiver.finish();
  }
}
