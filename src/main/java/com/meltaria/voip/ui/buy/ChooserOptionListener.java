/*
 * Click handler for one option of BuyChooser: opens the matching purchase screen and closes the
 * chooser.
 */
package com.meltaria.voip.ui.buy;

import android.content.Intent;
import android.view.View;

final class ChooserOptionListener implements View.OnClickListener {

    private final int choice;
    final BuyChooser chooser;

    ChooserOptionListener(BuyChooser chooser, int which) {
        this.chooser = chooser;
        this.choice = which;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.chooser, BuyPaypalAccount.class);

        // Choices other than visaMcOption and amexOption, including unknown values, keep the
        // BuyPaypalAccount intent created above.
        if (this.choice == BuyChooser.visaMcOption) {
            intent = new Intent(this.chooser, BuyVisaMastercard.class);
        }
        else if (this.choice == BuyChooser.amexOption) {
            intent = new Intent(this.chooser, BuyAmex.class);
        }
        // CLEAR_TOP reuses an existing instance of the target activity in the task and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.chooser.startActivity(intent);
        this.chooser.finish();
    }
}
