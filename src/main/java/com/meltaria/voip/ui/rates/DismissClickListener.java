/*
 * Click handler for the price dialog's OK button; it does nothing itself, leaving the AlertDialog
 * to close on the button press.
 */
package com.meltaria.voip.ui.rates;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final PriceInfoClickListener owner;

	DismissClickListener(PriceInfoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id) {}
}
