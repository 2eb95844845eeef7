/*
 * Saves the account when the save button is pressed, once a connection is confirmed, and shows a
 * no-network toast otherwise.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

final class MyAccountSaveClickListener implements View.OnClickListener
{
    MyAccountSaveClickListener(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final void onClick(View v)
    {
        AppLog.debug("MyAccount", "onClick()");
        InputMethodManager imm = (InputMethodManager) myAccount.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, using the password field's window token, so it does not
        // cover the progress or error UI that follows.
        imm.hideSoftInputFromWindow(myAccount.passwordField.getWindowToken(), 0);

        if (myAccount.isNetConnected2())
            Myaccount.saveAccount(myAccount);
        else
        {
            Toast.makeText(myAccount.context, R.string.nonet, Toast.LENGTH_LONG).show();
        }
    }

    final Myaccount myAccount;
}
