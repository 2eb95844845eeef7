/*
 * Shows a cyan hint asking for an email in the shared message label while the email field has
 * focus, and hides the label once focus leaves.
 */
package com.meltaria.voip.ui;

import android.view.View;
import android.widget.TextView;

import com.meltaria.voip.R;

final class EmailFocusListener implements View.OnFocusChangeListener {
    final LoginPrepo prepo;
    private final TextView lblMessage;

    EmailFocusListener(final LoginPrepo newActivity, final TextView newLblFlash) {
        this.prepo = newActivity;
        this.lblMessage = newLblFlash;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            lblMessage.setVisibility(View.VISIBLE);
            lblMessage.setText(prepo.getResources().getString(R.string.enter_email).toString());
            lblMessage.setTextColor(0xff00ffff);
        } else {
            // INVISIBLE keeps the label's space in the layout, so the fields below do not shift as
            // focus moves.
            lblMessage.setVisibility(View.INVISIBLE);
        }
    }
}
