/*
 * Reacts to the country spinner. A country containing Canada shows the province label and spinner
 * and reloads the province list. Any other country hides them, shows the untaxed purchase amount,
 * and stores the rounded amount as the amount spinner's tag. That tag is the same one the tax
 * listeners later overwrite with a taxed total.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;

final class ProvinceSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BuyAmex activity;
	private final Spinner provinceSpinner;

	ProvinceSpinnerListener(BuyAmex activity, Spinner provinceSpinner) {
        this.activity = activity;
		this.provinceSpinner = provinceSpinner;
	}

	public void onItemSelected(AdapterView<?> parent, View view,
			int POSITION, long id) {
		TextView provinceTextView = (TextView)
				                    activity.findViewById(R.id.txt_province);
		
		if (parent.getSelectedItem().toString().contains("Canada")) {
			provinceTextView.setVisibility(View.VISIBLE);
			provinceSpinner.setVisibility(View.VISIBLE);
			
			// Setting a new adapter resets the province spinner to the first entry of
			// R.array.provinces, so an earlier province choice is lost.
			Spinner stateSpinner = (Spinner) activity.findViewById(R.id.sprovince);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
					                             (activity, R.array.provinces,
					                              android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(adapter);
		} else {
			provinceTextView.setVisibility(View.GONE);
			provinceSpinner.setVisibility(View.GONE);
			TextView tv = (TextView) activity.findViewById(R.id.taxdetails);
			
			Spinner amountSpin = (Spinner) activity.findViewById(R.id.samount);
			// The amount is read up to its first space, so "20 USD" gives 20.0. That value goes
			// through roundTwoDecimals, is shown as the purchase text, and is stored as the tag.
			Double  amount = Double.valueOf(amountSpin.getSelectedItem().toString()
					                        .split(" ")[0]);
			String  amountStr = Double.toString(BuyAmex.roundTwoDecimals(amount));	    				     		    	
			tv.setText(activity.getResources().getString(R.string.purchase) + " $"
					   + amountStr + " USD");
			amountSpin.setTag(amountStr);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}
}
