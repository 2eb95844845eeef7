/*
 * Click handler on the card purchase screen that builds a cancelable info dialog from five string
 * resources and shows it.
 */
package com.meltaria.voip.ui.buy;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meltaria.voip.R;

/**
 * Shows a dialog with the pricing and validity notes for card purchases.
 */
final class ExpiryHelpClickListener implements View.OnClickListener {
    final BuyVisaMastercard activity;

    ExpiryHelpClickListener(BuyVisaMastercard activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The theme is applied through a wrapper, so the dialog uses the Sherlock dialog style
        // whatever the activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Dialog));
        builder.setTitle(activity.getResources().getString(R.string.with_visa_mc));
        // The five notes are joined in a fixed order with a blank line between each.
        builder.setMessage(activity.getResources().getString(R.string.buy_info_usd)
            + "\n\n" + activity.getResources().getString(R.string.buy_info_call_dur)
            + "\n\n" + activity.getResources().getString(R.string.buy_info_conn_fees)
            + "\n\n" + activity.getResources().getString(R.string.buy_info_roam_fees)
            + "\n\n" + activity.getResources().getString(R.string.buy_info_exp_six_month));
        // Resource id 0 means no icon in the title.
        builder.setIcon(0);
        builder.setCancelable(true);
        // The OK button only closes the dialog.
        builder.setNeutralButton(android.R.string.ok, null);
        builder.show();
    }
}
