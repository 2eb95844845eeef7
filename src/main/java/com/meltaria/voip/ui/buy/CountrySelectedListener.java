/*
 * Adjusts the Visa/Mastercard form when the country changes. Canada shows the province row and
 * reloads it with the provinces list. Every other country resets the tax line to zero tax, with
 * the rounded amount as the total, and stores that total as the amount spinner's tag. The United
 * States also shows the row, filled with the states list, while any other country hides it.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;

import com.meltaria.voip.R;

final class CountrySelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final BuyVisaMastercard owner;

    CountrySelectedListener(BuyVisaMastercard buyvisamastercard)
    {
        owner = buyvisamastercard;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        TableRow tablerow = (TableRow)owner.findViewById(R.id.provincerow);
        String country = adapterview.getSelectedItem().toString();
        // The Canada branch leaves the tax label and the amount spinner's tag as they were.
        if(country.contains("Canada"))
        {
            tablerow.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner)owner.findViewById(R.id.sprovince);
            // A fresh adapter replaces whatever list the row held before, such as states from an
            // earlier United States selection.
            ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(owner, R.array.provinces, android.R.layout.simple_spinner_item);
            arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayadapter);
        } else
        {
            android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
            Spinner spinner1 = (Spinner)owner.findViewById(R.id.samount);
            // Only the first space-separated token of the amount item is parsed, so "25.0" gives
            // 25.0 and a total string of "25.0".
            Double amount = Double.valueOf(spinner1.getSelectedItem().toString().split(" ")[0]);
            String total = Double.toString(BuyVisaMastercard.roundTwoDecimals(amount.doubleValue()));
            textview.setText((new StringBuilder(owner.getResources().getString(R.string.taxes))).append(" $0.00 USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(total).append(" USD").toString());
            spinner1.setTag(total);
            if(country.contains("United States"))
            {
                tablerow.setVisibility(View.VISIBLE);
                Spinner spinner2 = (Spinner)owner.findViewById(R.id.sprovince);
                ArrayAdapter arrayadapter1 = ArrayAdapter.createFromResource(owner, R.array.states, android.R.layout.simple_spinner_item);
                arrayadapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(arrayadapter1);
            } else
            {
                // Any country other than Canada or the United States hides the province row.
                tablerow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
