/*
 * Keeps an American Express purchase form's price label in step with the chosen amount. On each
 * amount selection it takes the first space-separated token of the item, shows it as the purchase
 * price and stores it as the amount spinner's tag. When the country spinner contains Canada, it
 * instead asks BuyAmex for the province tax, shows the tax and the rounded total, and stores the
 * total as the tag.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.meltaria.voip.R;

final class AmexAmountSelectedListener
implements android.widget.AdapterView.OnItemSelectedListener
{

    /**
     * Activity whose spinners and tax label this listener reads and writes.
     */
    final BuyAmex owner;

    AmexAmountSelectedListener(BuyAmex buyamex)
    {
        owner = buyamex;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        String amountText;
        // Any exception, such as a non-numeric amount token, is swallowed. A failure inside the
        // Canada branch therefore leaves the untaxed label and tag from the lines above in place.
        try
        {
            Spinner spinner = (Spinner)owner.findViewById(R.id.samount);
            android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
            amountText = spinner.getSelectedItem().toString().split(" ")[0];
            textview.setText(new StringBuilder(owner.getResources().getString(R.string.purchase)).append(" $").append(amountText).append(" USD").toString());
            // The untaxed amount goes into the tag first; the Canada branch below overwrites both
            // the label and the tag with the taxed total.
            spinner.setTag(amountText);
            if(((Spinner)owner.findViewById(R.id.scountry)).getSelectedItem().toString().contains("Canada"))
            {
                String province = ((Spinner)owner.findViewById(R.id.sprovince)).getSelectedItem().toString();
                Double amount = Double.valueOf(amountText);
                Double tax = Double.valueOf(BuyAmex.calculateTax(province, amount.doubleValue()));
                String taxText = Double.toString(BuyAmex.roundTwoDecimals(tax.doubleValue()));
                String total = Double.toString(BuyAmex.roundTwoDecimals(tax.doubleValue() + amount.doubleValue()));
                textview.setText((new StringBuilder(owner.getResources().getString(R.string.taxes))).append(" $").append(taxText).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(total).append(" USD").toString());
                spinner.setTag(total);
            }
        }
        catch(Exception exception) { }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
