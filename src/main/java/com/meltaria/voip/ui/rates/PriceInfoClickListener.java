/*
 * Shows a dialog with one per-minute price when its view is clicked. The price always appears in
 * USD as rateText × 0.01. When the "zecurrcode" preference saved by CurrencySelectListener is not
 * USD, a converted line using the saved "zecurrval" and "uscurrency" is put above it. An exception
 * during conversion keeps the USD-only message.
 */
package com.meltaria.voip.ui.rates;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meltaria.voip.R;

import java.text.DecimalFormat;

final class PriceInfoClickListener implements View.OnClickListener {
	final InfoRatesDID activity;
	private final String rateText;
    private final SharedPreferences prefs;
    private final String dialogTitle;

	PriceInfoClickListener(InfoRatesDID activity, String rateText, SharedPreferences prefs, String dialogTitle) {
		this.activity = activity;
		this.rateText = rateText;
        this.prefs = prefs;
        this.dialogTitle = dialogTitle;
	}

	@Override
	public final void onClick(View view) {
		final DecimalFormat df = new DecimalFormat("0.00");
		// For example, rateText "5" gives 0.05, shown as "$0.05 USD/min"; it is built first so it
		// survives a failed conversion.
		String message = "$" + df.format(Double.valueOf(rateText)  * 0.01) + " USD/min";

		/** Currency */
		try{
			final String currcode =	prefs.getString("zecurrcode", "USD");
			if(!currcode.equalsIgnoreCase("USD")){
				final DecimalFormat dfInt = new DecimalFormat("0.00#");
				final float uscurrency = prefs.getFloat("uscurrency", 0);
				final float zecurrval = prefs.getFloat("zecurrval", 0);
				// Same ratio as the rates dialog, but scaled by 0.01 rather than 0.001.
				final double rate = Double.valueOf(rateText) * 0.01 * zecurrval / uscurrency;
				if(rate > 10){
					message = df.format(rate) + " " + currcode + "/min";
				}else{
					message = dfInt.format(rate) + " " + currcode + "/min";
				}
				// The USD figure stays as a second line under a dotted separator.
				message += "\n..........\n$" + df.format(Double.valueOf(rateText)  * 0.01) + " USD/min";
			}
		} catch(Exception e){}                                   

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Dialog));
		builder.setMessage(message);
		builder.setTitle(dialogTitle);
		builder.setCancelable(true);
		builder.setNeutralButton(android.R.string.ok, new DismissClickListener(this));
		builder.show();
	}
}
