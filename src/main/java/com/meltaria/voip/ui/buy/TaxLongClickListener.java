/*
 * Recomputes the tax line on a long press, using the current province and the amount from the
 * amount spinner. calculateTax gives the taxes, and the amount plus the taxes gives the total,
 * both passed through roundTwoDecimals. The result is shown in the tax details text, and the total
 * is stored as the amount spinner's tag.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class TaxLongClickListener implements View.OnLongClickListener {
	final BuyAmex activity;
	
	TaxLongClickListener(BuyAmex activity) {
        this.activity = activity;
	}
	
	 @Override
	 public boolean onLongClick(View v) {
		 Spinner provinceSpinner = (Spinner)
				                   activity.findViewById(R.id.sprovince);
		 TextView tv = (TextView) activity.
				       findViewById(R.id.taxdetails);
		
		 String  province   = provinceSpinner.getSelectedItem().toString();
		 Spinner amountSpin = (Spinner) activity.findViewById(R.id.samount);
		 Double  amount     = Double.valueOf(amountSpin
				              .getSelectedItem().toString().split(" ")[0]);
	     Double  taxes      = BuyAmex.calculateTax(province, amount);
	     String  taxesStr   = Double.toString(BuyAmex.roundTwoDecimals(taxes));
	     String  totalStr   = Double.toString(BuyAmex.roundTwoDecimals
	    		                              (amount + taxes));
	     
	     tv.setText(activity.getResources().getString(R.string.taxes) + " $"
	    		    + taxesStr + " USD, " + activity.getResources().
	    		    getString(R.string.purchase)
	    		    + " $" + totalStr + " USD");
	     amountSpin.setTag(totalStr);
	     
	     // Returning true consumes the long press, so no ordinary click follows it.
	     return true;
	  }
}
