/*
 * Updates the tax line whenever a province is chosen. The province comes from the spinner that
 * fired, and the amount comes from the amount spinner's selected item, read up to its first space.
 * calculateTax and roundTwoDecimals give the taxes and the total, which are shown in the tax
 * details text.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class TaxSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BuyAmex activity;
    
	TaxSpinnerListener(BuyAmex activity) {
        this.activity = activity;
	}
	
    public void onItemSelected(AdapterView<?> parent, View view,
                    int POSITION, long id) {

            TextView tv = (TextView) activity.findViewById(R.id.taxdetails);       
		    String  province   = parent.getSelectedItem().toString();
		    Spinner amountSpin = (Spinner) activity.findViewById(R.id.samount);
		    Double  amount = Double.valueOf(amountSpin.getSelectedItem()
		    		                                  .toString().split(" ")[0]);
		    Double  taxes      = BuyAmex.calculateTax(province, amount);
		    String  taxesStr   = Double.toString(BuyAmex.roundTwoDecimals(taxes));
		    String  totalStr   = Double.toString(BuyAmex.roundTwoDecimals(amount + taxes));
            
       		tv.setText(activity.getResources().getString(R.string.taxes) + " $"
       			       + taxesStr + " USD, " + activity.getResources()
       			       .getString(R.string.purchase) 
       			       + " $" + totalStr + " USD");
       		
       		// The total string becomes the amount spinner's tag, replacing any earlier tag such as
       		// the untaxed amount that ProvinceSpinnerListener stores.
       		amountSpin.setTag(totalStr);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
