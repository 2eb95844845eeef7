/*
 * Handles HelpMenuDialog's negative button by dismissing the fragment given at construction.
 */
package com.meltaria.voip.ui.help;

import android.content.DialogInterface;

final class HelpMenuCancelListener implements DialogInterface.OnClickListener {
    final HelpMenuDialog dialog;
    
    HelpMenuCancelListener(HelpMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
