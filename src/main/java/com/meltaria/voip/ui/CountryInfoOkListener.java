/*
 * Serves as the OK button of the country information dialog; it runs nothing itself, so pressing
 * it only closes the dialog.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

final class CountryInfoOkListener implements DialogInterface.OnClickListener
{
    final CountryInfoClickListener2 clickListener;
    CountryInfoOkListener(final CountryInfoClickListener2 clickListener)
    {
    	this.clickListener = clickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
    }
}
