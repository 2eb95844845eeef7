/*
 * Reacts to the country spinner on BuyPaypalAccount. Choosing Canada shows the province header and
 * spinner and gives the province spinner a fresh adapter from R.array.provinces; any other country
 * hides them and resets the summary to the untaxed offer, rounded, which is also stored as the
 * amount spinner's tag.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class PaypalCountrySelectedListener implements AdapterView.OnItemSelectedListener {

    private final Spinner provinceSpinner;
    final BuyPaypalAccount account;

    PaypalCountrySelectedListener(BuyPaypalAccount account, Spinner sp) {
        this.account = account;
        this.provinceSpinner = sp;
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int pos, long id) {
        TextView header = (TextView) this.account.findViewById(R.id.txt_province);

        if (adapter.getSelectedItem().toString().contains("Canada")) {
            header.setVisibility(View.VISIBLE);
            this.provinceSpinner.setVisibility(View.VISIBLE);

            Spinner spinProvinces = (Spinner) this.account.findViewById(R.id.sprovince);
            // A new adapter is built on every Canada selection, so the province list starts again
            // from its first entry.
            ArrayAdapter adapterProvince = ArrayAdapter.createFromResource(
                this.account,
                R.array.provinces, android.R.layout.simple_spinner_item
            );

            adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinProvinces.setAdapter(adapterProvince);
        }
        else {
            // GONE rather than INVISIBLE, so the hidden rows take no layout space.
            header.setVisibility(View.GONE);
            this.provinceSpinner.setVisibility(View.GONE);

            TextView tax = (TextView) this.account.findViewById(R.id.taxdetails);
            Spinner spInt = (Spinner) this.account.findViewById(R.id.samount);
            String item = spInt.getSelectedItem().toString();
            String amount = item.split(" ")[0];
            double offer = Double.valueOf(amount).doubleValue();
            // Rounding through a double normalises the token, e.g. "10" becomes "10.0".
            amount = Double.toString(BuyPaypalAccount.roundTwoDecimals(offer));
            // nothing to charge for taxes
            tax.setText(this.account.getResources().getString(R.string.purchase) + " $" + amount + " USD");
            spInt.setTag(amount);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapter) {
    }
}
