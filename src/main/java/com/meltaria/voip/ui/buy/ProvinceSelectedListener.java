/*
 * Recomputes the tax line whenever a province is chosen. It takes the province from the spinner
 * that fired and the amount from the amount spinner's first space-separated token. The tax and
 * rounded total go into the tax label, and the total becomes the amount spinner's tag, as in the
 * long-press handler.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

final class ProvinceSelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final BuyVisaMastercard owner;

    ProvinceSelectedListener(BuyVisaMastercard buyvisamastercard)
    {
        owner = buyvisamastercard;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
        String province = adapterview.getSelectedItem().toString();
        Spinner spinner = (Spinner)owner.findViewById(R.id.samount);
        Double amount = Double.valueOf(spinner.getSelectedItem().toString().split(" ")[0]);
        // calculateTax already returns a rounded value, so rounding the tax again leaves it
        // unchanged; Alberta with 10.0 gives tax 0.5 and total "10.5".
        Double tax = Double.valueOf(BuyVisaMastercard.calculateTax(province, amount.doubleValue()));
        String taxText = Double.toString(BuyVisaMastercard.roundTwoDecimals(tax.doubleValue()));
        String total = Double.toString(BuyVisaMastercard.roundTwoDecimals(tax.doubleValue() + amount.doubleValue()));
        textview.setText((new StringBuilder(owner.getResources().getString(R.string.taxes))).append(" $").append(taxText).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(total).append(" USD").toString());
        spinner.setTag(total);
        AppLog.logDebug(BuyVisaMastercard.TAG, (new StringBuilder("bsettag ")).append(total).toString());
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
