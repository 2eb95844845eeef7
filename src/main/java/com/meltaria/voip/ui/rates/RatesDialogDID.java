/*
 * Activity that lists one country's call and SMS rates with a currency picker. onCreate reads the
 * country name and flag from its intent, loads the country's rate rows and the active currencies,
 * and fills the spinner with currency names. It then writes the rate text in the saved currency or
 * in USD. Later picks are handled by CurrencySelectListener, which reads the static currencyTable
 * and usdRate filled here. When no rate rows come back, nothing below the header is set.
 */
package com.meltaria.voip.ui.rates;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RatesDialogDID extends Activity {

	private DatabaseSync cursorHelper;
	/**
	 * Rows of code, euroRate and name in the order the provider returns them; static so
	 * CurrencySelectListener can index it by spinner position, and replaced on each onCreate that
	 * finds rates.
	 */
	static String[][] currencyTable = null;
	/**
	 * Rate column of the USD row, the divisor in every conversion; stays 1 when no USD row is
	 * present.
	 */
	float usdRate = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rates_dialog);

		// Stretches the window to the full parent width.
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params);

		// Assumes extras are present, as RateClickListener supplies them; without them getExtras()
		// returns null and this call throws before any content is loaded.
		final String cname = getIntent().getExtras().getString("ratectryname");
		final int cflag = getIntent().getExtras().getInt("rateflag");
		((TextView) findViewById(R.id.cname)).setText(cname);
		((ImageView) findViewById(R.id.ctryflag)).setImageResource(cflag);

		try{
			cursorHelper =  new DatabaseSync(RatesDialogDID.this);
			Uri Ratescomb = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/ratescomb");
			// Column order fixes the row indexes used below: 0 call type, 1 outgoing, 2 incoming,
			// 3 SMS.
			String[] perCountry2Columns = { "subCountry", "outRate", "inRate", "smsRate"};
			Cursor dbCursor2 = getContentResolver().query( Ratescomb, perCountry2Columns, "CountryName=?", new String[]{cname}, "subCountry");
			String[][] singleRate = DatabaseSync.cursorToArray(dbCursor2, perCountry2Columns);

			if(singleRate != null){
				Uri currencies = Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/currencies");
				String[] perCurrencyColumns = { "code", "euroRate", "name"};
				// Only rows with active = 1, sorted by apiCode; this order becomes the spinner
				// order.
				dbCursor2 = getContentResolver().query( currencies, perCurrencyColumns, "active=?", new String[]{"1"}, "apiCode");
				currencyTable = DatabaseSync.cursorToArray(dbCursor2, perCurrencyColumns);
				
				Spinner spinner1 = (Spinner) findViewById(R.id.scurrency);
				final TextView textViewRates = (TextView) findViewById(R.id.texrates);
				
				if(currencyTable != null){
					List<String> currencyList = new ArrayList<String>();
					for(String[] currency: currencyTable){
						currencyList.add(currency[2]);
						if(currency[0].equalsIgnoreCase("USD")){
							usdRate = Float.valueOf(currency[1]);
						}
					}
					// With no currencies the spinner is hidden and no rate text is written.
					if(currencyList.size() > 0){
						spinner1.setVisibility(View.VISIBLE);
						final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currencyList);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner1.setAdapter(dataAdapter);

						final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

						final String zecurrency = sharedPrefs.getString("zecurrency", "US Dollar");
						try{
							String currencyStr = "";
							final String altRatein = sharedPrefs.getString("altratein", "0");
							// Looks the saved name up in the adapter; a name no longer listed
							// gives -1 and falls back to the first entry.
							int currencyPos = dataAdapter.getPosition(zecurrency);
							if(currencyPos < 0){
								currencyPos = 0;
							}

							final DecimalFormat df = new DecimalFormat("0.00");
							final String currcode = sharedPrefs.getString("zecurrcode", "USD");

							// Non-USD conversions use the rates saved at the last pick, not the
							// freshly loaded table, so they can differ from what
							// CurrencySelectListener would compute now.
							if(!currcode.equalsIgnoreCase("USD")){
								final DecimalFormat dfInt = new DecimalFormat("0.00#");
								final float uscurrency = sharedPrefs.getFloat("uscurrency", 0);
								final float zecurrval = sharedPrefs.getFloat("zecurrval", 0);

								// The selection is set before the listener is attached; if the
								// listener later sees this position, it compares names with the
								// saved one and rebuilds nothing when they match.
								spinner1.setSelection(currencyPos);

								for(String[] line: singleRate){

									String callType = line[0];
									if(callType.equalsIgnoreCase("landline")){
										callType = getResources().getString(R.string.fixed);
									}else if(callType.equalsIgnoreCase("mobile")){
										callType = getResources().getString(R.string.gsm);
									}else if(callType.equalsIgnoreCase("other")){
										callType = getResources().getString(R.string.t_other);
									}

									// Only the first row writes the SMS block and the incoming
									// line; every row then adds its outgoing line.
									if(currencyStr.equals("")){
										if(line[3] != null && !line[3].equals("99999")){
											currencyStr += getResources().getString(R.string.sms) + "\n";
											currencyStr += getResources().getString(R.string.type_outgoing) + ": \t" + df.format(Double.valueOf(line[3]) * 0.001 * zecurrval / uscurrency) + " " + currcode + "\n";
											currencyStr += getResources().getString(R.string.type_incoming) + ": \t" + getResources().getString(R.string.free) + "\n\n";
											currencyStr += getResources().getString(R.string.call) + "\n";
										}
										if(line[2] != null){
											// An inRate of "0" is replaced by the "altratein"
											// preference, itself "0" by default.
											if(line[2].equals("0")){
												currencyStr += getResources().getString(R.string.type_incoming) + ": \t" + df.format(Double.valueOf(altRatein) * 0.001 * zecurrval / uscurrency) + " " + currcode + "/min\n";
											}else{
												currencyStr += getResources().getString(R.string.type_incoming) + ": \t" + df.format(Double.valueOf(line[2]) * 0.001 * zecurrval / uscurrency) + " " + currcode + "/min\n";
											}
										}
									}

									// E.g. outRate "120", zecurrval 2.0 and uscurrency 1.0 give
									// 0.12 × 2 = 0.24, shown as 0.24 through the three-place
									// pattern.
									final double rate = Double.valueOf(line[1]) * 0.001 * zecurrval / uscurrency;
									if(rate > 10){
										currencyStr += callType + ": \t" + df.format(rate) + " " + currcode + "/min\n";
									}else{
										currencyStr += callType + ": \t" + dfInt.format(rate) + " " + currcode + "/min\n";
									}					
								}
							}else{
								spinner1.setSelection(currencyPos);
								for(String[] line: singleRate){

									String callType = line[0];
									if(callType.equalsIgnoreCase("landline")){
										callType = getResources().getString(R.string.fixed);
									}else if(callType.equalsIgnoreCase("mobile")){
										callType = getResources().getString(R.string.gsm);
									}else if(callType.equalsIgnoreCase("other")){
										callType = getResources().getString(R.string.t_other);
									}

									if(currencyStr.equals("")){
										if(line[3] != null && !line[3].equals("99999")){
											currencyStr += getResources().getString(R.string.sms) + "\n";
											currencyStr += getResources().getString(R.string.type_outgoing) + ": \t$" + df.format(Double.valueOf(line[3]) * 0.001) + " " + currcode + "\n";
											currencyStr += getResources().getString(R.string.type_incoming) + ": \t" + getResources().getString(R.string.free) + "\n\n";
											currencyStr += getResources().getString(R.string.call) + "\n";
										}
										if(line[2] != null){
											if(line[2].equals("0")){
												currencyStr += getResources().getString(R.string.type_incoming) + ": \t$" + df.format(Double.valueOf(altRatein) * 0.001) + " " + currcode + "/min\n";
											}else{
												currencyStr += getResources().getString(R.string.type_incoming) + ": \t$" + df.format(Double.valueOf(line[2]) * 0.001) + " " + currcode + "/min\n";
											}
										}
									}

									// In USD the stored value is only scaled by 0.001 and always
									// shown with two decimals and a dollar sign; e.g. "40" gives
									// $0.04.
									final double rate = Double.valueOf(line[1]) * 0.001;
									currencyStr += callType + ": \t$" + df.format(rate) + " " + currcode + "/min\n";																
								}
							}
							textViewRates.setText(currencyStr);

							final String curcode = currcode.substring(0, 2).toLowerCase();
							final String flag ="flag_" + curcode + "48";
							getResources().getIdentifier(flag, "drawable", getPackageName());

							// Attached last, so the listener gets the same rows and fallback
							// incoming rate used to build the current text.
							spinner1.setOnItemSelectedListener(new CurrencySelectListener(this, sharedPrefs, singleRate, altRatein, textViewRates));
						} catch(Exception e){
							// On any failure the spinner falls back to the first currency; if the
							// failure came before setText, the rate view is not updated.
							spinner1.setSelection(0);
						}
					}else{
						spinner1.setVisibility(View.GONE);
					}
				}else{
					spinner1.setVisibility(View.GONE);
				}				
			}	
		} catch(Exception e){
		}		    
	}
}
