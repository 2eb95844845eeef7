/*
 * Shows a cancelable alert explaining the country choice when the bound view on LoginPrepo is
 * clicked. The dialog is built from the activity's context and string resources. Its single OK
 * button gets a listener that holds a back-reference to this one.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.view.View;

import com.meltaria.voip.R;

final class CountryInfoClickListener implements View.OnClickListener {

    final LoginPrepo prepo;

    CountryInfoClickListener(final LoginPrepo loginPrepo) {
        this.prepo = loginPrepo;
    }

    @Override
    public final void onClick(final View v) {
        // open an alert that explains the country choice
        AlertDialog.Builder builder = new AlertDialog.Builder(prepo.context);
        builder.setTitle(prepo.getResources().getString(R.string.country));
        builder.setMessage(prepo.getResources().getString(
                R.string.my_country_info));
        // A zero resource id gives the dialog no icon.
        builder.setIcon(0);
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok,
                new DialogOkListener(this));
        // create an alert dialog
        AlertDialog helpDialog = builder.create();
        helpDialog.show();
    }
}
