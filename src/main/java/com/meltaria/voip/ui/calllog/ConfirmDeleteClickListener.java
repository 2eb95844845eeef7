/*
 * Handles the confirm button of the delete-history dialog: it clears the local call log, then
 * starts a DeleteHistoryTask for the remote history.
 */
package com.meltaria.voip.ui.calllog;

import android.content.DialogInterface;

import com.meltaria.voip.api.CallLogContract;

final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final CallLogListFragment fragment;
    
    ConfirmDeleteClickListener(CallLogListFragment paramCallLogListFragment) {this.fragment = paramCallLogListFragment;}
    
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Null selection and arguments match every row, and this delete runs on the calling thread
        // before the task starts.
        this.fragment.getActivity().getContentResolver().delete(CallLogContract.CONTENT_URI, null, null);
        new DeleteHistoryTask(this).execute(new String[0]);
    }
}
