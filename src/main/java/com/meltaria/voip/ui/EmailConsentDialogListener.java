/*
 * Handles the OK press of the email consent dialog. The method returns at once, and the
 * AlertDialog closes itself on the button press.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class EmailConsentDialogListener implements DialogInterface.OnClickListener
{
    final EmailConsentClickListener parent;
    
    EmailConsentDialogListener(EmailConsentClickListener parent) {
        super();
        this.parent = parent;
        return;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        return;
    }
}
