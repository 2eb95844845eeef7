/*
 * Closes the edit-contact dialog without saving and without clearing the preference keys it was
 * prefilled from.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class CancelEditContactListener implements View.OnClickListener {
    final EditContactDialog dialog;

		CancelEditContactListener(final EditContactDialog dialog_) {
        this.dialog = dialog_;
	}

	@Override
	public final void onClick(final View view) {
	    this.dialog.dismiss();
	}
}
