/*
 * Closes the Tabfav activity on click, handing nothing back and ignoring any exception from
 * finish.
 */
package com.meltaria.voip.ui;

import android.view.View;

final class FinishActivityListener implements View.OnClickListener {
    final Tabfav activity;

    FinishActivityListener(final Tabfav activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        try {
            activity.finish();
        } catch (final Exception e) {
        }
    }
}
