/*
 * Handles the OK button of the country info dialog. The click does nothing itself, so pressing it
 * only closes the dialog, as a dialog button does by default.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final CountryInfoClickListener owner;

    DialogOkListener(final CountryInfoClickListener countryInfoClickListener) {
        this.owner = countryInfoClickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

}
