/*
 * Saves the account when the keyboard's Done action is pressed, or shows the no-network toast when
 * there is no connection.
 */
package com.meltaria.voip.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;

final class MyAccountEditorActionListener implements TextView.OnEditorActionListener
{

    MyAccountEditorActionListener(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            if (myAccount.isNetConnected2())
                Myaccount.saveAccount(myAccount);
            else
            {
                Toast.makeText(myAccount.context, R.string.nonet, Toast.LENGTH_LONG).show();
            }
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs.
        return false;
    }

    final Myaccount myAccount;
}
