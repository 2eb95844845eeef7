/*
 * Refreshes the amount summary on BuyPaypalAccount whenever an offer is picked: it shows the bare
 * offer, then, if Canada is selected, recomputes tax with BuyPaypalAccount.computeTax and shows
 * tax and total instead. The shown figure is also stored as the amount spinner's tag.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class PaypalAmountSelectedListener implements AdapterView.OnItemSelectedListener {

    final BuyPaypalAccount account;

    PaypalAmountSelectedListener(BuyPaypalAccount account) {
        this.account = account;
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int pos, long id) {
        try {
            Spinner spInt = (Spinner) this.account.findViewById(R.id.samount);
            TextView taxes = (TextView) this.account.findViewById(R.id.taxdetails);
            // Reads the spinner's current item rather than pos, and takes its first
            // space-separated token as the offer.
            String item = spInt.getSelectedItem().toString();
            String amount = item.split(" ")[0];

            // first show offer
            taxes.setText(this.account.getResources().getString(R.string.purchase) + " $" + amount + " USD");
            spInt.setTag(amount);
            // update with taxes
            if (((Spinner) this.account.findViewById(R.id.scountry)).getSelectedItem().toString().contains("Canada")) {
                Spinner spprov = (Spinner) this.account.findViewById(R.id.sprovince);
                String prov = spprov.getSelectedItem().toString();
                double tax = BuyPaypalAccount.computeTax(prov, Double.valueOf(amount)).doubleValue();
                String taxStr = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                // Total is tax plus offer rounded once and printed by Double.toString, so an offer
                // of 10 with tax 1.3 shows 11.3, not 11.30.
                String total = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax + Double.valueOf(amount).doubleValue()));
                taxes.setText(this.account.getResources().getString(R.string.taxes) + " $" + taxStr + " USD" + ", "
                    + this.account.getResources().getString(R.string.purchase) + " $" + total + " USD");
                spInt.setTag(total);
            }
        }
        catch (Exception expt) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapter) {
    }
}
