/*
 * Stores the dash-free number in DialpadState.pendingDial and closes Tabfav, all inside a try. A
 * null number makes replace throw; that is swallowed, and then neither the field is set nor the
 * activity finished.
 */
package com.meltaria.voip.ui;

import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class SafeSetNumberFinishListener implements View.OnClickListener {
    final Tabfav activity;
    private final String number;

    SafeSetNumberFinishListener(final Tabfav activity, final String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(final View arg0) {
        try {
            DialpadState.pendingDial = number.replace("-", "");
            activity.finish();
        } catch (final Exception e) {
        }
    }
}
