/*
 * Rebuilds one country's rate text when the user picks a new currency in the spinner, then saves
 * that choice to shared preferences. It does this only when the picked name differs from the
 * stored "zecurrency". The code and rate come from RatesDialogDID.currencyTable at the spinner
 * position, which lines up because the spinner list was built from that table in the same order.
 * Each rate row is converted and the TextView text is replaced. The name, code, rate and
 * activity.usdRate are then committed for other screens to read.
 */
package com.meltaria.voip.ui.rates;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meltaria.voip.R;

import java.text.DecimalFormat;

final class CurrencySelectListener implements AdapterView.OnItemSelectedListener {
	final RatesDialogDID activity;
    private final SharedPreferences prefs;
    /**
     * Rows in column order subCountry, outRate, inRate, smsRate, as queried by RatesDialogDID;
     * indexes 0 to 3 below depend on that order.
     */
    private final String[][] rateRows;
    /**
     * Stored fallback incoming rate, used for any row whose inRate is "0".
     */
    private final String altRateIn;
    private final TextView rateView;

	CurrencySelectListener(RatesDialogDID activity, SharedPreferences prefs, String[][] rateRows, String altRateIn, TextView rateView) {
		this.activity = activity;
        this.prefs = prefs;
        this.rateRows = rateRows;
        this.altRateIn = altRateIn;
        this.rateView = rateView;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
		try{
			final String zecurrencyNew = parent.getItemAtPosition(pos).toString();
			// A selection equal to the saved one, such as the position restored by RatesDialogDID,
			// leaves the text untouched.
			if(!prefs.getString("zecurrency", "US Dollar").equalsIgnoreCase(zecurrencyNew)){
				final String singleCurrCode = RatesDialogDID.currencyTable[pos][0];
				final float singleCurrCodeVal = Float.valueOf(RatesDialogDID.currencyTable[pos][1]);
				final String curcode = singleCurrCode.toLowerCase().substring(0, 2);
				final String flag ="flag_" + curcode + "48";
				activity.getResources().getIdentifier(flag, "drawable", activity.getPackageName());
				final DecimalFormat df = new DecimalFormat("0.00");
				final DecimalFormat dfInt = new DecimalFormat("0.00#");
				String rateString = "";

				for(String[] line: rateRows){

					String callType = line[0];
					if(callType.equalsIgnoreCase("landline")){
						callType = activity.getResources().getString(R.string.fixed);
					}else if(callType.equalsIgnoreCase("mobile")){
						callType = activity.getResources().getString(R.string.gsm);
					}else if(callType.equalsIgnoreCase("other")){
						callType = activity.getResources().getString(R.string.t_other);
					}

					// The SMS block and the incoming line are written only while the text is still
					// empty, that is, from the first row; later rows add only their outgoing line.
					if(rateString.equals("")){
						// A null smsRate or the value 99999 leaves the SMS block out.
						if(line[3] != null && !line[3].equals("99999")){
							rateString += activity.getResources().getString(R.string.sms) + "\n";
							rateString += activity.getResources().getString(R.string.type_outgoing) + ": \t" + df.format(Double.valueOf(line[3]) * 0.001 * singleCurrCodeVal / activity.usdRate) + " " + singleCurrCode + "\n";
							rateString += activity.getResources().getString(R.string.type_incoming) + ": \t" + activity.getResources().getString(R.string.free) + "\n\n";
							rateString += activity.getResources().getString(R.string.call) + "\n";
						}
						if(line[2] != null){
							if(line[2].equals("0")){
								rateString += activity.getResources().getString(R.string.type_incoming) + ": \t" + df.format(Double.valueOf(altRateIn) * 0.001 * singleCurrCodeVal / activity.usdRate) + " " + singleCurrCode + "/min\n";
							}else{
								rateString += activity.getResources().getString(R.string.type_incoming) + ": \t" + df.format(Double.valueOf(line[2]) * 0.001 * singleCurrCodeVal / activity.usdRate) + " " + singleCurrCode + "/min\n";
							}
						}
					}

					// Converts as value × 0.001 × target rate ÷ USD rate; e.g. outRate "50",
					// target 0.9 and usdRate 1.1 give 0.05 × 0.9 ÷ 1.1 ≈ 0.0409, shown as 0.041.
					final double rate = Double.valueOf(line[1]) * 0.001 * singleCurrCodeVal / activity.usdRate;
					if(rate > 10){
						rateString += callType + ": \t" + df.format(rate) + " " + singleCurrCode + "/min\n";
					}else{
						rateString += callType + ": \t" + dfInt.format(rate) + " " + singleCurrCode + "/min\n";
					}					
				}
				rateView.setText(rateString);

				// Preferences are written only after the text is set, so an exception before that
				// point leaves both the view and the saved currency unchanged.
				final SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putString("zecurrency", zecurrencyNew);
				prefEditor.putString("zecurrcode", singleCurrCode);
				prefEditor.putFloat("zecurrval", singleCurrCodeVal);
				prefEditor.putFloat("uscurrency", activity.usdRate);
				prefEditor.commit();
			}				

		} catch(Exception e){
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {}
}
