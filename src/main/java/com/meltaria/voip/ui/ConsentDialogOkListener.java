/*
 * Handles the OK button of the e-mail consent dialog; the click runs no code of its own, so the
 * dialog only closes as AlertDialog buttons do by default.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class ConsentDialogOkListener implements DialogInterface.OnClickListener
{
    final LoginPrepoConsentClickListener clickListener;
    ConsentDialogOkListener(final LoginPrepoConsentClickListener clickListener)
    {
    	this.clickListener = clickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
    }
}
