/*
 * Handles the confirm button of a delete-contact dialog. When the device is online it shows a
 * spinner with the given title and runs ContactSmsTask with the current number and the action
 * "deleteContactSMS". When offline it shows the no-network toast instead. The option argument is
 * not read.
 */
package com.meltaria.voip.sms;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.meltaria.voip.R;

final class DeleteContactClickListener2 implements DialogInterface.OnClickListener {

    private final String title;
    final SMSChat chat;

    DeleteContactClickListener2(SMSChat smschat, String s) {
        super();
        chat = smschat;
        title = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        try {
            if (SMSChat.isOnline(chat)) {

                // The non-cancelable spinner is stored on the chat so ContactSmsTask can dismiss
                // it; "99"/"00" results close this sendProgressDialog, not syncProgressDialog.
                chat.sendProgressDialog = ProgressDialog.show(chat, title,
                        chat.getResources().getString(R.string.please_wait), true, false);
                // SMSChat.contactNumber is static and is read when the button is clicked, so the
                // number deleted is whichever one the chat holds at that moment.
                ContactSmsTask task = new ContactSmsTask(chat);
                task.execute(new String[] {
                        SMSChat.contactNumber, "deleteContactSMS"
                });
            } else {
                Toast.makeText(chat,
                        chat.getResources().getString(R.string.nonet).toString(), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {

        }
    }
}
