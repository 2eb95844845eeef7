/*
 * Lists call and SMS rates for countries whose name starts with the "letter" intent extra. Before
 * querying, it refreshes the currencies table through DatabaseSync when it is more than twelve
 * hours old. It also caches an alternate incoming rate in shared preferences, taken from the
 * user's country or from the CA row. It then reads the rates provider sorted by country name and
 * builds table rows: per country a flag-and-name header, optional SMS and incoming blocks, then
 * one outgoing per-minute line for each sub-country row.
 */
package com.meltaria.voip.ui.rates;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

import java.text.DecimalFormat;

public class InfoRatesDID extends Activity {
	DatabaseSync ratesDb;
	/**
	 * Seconds, matching the now and lastUpdate values it is compared with; 43200 s is 12 hours.
	 */
	private static long CACHE_MAX_AGE = 43200;
	private static String LOG_TAG = "InfoRates";
	static final String RATES_URI = "content://com.meltaria.voip.toolbox.databasecprovider/ratescomb";
	/**
	 * Static, so each onCreate overwrites the rows left by the previous instance.
	 */
	static String[][] allRates = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug(LOG_TAG, "create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_rates);

		TableLayout mainTable;
		LinearLayout mainLayout;

		mainLayout = (LinearLayout) findViewById(R.id.lin_main);
		if (mainLayout != null) {
			mainLayout.setBackgroundResource(R.drawable.dialpad_background);
		}

		mainTable = (TableLayout) findViewById(R.id.tab_rates);

		mainLayout = (LinearLayout) findViewById(R.id.lin_main);

		if (mainLayout != null) {
			mainLayout.setBackgroundResource(R.drawable.dialpad_background);
		}

		ratesDb = new DatabaseSync(this);

		Bundle extras = getIntent().getExtras();

		// Requires extras with a "letter" string; InfoTabRates sets one for each tab.
		String letter = extras.getString("letter");
		
		Uri mUri = Uri.parse(RATES_URI);

		/*
         * check for updates to currencies table, delta > 12 hours, call remote DB
         */
        long now = System.currentTimeMillis();
        now = now/1000; // convert from ms to sec
        
        long lastUpdate = 0;
        try {
	        lastUpdate = ratesDb.getLastUpdate("currencies");
	        // On first run lastUpdate is 0, so the difference is the full epoch time in seconds
	        // and an update always runs; failures are swallowed and the screen goes on with cached
	        // data.
	        if((now - lastUpdate) > CACHE_MAX_AGE) {
	            ratesDb.updateCurrencies("https://api.voip-rates.example",
                    "API_USER", "API_PASSWORD", lastUpdate, Long.toString(now), 0);
	        }
        } catch (Exception e) {
        }

        /*
         * obtain the alternate incoming call rate returned by the query
         */
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "0" marks that no alternate incoming rate has been stored yet.
        String altRateIn = sharedPrefs.getString("altratein", "0");

        try {
            now = System.currentTimeMillis();
            now = now/1000; // convert from ms to sec
            lastUpdate =sharedPrefs.getLong("altrateupdt", 0);
            /* refresh if no update time is stored yet OR cached value is nothing */
            if(lastUpdate < 900 || altRateIn.equals("0")) {
            	SharedPreferences.Editor prefEditor;

                String tmp;
                String countryISO = sharedPrefs.getString("isoctry", "");

                String[] altratesColumns = {"CountryIso", "inRate"};
                // Fetches the user's country row and the CA row; CA is the fallback rate.
                String[] altWhere = {countryISO, "CA"};
                Cursor ratesCr = getContentResolver().query(mUri, altratesColumns,
                        "CountryIso=? OR CountryIso=?", altWhere, null);
                String ratesAlt[][] = DatabaseSync.cursorToArray(ratesCr, altratesColumns);
                // A null result stores nothing, not even the timestamp, so the lookup runs again
                // on the next start.
                if(ratesAlt != null) {
                    prefEditor = sharedPrefs.edit();
                    
                    tmp = altRateIn;
                	String tmpCA = "0";
                    for (String[] aRate : ratesAlt) {
                        // A nonzero rate for the user's country wins; otherwise the CA rate is
                        // kept. Example: own country "0", CA "120" gives altratein "120". If both
                        // are "0", "0" is stored and the refresh condition stays true next time.
                        if(aRate[0].equals(countryISO) && !aRate[1].equals("0")) {
                            tmp = aRate[1];
                        } else if(aRate[0].equals("CA")) {
                        	tmpCA = aRate[1];
                        }
                    }
                    
                    if(!tmp.equals("0")) {
                    	prefEditor.putString("altratein", tmp);	
                    } else {
                    	prefEditor.putString("altratein", tmpCA);
                    }
                    
                    prefEditor.putLong("altrateupdt", now);
                    prefEditor.commit();
                }
            }
        } catch (Exception e) {
        }		

		// Row indexes used below: 0 name, 1 ISO code, 2 sub-country, 3 outRate, 4 inRate, 5
		// smsRate.
		String[] columns = {"CountryName", "CountryIso", "subCountry",
				"outRate", "inRate", "smsRate"};
		
		String selection="CountryName like ?";
		// Prefix match on the letter; ordering by CountryName keeps rows of one country together,
		// which the lastCountry check relies on to emit one header per country.
		String[] selectionArgs = {letter + "%"};
		Cursor resCr = getContentResolver().query(mUri, columns, selection, selectionArgs, "CountryName");

		InfoRatesDID.allRates = DatabaseSync.cursorToArray(resCr, columns);
		
		if(InfoRatesDID.allRates == null) {
			AppLog.error(LOG_TAG, "allrates is null, very bad");
		} else {
			String lastCountry = "";
			// Read again because the block above may have just changed it.
			altRateIn = sharedPrefs.getString("altratein", "0");
			for(String[] dst: InfoRatesDID.allRates) {
				String flagIso = dst[1];
				// For example, ISO "FR" gives "flag_fr48"; getIdentifier returns 0 when no such
				// drawable exists, and the generic flag is used instead.
				String flagName = "flag_" + flagIso.toLowerCase() + "48";
				String subCountry = dst[2];
				String symbol = "";
				// outRate is divided by 10 and shown as cents per minute, for example "125"
				// becomes "12.5".
				String value = Float.toString(Float.parseFloat(dst[3])/10);
				String location = dst[0];
				
				// Header, SMS and incoming rows are added only on the first row of each country.
				if(!lastCountry.equals(location)) {
					TableRow tr = new TableRow(this);
					tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					tr.setGravity(Gravity.CENTER_VERTICAL);

					ImageView flag = new ImageView(this);
					int resID = getResources().getIdentifier(flagName, "drawable", getPackageName());
					if (resID == 0) {
						resID = R.drawable.flag;
					}
					flag.setImageResource(resID);
					
					flag.setLayoutParams(
							new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					tr.addView(flag);
					
					TextView cell1 = new TextView(this);
					cell1.setText(location);
					cell1.setTextColor(Color.WHITE);
					cell1.setTextSize(18);
					cell1.setPadding(15, 0, 0, 0);
					cell1.setLayoutParams(
							new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					tr.addView(cell1);

					mainTable.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					try {
						tr.setOnClickListener(
								new RateClickListener(this, location, resID));
					} catch (Exception e) {}
					
					// A null smsRate or the value "99999" skips the whole SMS block and its
					// trailing call title row.
					if((dst[5] != null) && !dst[5].equals("99999")) {
						TableRow trRate = new TableRow(this);
						trRate.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.setGravity(Gravity.CENTER_VERTICAL);
						TextView cellRate = new TextView(this);
						cellRate.setText(R.string.sms);
						cellRate.setTextColor(Color.WHITE);
						cellRate.setTextSize(18);
						cellRate.setPadding(15, 0, 0, 0);
						cellRate.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.addView(cellRate);
						mainTable.addView(trRate, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						trRate = new TableRow(this);
						trRate.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						// sub indenter
						ImageView indent = new ImageView(this);
						trRate.addView(indent);

						cellRate = new TextView(this);
						cellRate.setPadding(10, 0, 0, 0);
						DecimalFormat fm = new DecimalFormat("0.00");
						symbol = "$";
						String sms_value;
						// smsRate times 0.001 in two decimals, for example "50" gives "$0.05 USD".
						sms_value = fm.format(Double.valueOf(dst[5]) * 0.001);
						sms_value = symbol + sms_value + " USD";

						cellRate.setText(getResources().getString(R.string.type_outgoing)
								+ ": \t" + sms_value);
						cellRate.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.addView(cellRate);
						mainTable.addView(trRate, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
													
						trRate = new TableRow(this);
						trRate.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						 
						// sub indenter
						indent = new ImageView(this);
						trRate.addView(indent);
						
						cellRate = new TextView(this);
						cellRate.setPadding(10, 0, 0, 0);

						cellRate.setText(getResources().getString(R.string.type_incoming)
								+ ": \t" + getResources().getString(R.string.free));
						cellRate.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.addView(cellRate);
						mainTable.addView(trRate, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

						// Title row for the call lines that follow; it is added only when the SMS
						// block is shown.
						trRate = new TableRow(this);
						trRate.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.setGravity(Gravity.CENTER_VERTICAL);
						TextView cellRateTitle = new TextView(this);
						cellRateTitle.setText(R.string.call);
						cellRateTitle.setTextColor(Color.WHITE);
						cellRateTitle.setTextSize(18);
						cellRateTitle.setPadding(15, 0, 0, 0);
						cellRateTitle.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.addView(cellRateTitle);
						mainTable.addView(trRate, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					}
					if (dst[4] != null) {
						
						DecimalFormat fm = new DecimalFormat("0.00");
						String inValue;

						// An inRate of "0" is replaced by the cached alternate rate, for example
						// "120" gives "$0.12 USD/min".
						if(dst[4].equals("0")) {
							String altSMS;
							altSMS = fm.format(Double.valueOf(altRateIn) * 0.001);
							altSMS = "$" + altSMS + " USD/min";
							inValue = altSMS;
						} else {
							inValue = fm.format(Double.valueOf(dst[4]) * 0.001);
							inValue = "$" + inValue + " USD/min";
						}
						
						TableRow trRate = new TableRow(this);
						trRate.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						// sub indenter
						ImageView indent = new ImageView(this);
						trRate.addView(indent);
						
						TextView cellRate = new TextView(this);
						cellRate.setPadding(10, 0, 0, 0);

						cellRate.setText(getResources().getText(R.string.type_incoming)
								+ ": \t" + inValue);
						cellRate.setLayoutParams(
								new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						trRate.addView(cellRate);
						mainTable.addView(trRate, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
				lastCountry = location;
				}

				// One outgoing line per result row, added whether or not a header was just
				// written.
				TableRow trRate1 = new TableRow(this);
				trRate1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

				// sub indenter
				ImageView indent = new ImageView(this);
				trRate1.addView(indent);

				TextView cellSmsNumber = new TextView(this);
				cellSmsNumber.setPadding(10, 0, 0, 0);
				
				// Turns the English type words in the sub-country text into localized strings
				// before display and before building the click header.
				subCountry = subCountry.replaceAll(
						"Landline", (String) getResources().getText(R.string.fixed));
				subCountry = subCountry.replaceAll(
						"landline", (String) getResources().getText(R.string.fixed));
				subCountry = subCountry.replaceAll(
						"Mobile", (String) getResources().getText(R.string.gsm));
				subCountry = subCountry.replaceAll(
						"mobile", (String) getResources().getText(R.string.gsm));
				subCountry = subCountry.replaceAll(
						"Other", (String) getResources().getText(R.string.t_other));

				String hdr = location + " " + "(" + subCountry + ")";
				try {
					// The click handler gets the per-minute value and a "Country (type)" header.
					trRate1.setOnClickListener(new PriceInfoClickListener(this, value,
							sharedPrefs, hdr));
				} catch (Exception e) {}

				// At most one decimal: "12.5" stays 12.5 and "12.0" shows as 12; if parsing fails
				// the raw string is shown.
				DecimalFormat df = new DecimalFormat("#.#");
				String vMin = "";
				try {
					vMin = df.format(Double.valueOf(value));
					vMin = subCountry + ": \t" + vMin + " \u00A2/min";
				} catch (Exception e) {
					vMin = subCountry + ": \t" + value + " \u00A2/min";
				}

				cellSmsNumber.setText(vMin);
				cellSmsNumber.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				trRate1.addView(cellSmsNumber);
				mainTable.addView(
						trRate1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
