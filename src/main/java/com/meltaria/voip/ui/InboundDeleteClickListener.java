/*
 * Handles taps on the inbound list's delete button. When a network is active and connected, it
 * shows a yes/no dialog whose yes button runs InboundDeleteConfirmListener; otherwise it shows a
 * long "no network" toast.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

final class InboundDeleteClickListener implements View.OnClickListener {
   /**
    * Fragment that owns the button; supplies the activity and strings and is passed on to the
    * confirm listener.
    */
   final InboundCallHistoryFragment owner;

   InboundDeleteClickListener(InboundCallHistoryFragment fragment) {
      owner = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Any exception in the handler is ignored, including one caused by getActivity() returning
      // null for a fragment that is no longer attached.
      try {
         ConnectivityManager connectivityManager = (ConnectivityManager)owner.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo info = connectivityManager.getActiveNetworkInfo();
         // A null NetworkInfo means there is no active network; it falls through to the toast just
         // like a disconnected one.
         if (info != null && info.isConnected()) {
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(owner.getActivity(), R.style.Theme_Sherlock_Dialog)).create();
            dialog.setTitle(R.string.callLog_delDialog_title);
            dialog.setMessage(owner.getString(R.string.callLog_delDialog_message));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.callLog_delDialog_yes), new InboundDeleteConfirmListener(owner));
            // A null listener on the no button just lets the dialog dismiss.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, owner.getString(R.string.callLog_delDialog_no), (DialogInterface.OnClickListener)null);
            try {
               // If showing the dialog throws, the failure is logged and the click does nothing
               // more.
               dialog.show();
               return;
            } catch (Exception e) {
               AppLog.e(InboundCallHistoryFragment.logTag, "error while trying to show deletion yes/no dialog");
               return;
            }
         }
         // Duration 1 is Toast.LENGTH_LONG.
         Toast.makeText(owner.getActivity(), R.string.nonet, 1).show();
         return;
      } catch (Exception e) {
      } 
   }
}
