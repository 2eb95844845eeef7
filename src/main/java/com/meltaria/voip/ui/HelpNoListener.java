/*
 * Dismisses the help dialog on click and does nothing more.
 */
package com.meltaria.voip.ui;

import android.view.View;

final class HelpNoListener implements View.OnClickListener {
    final HelpDialog dialog;

    HelpNoListener(final HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
