/*
 * Dials a history entry when its contact-name row is tapped. The number, with dashes removed, goes
 * into the shared static DialpadState.pendingDial, and SipHome is started.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class InboundNameDialListener implements View.OnClickListener {
   final InboundCallHistoryFragment owner;
   private final String phoneNumber;
   
   InboundNameDialListener(final InboundCallHistoryFragment inboundCallHistoryFragment, final String s){
      this.owner = inboundCallHistoryFragment;
      this.phoneNumber = s;
   }
   
   @Override
   public final void onClick(final View view) {
      // "555-123-4567" becomes "5551234567"; it is set before startActivity, so the value is
      // already in place when SipHome is started.
      DialpadState.pendingDial = this.phoneNumber.replace("-", "");
      final Intent intent = new Intent(this.owner.getActivity(), SipHome.class);
      this.owner.startActivity(intent);
   }
}
