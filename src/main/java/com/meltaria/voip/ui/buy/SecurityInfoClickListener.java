/*
 * Click handler of the card form's security-code help. Each press builds and shows a new dialog
 * with a title, an explanatory text and a single OK button.
 */
package com.meltaria.voip.ui.buy;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meltaria.voip.R;

/**
 * Shows a dialog telling where the card's security code is found.
 */
final class SecurityInfoClickListener implements View.OnClickListener {
    final BuyVisaMastercard activity;

    SecurityInfoClickListener(BuyVisaMastercard activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Wrapping the activity in a ContextThemeWrapper gives the dialog the Sherlock dialog
        // style, whatever theme the activity itself uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Dialog));
        builder.setTitle(activity.getResources().getString(R.string.seccode));
        builder.setMessage(activity.getResources().getString(R.string.seccode_info));
        // A resource id of 0 sets no icon, so the title shows without one.
        builder.setIcon(0);
        builder.setCancelable(true);
        // The OK button only closes the dialog.
        builder.setNeutralButton(android.R.string.ok, null);
        builder.show();
    }
}
