/*
 * Dials an outbound entry when its number-and-cost row is tapped. The dash-free number goes into
 * the static DialpadState.pendingDial, then SipHome is started.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class OutboundRowDialListener implements View.OnClickListener {
  final OutboundCallHistoryFragment owner;
  private final String phoneNumber;

  OutboundRowDialListener(OutboundCallHistoryFragment fragment, String number)
  {
    this.owner = fragment;
    this.phoneNumber = number; }

  @Override
  public final void onClick(View view) {
    // Stored before startActivity, so it is already set when SipHome is started.
    DialpadState.pendingDial = this.phoneNumber.replace("-", "");
    Intent intent = new Intent(this.owner.getActivity(), SipHome.class); this.owner.startActivity(intent);
  }
}
