/*
 * On click, stores the number with every dash removed in the shared DialpadState.pendingDial field
 * and closes Tabfav; for example "555-1234" becomes "5551234".
 */
package com.meltaria.voip.ui;

import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class DialNumberFinishListener implements View.OnClickListener {
    final Tabfav activity;
    private final String number;

    DialNumberFinishListener(final Tabfav activity, final String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(final View arg0) {
        // A null number throws here, so finish is never reached.
        DialpadState.pendingDial = number.replace("-", "");
        activity.finish();
    }
}
