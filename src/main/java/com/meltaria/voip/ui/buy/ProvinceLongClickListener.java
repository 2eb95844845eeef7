package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

/**
 * Long-press on the province spinner recomputes the tax and the total, and stores the total in the
 * amount tag.
 */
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
        // The amount comes from the first space-separated token of the selected item.
        Double double2 = Double.valueOf(spinner1.getSelectedItem().toString().split(" ")[0]);
        BuyVisaMastercard buyvisamastercard = owner;
        Double double1 = Double.valueOf(BuyVisaMastercard.calculateTax(province, double2.doubleValue()));
        BuyVisaMastercard buyvisamastercard1 = owner;
        String s1 = Double.toString(BuyVisaMastercard.roundTwoDecimals(double1.doubleValue()));
        BuyVisaMastercard buyvisamastercard2 = owner;
        String s3 = Double.toString(BuyVisaMastercard.roundTwoDecimals(double1.doubleValue() + double2.doubleValue()));
        textview.setText((new StringBuilder(String.valueOf(owner.getResources().getString(R.string.taxes)))).append(" $").append(s1).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(s3).append(" USD").toString());
        spinner1.setTag(s3);
        AppLog.logDebug(BuyVisaMastercard.TAG, (new StringBuilder("settag ")).append(s3.toString()).toString());
        // Returning true consumes the long press.
        return true;
    }
}
