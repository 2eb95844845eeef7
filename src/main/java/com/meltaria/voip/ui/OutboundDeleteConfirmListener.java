/*
 * Runs on confirmation: clears the call log provider with no selection, then starts
 * InboundDeleteHistoryTask, which both lists share, for local and server-side deletion.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;

import com.meltaria.voip.api.CallLogContract;

final class OutboundDeleteConfirmListener implements DialogInterface.OnClickListener {
   final OutboundCallHistoryFragment owner;

   OutboundDeleteConfirmListener(OutboundCallHistoryFragment fragment) {
      owner = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      owner.getActivity().getContentResolver().delete(CallLogContract.contentUri, null, null);
      new InboundDeleteHistoryTask(owner).execute(new String[0]);
   }
}
