/*
 * Handles a tap on the country flag on the account screen and opens the country picker. The picker
 * finishes this activity, so the username, password and e-mail being typed are first saved under
 * temporary keys. UpdateAccountTask removes those keys after a successful save.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.meltaria.voip.utils.AppLog;

final class FlagClickListener2 implements View.OnClickListener
{
    FlagClickListener2(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final void onClick(View view)
    {
        AppLog.debug("MyAccount", "flag clicked");
        try
        {
            myAccount.prefs = PreferenceManager.getDefaultSharedPreferences(myAccount.context);
            SharedPreferences.Editor edit = myAccount.prefs.edit();
            // All three fields must be non-null; a failure anywhere is caught, and the screen then
            // stays open.
            edit.putString("usertmp", myAccount.loginField.getText().toString());
            edit.putString("pswtmp", myAccount.passwordField.getText().toString());
            edit.putString("emailtmp", myAccount.emailField.getText().toString());
            edit.commit();
            
            Intent intent = new Intent(myAccount.context, CountryCodeTab.class);
            // The "from" extra identifies the account screen as the caller.
            intent.putExtra("from", "Myaccount");
            myAccount.startActivity(intent);
            // Finishing here is why the typed values had to be saved before leaving.
            myAccount.finish();
        }
        catch (Exception exception)
        {
        }
    }

    final Myaccount myAccount;
}
