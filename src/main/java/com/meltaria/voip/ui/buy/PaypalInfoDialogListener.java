/*
 * No-op handler for the information dialog's OK button; closing is left to the dialog, which
 * dismisses itself on button clicks.
 */
package com.meltaria.voip.ui.buy;

import android.content.DialogInterface;

final class PaypalInfoDialogListener implements DialogInterface.OnClickListener {

    final PaypalInfoClickListener owner;

    PaypalInfoDialogListener(PaypalInfoClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int args) {
    }
}
