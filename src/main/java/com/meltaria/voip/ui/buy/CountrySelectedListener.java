package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;

import com.meltaria.voip.R;

/**
 * Shows the province row for Canada and a states list for the United States, and hides the row for
 * any other country.
 */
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
        adapterview.getAdapter();
        String s = adapterview.getSelectedItem().toString();
        if(s.contains("Canada"))
        {
            // The province adapter is reset here, so its selection listener fires and recomputes
            // the tax and the tag.
            tablerow.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner)owner.findViewById(R.id.sprovince);
            ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(owner, R.array.provinces, android.R.layout.simple_spinner_item);
            arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayadapter);
        } else
        {
            // Outside Canada the tax is zero and the tag is set to the rounded amount. For
            // example, "20 USD" gives a tag of "20.0". An empty or unparsable amount throws,
            // because there is no catch here.
            android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
            Spinner spinner1 = (Spinner)owner.findViewById(R.id.samount);
            Double double1 = Double.valueOf(spinner1.getSelectedItem().toString().split(" ")[0]);
            BuyVisaMastercard buyvisamastercard = owner;
            String s1 = Double.toString(BuyVisaMastercard.roundTwoDecimals(double1.doubleValue()));
            textview.setText((new StringBuilder(String.valueOf(owner.getResources().getString(R.string.taxes)))).append(" $0.00 USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(s1).append(" USD").toString());
            spinner1.setTag(s1);
            if(s.contains("United States"))
            {
                tablerow.setVisibility(View.VISIBLE);
                Spinner spinner2 = (Spinner)owner.findViewById(R.id.sprovince);
                ArrayAdapter arrayadapter1 = ArrayAdapter.createFromResource(owner, R.array.states, android.R.layout.simple_spinner_item);
                arrayadapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(arrayadapter1);
            } else
            {
                tablerow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
