/*
 * From the BuyFailure screen, opens BuyPaypalAccount for another attempt and finishes the failure
 * screen, so back does not return to it.
 */
package com.meltaria.voip.ui.buy;

import android.content.Intent;
import android.view.View;

final class FailurePaypalListener implements View.OnClickListener {

    final BuyFailure failureScreen;

    FailurePaypalListener(BuyFailure failureScreen) {
        this.failureScreen = failureScreen;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.failureScreen, BuyPaypalAccount.class);

        this.failureScreen.startActivity(intent);
        this.failureScreen.finish();
    }
}
