/*
 * Cancels the dialog it is attached to and does nothing else; the activity reference is kept but
 * not read.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener
{
	CancelDialogClickListener(final Myaccount myAccount)
	{
		this.myAccount = myAccount;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}

	final Myaccount myAccount;
}
