package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.meltaria.voip.R;

/**
 * Amount listener for the Amex screen. It writes the chosen amount, plus Canadian tax when it
 * applies, into the amount spinner's tag.
 */
final class AmexAmountSelectedListener
implements android.widget.AdapterView.OnItemSelectedListener
{

    final BuyAmex owner;

    AmexAmountSelectedListener(BuyAmex buyamex)
    {
        owner = buyamex;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        String s;
        try
        {
            Spinner spinner = (Spinner)owner.findViewById(R.id.samount);
            android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
            // Only the first space-separated token of the item is used, so "20 USD" gives "20".
            s = spinner.getSelectedItem().toString().split(" ")[0];
            textview.setText(new StringBuilder(String.valueOf(owner.getResources().getString(R.string.purchase))).append(" $").append(s).append(" USD").toString());
            spinner.setTag(s);
            // Only Canada adds tax. For example, 20 with Ontario selected shows taxes 2.6 and a
            // purchase of 22.6, and the tag becomes "22.6".
            if(((Spinner)owner.findViewById(R.id.scountry)).getSelectedItem().toString().contains("Canada"))
            {
                String s1 = ((Spinner)owner.findViewById(R.id.sprovince)).getSelectedItem().toString();
                Double double1 = Double.valueOf(s);
                BuyAmex buyamex = owner;
                Double double2 = Double.valueOf(BuyAmex.calculateTax(s1, double1.doubleValue()));
                BuyAmex buyamex1 = owner;
                String s2 = Double.toString(BuyAmex.roundTwoDecimals(double2.doubleValue()));
                BuyAmex buyamex2 = owner;
                String s3 = Double.toString(BuyAmex.roundTwoDecimals(double2.doubleValue() + double1.doubleValue()));
                textview.setText((new StringBuilder(String.valueOf(owner.getResources().getString(R.string.taxes)))).append(" $").append(s2).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(s3).append(" USD").toString());
                spinner.setTag(s3);
            }
        }
        catch(Exception exception) { }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
