/*
 * Handles the outbound list's delete button. Without a connected active network it shows a long
 * "no network" toast; otherwise it shows a yes/no dialog whose yes button runs
 * OutboundDeleteConfirmListener.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

final class OutboundDeleteClickListener
  implements View.OnClickListener
{
  final OutboundCallHistoryFragment owner;

  OutboundDeleteClickListener(OutboundCallHistoryFragment fragment)
  {
    this.owner = fragment;
  }
  @Override
  public final void onClick(View view) {
    // Any exception outside the dialog's show call is ignored, for instance from a detached
    // fragment.
    try {
      // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
      ConnectivityManager connectivityManager = (ConnectivityManager)this.owner.getActivity().getSystemService("connectivity");

      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if ((info == null) || (!info.isConnected())) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner.getActivity(), R.string.nonet, 1).show();
        return;
      }
      AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this.owner.getActivity(), R.style.Theme_Sherlock_Dialog)).create();

      dialog.setTitle(R.string.callLog_delDialog_title);
      dialog.setMessage(this.owner.getString(R.string.callLog_delDialog_message));

      // -1 is DialogInterface.BUTTON_POSITIVE.
      dialog.setButton(-1, this.owner.getString(R.string.callLog_delDialog_yes), new OutboundDeleteConfirmListener(this.owner));

      // -2 is BUTTON_NEGATIVE; the null listener only dismisses the dialog.
      dialog.setButton(-2, this.owner.getString(R.string.callLog_delDialog_no), (DialogInterface.OnClickListener) null);
      try {
        // A failure to show the dialog is only logged.
        dialog.show();
      } catch (Exception showError) {
        AppLog.e(OutboundCallHistoryFragment.logTag, "error while trying to show deletion yes/no dialog");
      }
    } catch (Exception e) {
    }
  }
}
