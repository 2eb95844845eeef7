/*
 * Closes AddFavDialog without writing anything, so typed edits are dropped and stored favourites
 * stay unchanged.
 */
package com.meltaria.voip.ui;

import android.view.View;

final class CancelFavListener implements View.OnClickListener {
    final AddFavDialog dialog;

    CancelFavListener(final AddFavDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        dialog.dismiss();

    }
}
