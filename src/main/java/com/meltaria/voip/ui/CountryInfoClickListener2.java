/*
 * Opens a cancelable information dialog about the user's country, using the Sherlock dialog theme
 * on the account screen's context and offering one OK button. The dialog holds no state, so each
 * click builds a new one.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meltaria.voip.R;

final class CountryInfoClickListener2 implements View.OnClickListener
{

    CountryInfoClickListener2(final Myaccount myAccount)
    {
        this. myAccount = myAccount;
    }

    @Override
    public final void onClick(View view)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myAccount.context, R.style.Theme_Sherlock_Dialog));
        dialogBuilder.setTitle(myAccount.getResources().getString(R.string.country));
        dialogBuilder.setMessage(myAccount.getResources()
                .getString(R.string.my_country_info));
        // An icon id of 0 leaves the title without an icon.
        dialogBuilder.setIcon(0);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNeutralButton(android.R.string.ok, new CountryInfoOkListener(this));
        dialogBuilder.show();
    }

    final Myaccount myAccount;
}
