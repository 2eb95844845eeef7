/*
 * Closes the invite dialog without sending, so no progress dialog appears and the invite
 * preference keys stay set.
 */
package com.meltaria.voip.sms;

import android.view.View;

final class CancelInviteListener implements View.OnClickListener {
	final InviteContactDialog dialog;

	CancelInviteListener(final InviteContactDialog dialog_) {
        this.dialog = dialog_;
	}

	@Override
	public final void onClick(final View view) {
	    this.dialog.dismiss();
	}

}
