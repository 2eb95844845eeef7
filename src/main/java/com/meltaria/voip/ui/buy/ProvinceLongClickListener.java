/*
 * On a long press of the province spinner, recomputes the tax for the selected province and the
 * amount spinner's first token. It writes the tax and total to the tax label, stores the total as
 * the amount spinner's tag and logs it.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

final class ProvinceLongClickListener
    implements android.view.View.OnLongClickListener
{

    final BuyVisaMastercard owner;

    ProvinceLongClickListener(BuyVisaMastercard buyvisamastercard)
    {
        owner = buyvisamastercard;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        Spinner spinner = (Spinner)owner.findViewById(R.id.sprovince);
        android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
        String province = spinner.getSelectedItem().toString();
        Spinner spinner1 = (Spinner)owner.findViewById(R.id.samount);
        Double amount = Double.valueOf(spinner1.getSelectedItem().toString().split(" ")[0]);
        Double tax = Double.valueOf(BuyVisaMastercard.calculateTax(province, amount.doubleValue()));
        String taxText = Double.toString(BuyVisaMastercard.roundTwoDecimals(tax.doubleValue()));
        // The sum is rounded again so floating-point noise from the addition never reaches the
        // label; for example, Ontario with 25.0 gives tax 3.25 and total "28.25".
        String total = Double.toString(BuyVisaMastercard.roundTwoDecimals(tax.doubleValue() + amount.doubleValue()));
        textview.setText((new StringBuilder(owner.getResources().getString(R.string.taxes))).append(" $").append(taxText).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(total).append(" USD").toString());
        spinner1.setTag(total);
        AppLog.logDebug(BuyVisaMastercard.TAG, (new StringBuilder("settag ")).append(total).toString());
        // Returning true consumes the long press.
        return true;
    }
}
