/*
 * Closes whichever dialog this listener is attached to when a button is pressed, whichever button
 * it was.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class DismissClickListener implements
		DialogInterface.OnClickListener {
	final SipHome home;

	DismissClickListener(SipHome home) {
		super();
		this.home = home;
		return;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		return;
	}
}
