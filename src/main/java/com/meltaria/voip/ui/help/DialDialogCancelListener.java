/*
 * Handles DialDialog's negative button by dismissing the fragment given at construction, ignoring
 * which dialog or button fired.
 */
package com.meltaria.voip.ui.help;

import android.content.DialogInterface;

final class DialDialogCancelListener implements DialogInterface.OnClickListener {
    final DialDialog dialog;
    
    DialDialogCancelListener(DialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        dialog.dismiss();
    }
}
