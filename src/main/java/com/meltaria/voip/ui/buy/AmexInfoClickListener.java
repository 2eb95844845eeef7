/*
 * Shows an information dialog when the attached view is clicked. The dialog is styled with the
 * dialog theme by wrapping the activity in a ContextThemeWrapper, and it is built and shown in one
 * call to show.
 */
package com.meltaria.voip.ui.buy;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meltaria.voip.R;

final class AmexInfoClickListener implements View.OnClickListener {
    final BuyAmex     activity;
    
	AmexInfoClickListener(BuyAmex activity) {
        this.activity = activity;
	}
	
    public void onClick(View v) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper
	        		                                      (activity, R.style.Theme_Sherlock_Dialog));
	        builder.setTitle(activity.getResources().getString(R.string.with_amex));
	        // The message joins five string resources in a fixed order, with a blank line between
	        // each pair.
	        builder.setMessage(activity.getResources().getString(R.string.buy_info_usd)
	        		           + "\n\n" + activity.getResources().getString(R.string.buy_info_call_dur)
	        		           + "\n\n" + activity.getResources().getString(R.string.buy_info_conn_fees)
	        		           + "\n\n" + activity.getResources().getString(R.string.buy_info_roam_fees)
	        		           + "\n\n" + activity.getResources().getString(R.string.buy_info_exp_six_month));	        
			// Icon 0 means no icon is shown. The dialog can be dismissed with back, and its single
			// OK button uses DialogOkListener, which adds nothing beyond the dialog's own
			// dismissal.
			builder.setIcon(0);
	        builder.setCancelable(true);
	        builder.setNeutralButton(android.R.string.ok, new DialogOkListener(this));		        
	        builder.show();
    }
}
