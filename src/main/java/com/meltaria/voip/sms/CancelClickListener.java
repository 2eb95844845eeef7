/*
 * Cancel button handler for AddContactDialog2 that closes the dialog without saving anything.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
  private final AddContactDialog2 dialog;
  CancelClickListener(AddContactDialog2 dialog) {
    this.dialog = dialog;
  }
  @Override
  public final void onClick(View v) {
    dialog.dismiss();
  }
}
