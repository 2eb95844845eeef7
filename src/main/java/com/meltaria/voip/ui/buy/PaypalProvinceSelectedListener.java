/*
 * Recomputes tax whenever a province is picked on BuyPaypalAccount, using the offer currently
 * shown in the amount spinner, and updates the summary text and the amount spinner's tag with the
 * rounded total.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class PaypalProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

    final BuyPaypalAccount account;

    PaypalProvinceSelectedListener(BuyPaypalAccount account) {
        this.account = account;
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int pos, long id) {
        TextView taxes = (TextView) this.account.findViewById(R.id.taxdetails);
        // The province name is taken from the spinner that raised the event rather than looked up
        // by id.
        String province = adapter.getSelectedItem().toString();
        Spinner spInt = (Spinner) this.account.findViewById(R.id.samount);
        String item = spInt.getSelectedItem().toString();
        String amount = item.split(" ")[0];
        Double offer = Double.valueOf(amount);
        Double tax = BuyPaypalAccount.computeTax(province, offer);
        String taxStr = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax.doubleValue()));
        // Total is offer plus tax rounded once, e.g. 20 with tax 2.6 gives 22.6.
        String total = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax.doubleValue() + offer.doubleValue()));

        taxes.setText(this.account.getResources().getString(R.string.taxes) + " $" + taxStr + " USD" + ", "
            + this.account.getResources().getString(R.string.purchase) + " $" + total + " USD");
        spInt.setTag(total);
    }

    @Override
    public final void onNothingSelected(AdapterView adapter) {
    }
}
