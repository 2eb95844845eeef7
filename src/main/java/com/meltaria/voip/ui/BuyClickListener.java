/*
 * Handles the buy button on the account screen by reading the registration state from the default
 * shared preferences. It opens the purchase chooser only when a username exists and
 * "accregistered" is exactly "reg", a value UpdateAccountTask writes after a successful update.
 * Any other state shows a toast instead.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.ui.buy.BuyChooser;
import com.meltaria.voip.utils.AppLog;

final class BuyClickListener implements View.OnClickListener
{
    BuyClickListener(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            // Prefs are reloaded on every click and stored back on the activity, so later handlers
            // that read myAccount.prefs see the same instance.
            myAccount.prefs = PreferenceManager.getDefaultSharedPreferences(myAccount.context);
            String username = myAccount.prefs.getString("username", "");
            String accregistered = myAccount.prefs.getString("accregistered", "");
            // A missing username and an explicit "noreg" both lead to the same reinstall message.
            if (username.equals(""))
            {
                AppLog.debug("MyAccount", "empty u");
                Toast.makeText(myAccount.context, R.string.please_reinstall, Toast.LENGTH_LONG).show();
            }
            else if (accregistered.equals("noreg"))
            {
                AppLog.debug("MyAccount", "noreg");
                Toast.makeText(myAccount.context, R.string.please_reinstall, Toast.LENGTH_LONG).show();
            }
            else if (accregistered.equals("reg"))
            {
                Intent intent = new Intent(myAccount.context, BuyChooser.class);
                // With CLEAR_TOP, an existing BuyChooser higher in the task is reused and the
                // activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myAccount.startActivity(intent);
            }
            else
            {
                AppLog.debug("MyAccount", "not sure reg");
                Toast.makeText(myAccount.context, R.string.nonet, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception exception)
        {
        }
    }

    final Myaccount myAccount;
}
