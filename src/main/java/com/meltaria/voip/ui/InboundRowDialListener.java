/*
 * Dials a history entry when its number-and-cost row is tapped. The dash-free number goes into the
 * static DialpadState.pendingDial, then SipHome is started.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class InboundRowDialListener implements View.OnClickListener {
   final InboundCallHistoryFragment owner;
   private final String phoneNumber;
   
   InboundRowDialListener(final InboundCallHistoryFragment inboundCallHistoryFragment, final String s){
      this.owner = inboundCallHistoryFragment;
      this.phoneNumber = s;
   }
   
   @Override
   public final void onClick(final View view) {
      // Dashes come from formatNumber: "555-123-4567" becomes "5551234567". It is stored before
      // the activity is started.
      DialpadState.pendingDial = this.phoneNumber.replace("-", "");
      final Intent intent = new Intent(this.owner.getActivity(), SipHome.class);
      this.owner.startActivity(intent);
   }
}
