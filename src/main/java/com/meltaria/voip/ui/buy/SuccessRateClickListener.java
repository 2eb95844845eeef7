/*
 * Click handler on the purchase success screen that opens the app's store listing through a
 * market: URI intent.
 */
package com.meltaria.voip.ui.buy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * From the success screen, opens this app's page in the market app so the user can rate it.
 */
final class SuccessRateClickListener implements View.OnClickListener {

    final BuySuccess successScreen;

    SuccessRateClickListener(BuySuccess successScreen) {
        this.successScreen = successScreen;
    }

    @Override
    public final void onClick(View view) {
        try {
            // getPackageName is read at run time, so the link follows the package id the app is
            // installed under.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this.successScreen.getPackageName()));
            this.successScreen.startActivity(intent);
        }
        catch (Exception expt) {
            // no market app: nothing to open
        }
    }
}
