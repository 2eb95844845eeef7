/*
 * Runs when the user confirms deletion: clears the call log provider, then starts the background
 * task that clears local state and asks the server to delete.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

import com.meltaria.voip.api.CallLogContract;

final class InboundDeleteConfirmListener implements DialogInterface.OnClickListener {
   final InboundCallHistoryFragment owner;

   InboundDeleteConfirmListener(InboundCallHistoryFragment fragment) {
      owner = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Runs on the UI thread before the task starts, with no selection.
      owner.getActivity().getContentResolver().delete(CallLogContract.contentUri, null, null);
      new InboundDeleteHistoryTask(owner).execute(new String[0]);
   }
}
