/*
 * Opens AddFavDialog over the Tabfav activity on click, and any exception while creating or
 * showing it is ignored.
 */
package com.meltaria.voip.ui;

import android.view.View;

final class AddFavOpenListener implements View.OnClickListener {
    final Tabfav activity;

    AddFavOpenListener(final Tabfav activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        try {
            final AddFavDialog dialog = new AddFavDialog(activity);
            // SaveFavListener later calls getOwnerActivity().finish(), which relies on this owner
            // being set.
            dialog.setOwnerActivity(activity);
            dialog.show();
        } catch (final Exception e) {
        }
    }
}
