/*
 * Dials an outbound entry when its contact-name row is tapped. The number, stripped of dashes, is
 * stored in the static DialpadState.pendingDial before SipHome is started.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class OutboundNameDialListener implements View.OnClickListener {
  final OutboundCallHistoryFragment owner;
  private final String phoneNumber;

  OutboundNameDialListener(OutboundCallHistoryFragment fragment, String number)
  {
    this.owner = fragment;
    this.phoneNumber = number; }

  @Override
  public final void onClick(View view) {
    // "555-123-4567" becomes "5551234567".
    DialpadState.pendingDial = this.phoneNumber.replace("-", "");
    Intent intent = new Intent(this.owner.getActivity(), SipHome.class); this.owner.startActivity(intent);
  }
}
