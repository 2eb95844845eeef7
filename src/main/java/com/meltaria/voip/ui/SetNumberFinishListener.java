/*
 * On click, hands the number with dashes stripped to DialpadState.pendingDial and closes Tabfav.
 * Unlike SafeSetNumberFinishListener, a null number throws out of onClick.
 */
package com.meltaria.voip.ui;

import android.view.View;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class SetNumberFinishListener implements View.OnClickListener {
    final Tabfav activity;
    private final String number;

    SetNumberFinishListener(final Tabfav activity, final String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(final View arg0) {

        DialpadState.pendingDial = number.replace("-", "");
        activity.finish();
    }
}
