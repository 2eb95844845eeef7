/*
 * Shows an information dialog about the country field when its view is clicked. It uses the
 * Register activity's context and string resources.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.view.View;

import com.meltaria.voip.R;

final class CountryInfoClickListener3 implements View.OnClickListener
{
    final Register register;

    CountryInfoClickListener3(Register register)
    {
        super();
        this.register = register;
        return;
    }

    public final void onClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.register.context);
        builder.setTitle(this.register.getResources().getString(R.string.country));
        builder.setMessage(this.register.getResources().getString(R.string.my_country_info));
        builder.setIcon(0);
        builder.setCancelable(true);
        // The OK listener returns at once. AlertDialog closes the dialog on any button press, and
        // setCancelable(true) also lets the back key close it.
        builder.setNeutralButton(android.R.string.ok, new CountryInfoDialogListener(this));
        builder.show();
        return;
    }
}
