/*
 * On a long press, recomputes the Canadian tax for the selected province and offer and rewrites
 * the BuyPaypalAccount summary and the amount spinner's tag, as a province selection does.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class PaypalProvinceLongClickListener implements View.OnLongClickListener {

    final BuyPaypalAccount account;

    PaypalProvinceLongClickListener(BuyPaypalAccount account) {
        this.account = account;
    }

    @Override
    public final boolean onLongClick(View view) {
        Spinner spProv = (Spinner) this.account.findViewById(R.id.sprovince);
        TextView taxes = (TextView) this.account.findViewById(R.id.taxdetails);
        String prov = spProv.getSelectedItem().toString();
        Spinner spInt = (Spinner) this.account.findViewById(R.id.samount);
        String item = spInt.getSelectedItem().toString();
        String amount = item.split(" ")[0];
        Double offer = Double.valueOf(amount);
        Double tax = BuyPaypalAccount.computeTax(prov, offer);
        String taxStr = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax.doubleValue()));
        // For an offer of 10 and a tax of 1.3 this gives taxStr 1.3 and total 11.3.
        String total = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax.doubleValue() + offer.doubleValue()));

        taxes.setText(this.account.getResources().getString(R.string.taxes) + " $" + taxStr + " USD" + ", "
            + this.account.getResources().getString(R.string.purchase) + " $" + total + " USD");
        spInt.setTag(total);

        // Returning true consumes the long press, so no click is delivered for it.
        return true;
    }
}
