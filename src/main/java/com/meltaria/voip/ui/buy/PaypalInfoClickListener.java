/*
 * Opens a cancelable dialog, titled from R.string.with_paypal_account, that lists five purchase
 * information strings.
 */
package com.meltaria.voip.ui.buy;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meltaria.voip.R;

final class PaypalInfoClickListener implements View.OnClickListener {

    final BuyPaypalAccount account;

    PaypalInfoClickListener(BuyPaypalAccount account) {
        this.account = account;
    }

    @Override
    public final void onClick(View args0) {
        // The ContextThemeWrapper applies the Theme_Sherlock_Dialog style to the dialog whatever
        // the activity's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.account, R.style.Theme_Sherlock_Dialog));

        builder.setTitle(this.account.getResources().getString(R.string.with_paypal_account));
        // The five strings are joined with a blank line between each, in this fixed order.
        builder.setMessage(this.account.getResources().getString(R.string.buy_info_usd) + "\n\n"
            + this.account.getResources().getString(R.string.buy_info_call_dur) + "\n\n"
            + this.account.getResources().getString(R.string.buy_info_conn_fees) + "\n\n"
            + this.account.getResources().getString(R.string.buy_info_roam_fees) + "\n\n"
            + this.account.getResources().getString(R.string.buy_info_exp_six_month));
        // Icon resource 0 shows no icon.
        builder.setIcon(0);
        builder.setCancelable(true);
        // The OK listener does nothing; the dialog's own button handling dismisses it.
        builder.setNeutralButton(android.R.string.ok, new PaypalInfoDialogListener(this));
        builder.show();
    }
}
