/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to, whichever button
 * was pressed.
 */
package com.meltaria.voip.sms;

import android.content.DialogInterface;

final class ChatDialogDismissListener implements DialogInterface.OnClickListener {
  final SMSChat chat;

  ChatDialogDismissListener(SMSChat parent) {
    chat = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
