/*
 * Closes the BuyChooser screen when its close control is clicked; any exception from finish is
 * ignored.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;

final class ChooserCloseListener implements View.OnClickListener {

    final BuyChooser chooser;

    ChooserCloseListener(BuyChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.chooser.finish();
        }
        catch (Exception expt) {
        }
    }
}
