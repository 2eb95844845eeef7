/*
 * Opens the dialog that asks about deleting the call log, delegating to
 * Myaccount.showDeleteCallLogDialog.
 */
package com.meltaria.voip.ui;

import android.view.View;

final class MyAccountActionClickListener implements View.OnClickListener
{

    MyAccountActionClickListener(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final void onClick(View view)
    {
        Myaccount.showDeleteCallLogDialog(myAccount);
    }

    final Myaccount myAccount;
}
