package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

/**
 * Recomputes the tax and the total whenever a province or state is chosen. States match no
 * province name, so their tax is zero.
 */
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
        Double double2 = Double.valueOf(spinner.getSelectedItem().toString().split(" ")[0]);
        BuyVisaMastercard buyvisamastercard = owner;
        Double double1 = Double.valueOf(BuyVisaMastercard.calculateTax(province, double2.doubleValue()));
        BuyVisaMastercard buyvisamastercard1 = owner;
        String s1 = Double.toString(BuyVisaMastercard.roundTwoDecimals(double1.doubleValue()));
        BuyVisaMastercard buyvisamastercard2 = owner;
        String s3 = Double.toString(BuyVisaMastercard.roundTwoDecimals(double1.doubleValue() + double2.doubleValue()));
        textview.setText((new StringBuilder(String.valueOf(owner.getResources().getString(R.string.taxes)))).append(" $").append(s1).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(s3).append(" USD").toString());
        // The tag holds the rounded total, for example "22.6" for 20 in Ontario.
        spinner.setTag(s3);
        AppLog.logDebug(BuyVisaMastercard.TAG, (new StringBuilder("bsettag ")).append(s3.toString()).toString());
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
