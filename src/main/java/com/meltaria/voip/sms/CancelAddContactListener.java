/*
 * Closes the add-contact dialog without saving and without clearing the preference keys it was
 * prefilled from.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class CancelAddContactListener implements View.OnClickListener {
    final AddContactDialog dialog;

	CancelAddContactListener(final AddContactDialog dialog_) {
        this.dialog = dialog_;
	}

	@Override
	public final void onClick(final View view) {
	    this.dialog.dismiss();
	}
}
