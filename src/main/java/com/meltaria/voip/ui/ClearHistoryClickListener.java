/*
 * Confirms clearing the call history by wiping the local call log, then starting DeleteHistoryTask
 * for the remaining local and server-side cleanup.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

import com.meltaria.voip.api.CallLogContract;

final class ClearHistoryClickListener implements DialogInterface.OnClickListener
{
    ClearHistoryClickListener(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button)
    {
        // Null selection and arguments delete every row behind the call log content URI.
        myAccount.getContentResolver().delete(CallLogContract.contentUri, null, null);
        (new DeleteHistoryTask(this)).execute(new String[0]);
    }

    final Myaccount myAccount;

}
