/*
 * Handles the OK press of the country info dialog. The method returns at once, and the AlertDialog
 * dismisses itself on the press.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class CountryInfoDialogListener implements DialogInterface.OnClickListener
{
    final CountryInfoClickListener3 parent;
    
    CountryInfoDialogListener(CountryInfoClickListener3 parent) {
        super();
        this.parent = parent;
        return;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        return;
    }
}
