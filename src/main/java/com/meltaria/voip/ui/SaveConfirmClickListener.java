/*
 * Confirms the account-edit dialog by revalidating the fields and, when they pass, starting
 * UpdateAccountTask. Myaccount.validateInfo sets loginValid and passwordValid, which this handler
 * then reads. Errors are reported one at a time, username before password, each with a red hint,
 * field focus and a toast. On success a non-cancelable progress dialog is shown, and
 * UpdateAccountTask dismisses it in onPostExecute.
 */
package com.meltaria.voip.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;

final class SaveConfirmClickListener implements DialogInterface.OnClickListener
{
    SaveConfirmClickListener(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        try
        {
            int Color1 = Color.parseColor("#ff33b5e5");
            // The field colours are reset before validation, so an error marked red on an earlier
            // attempt does not persist once it is corrected.
            myAccount.loginField.setTextColor(Color1);
            myAccount.passwordField.setTextColor(Color1);
        }
        catch (Exception e)
        {
        }
        // The help line is hidden up front and shown again only if an error is found.
        myAccount.resetInfoHelp.setVisibility(View.GONE);
        // This must run before the flags are read; otherwise loginValid and passwordValid would
        // hold the previous attempt's results.
        Myaccount.validateInfo(myAccount);
     
        // An invalid username stops here, so a bad password is only reported after the username
        // passes.
        if (!myAccount.loginValid)
        {
            myAccount.resetInfoHelp.setVisibility(View.VISIBLE);
            myAccount.resetInfoHelp.setText(myAccount.getResources().getString(R.string.choosenick).toString());
            myAccount.resetInfoHelp.setTextColor(Color.RED);
            myAccount.loginField.requestFocus();
            myAccount.loginField.setTextColor(Color.RED);
            Toast.makeText(myAccount.context, myAccount.getString(R.string.w_common_username), Toast.LENGTH_LONG).show();
        }
        else
        {
            if (!myAccount.passwordValid)
            {
                myAccount.resetInfoHelp.setVisibility(View.VISIBLE);
                myAccount.resetInfoHelp.setText(myAccount.getResources().getString(R.string.choosepwd).toString());
                myAccount.resetInfoHelp.setTextColor(Color.RED);
                myAccount.passwordField.requestFocus();
                myAccount.passwordField.setTextColor(Color.RED);
                Toast.makeText(myAccount.context, myAccount.getString(R.string.w_common_password), Toast.LENGTH_LONG).show();
            }
            else
            {
                try
                {
                    int Color2 = Color.parseColor("#ff33b5e5");
                    myAccount.loginField.setTextColor(Color2);
                    myAccount.passwordField.setTextColor(Color2);
                }
                catch (Exception e)
                {
                }
                try
                {
                    myAccount.resetInfoHelp.setVisibility(View.GONE);
                    // The dialog is stored on the activity because UpdateAccountTask dismisses it
                    // through myAccount.progressDialog.
                    myAccount.progressDialog = ProgressDialog.show(myAccount.context, myAccount.getResources().getString(R.string.netinit),
                            myAccount.getResources().getString(R.string.please_wait), true, false);
                    (new UpdateAccountTask(myAccount)).execute(new String[0]);
                }
                catch (Exception exception4)
                {
                }
            }
        }
    }

    final Myaccount myAccount;
}
