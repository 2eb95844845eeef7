/*
 * Handles the OK button of the information dialog by doing nothing, since an AlertDialog button
 * already dismisses the dialog.
 */
package com.meltaria.voip.ui.buy;

import android.content.DialogInterface;

final class DialogOkListener implements
		android.content.DialogInterface.OnClickListener {
	final AmexInfoClickListener amex;

	DialogOkListener(AmexInfoClickListener amex) {
		this.amex = amex;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Ok do nothing...
	}
}
