/*
 * Lists call rates for the countries whose name starts with the letter passed in the "letter"
 * extra, as a table built row by row in code. onCreate queries the rates content provider sorted
 * by country name, and UpdateDB turns the rows into a string table. Whenever the country changes,
 * a header row with its flag and name is added. Every rate row then adds one indented row with its
 * route and the rate in cents per minute. Route names get localized labels, and tapping a "Listed
 * cities" route opens InfoRatesMexicoCiudads.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;

public class InfoRates extends Activity {
	private final static String RATES_URI_S = "content://"+TribConfig.AUTHORITY+"/rates";
	static private String LOGTAG = "InfoRates";
	/**
	 * Rate rows from the last query; being static, it is overwritten by each instance, so every
	 * tab writes into the same table.
	 */
	static String[][] allrates = null;
	private UpdateDB udb;

	public void onCreate(Bundle icicle) {
		TLog.d(LOGTAG, "create");
        super.onCreate(icicle);
        setContentView(R.layout.info_rates);
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);  
		lin_main.setBackgroundResource(TribConfig.BG);
        TableLayout tl = (TableLayout) findViewById(R.id.tab_rates);
        LinearLayout lin_main2 = (LinearLayout) findViewById(R.id.lin_main);  
        lin_main2.setBackgroundResource(TribConfig.BG);
        
        udb = new UpdateDB(this);
        Bundle extras = getIntent().getExtras();
        // InfoTabRates sets this to a single capital letter, so the LIKE pattern becomes, for
        // example, "A%" and matches names starting with A.
        String firstLetter =  extras.getString("letter");
        
		Uri ratesUri = Uri.parse(RATES_URI_S);
		String[] columns = { "CountryName", "CountryIso", "subCountry", "partnerRate" };
		Cursor curs = this.getContentResolver().query(ratesUri, columns, "CountryName like ?", new String[] { firstLetter + "%" }, "CountryName");
		allrates=udb.getDataFromCursor(curs, columns);
		if(allrates == null) {
			TLog.e(LOGTAG, "allrates is null, very bad");

		} else {
		        // Add some data rows
		        String flag;
		        String prevcountry = "";
		        String route;
		        String rate;
		        String country;
		        TextView txt;
		        ImageView ima;
		        TableRow tr;

		        for (String[] element : allrates) {
		                // Builds a drawable name from the ISO code; for example, "MX" gives
		                // "flag_mx48".
		                flag = "flag_"+(String)element[1].toLowerCase()+"48";
		                route = (String) element[2];
		                // The stored rate is divided by ten for display, so "25" shows as "2.5"
		                // cents per minute.
		                rate = Float.toString(Float.parseFloat((String)element[3])/10);
		                country = (String) element[0];
		
						// Rows arrive ordered by country name, so consecutive rows of one country
						// share a single header row; prevcountry starts empty, which gives the
						// first country its header.
						if (!prevcountry.equals(country)) {
			                // Create a new row for every new country period
			                tr = new TableRow(this);
			                tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			                tr.setGravity(Gravity.CENTER_VERTICAL);
			                
			                // Add a flag of the destination country, if avalaible
			                ima = new ImageView(this);
			                // getIdentifier returns 0 when no drawable of that name exists, and
			                // that case selects the generic flag.
			                int res_flag = getResources().getIdentifier(flag, "drawable", getPackageName());
			                if (res_flag==0) { res_flag = R.drawable.flag; } //if there is no flig for given country use generic flag
			                ima.setImageResource(res_flag);
    						ima.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			                tr.addView(ima);

			                // Add the country title
			                txt = new TextView(this);
			                txt.setText(country);
			                txt.setTextColor(Color.WHITE);
			                txt.setTextSize(18); //in sp
			                txt.setPadding(15, 0, 0, 0);
							txt.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							tr.addView(txt);
				            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						}

		                // Add a row for the route
						tr = new TableRow(this);
		                tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		                // Add an empty first column
		                ima = new ImageView(this);
		                tr.addView(ima);
		                // Add the route/rate row
		                txt = new TextView(this);
		                txt.setPadding(10, 0, 0, 0);        		                
		                // A non-empty route that names neither landline nor mobile counts as a
		                // landline route and gets the localized landline word appended in lower
		                // case within parentheses.
		                if ((!"".equals(route))&&(!route.toLowerCase().contains("landline"))&&(!route.toLowerCase().contains("mobile"))) {
		                	// The "Listed cities" route is shown in yellow and made clickable; its
		                	// text is set again at the end from route, which by then holds the
		                	// localized label plus the landline suffix.
		                	if (route.equals("Listed cities")) {
			                // multiple cities:
			                route = (String)getResources().getText(R.string.listed_cities);
			                txt.setTextColor(Color.YELLOW);
			                txt.setText(getResources().getText(R.string.listed_cities)+" : "+rate+"\u00A2/min");
			                txt.setOnClickListener(new OnClickListener() {
			                    public void onClick(View v) {
			                        Intent i = new Intent(InfoRates.this, InfoRatesMexicoCiudads.class);
			                        startActivity(i);
			                            }
			                      });
			                
		                	}
			                route += " ("+((String)getResources().getText(R.string.landline)).toLowerCase()+")";
		                }
		                // if text contains specific words make it more user friendly
		                route = route.replaceAll("Landline", (String)getResources().getText(R.string.landline));
		                route = route.replaceAll("landline", (String)getResources().getText(R.string.landline_min));
		                route = route.replaceAll("Mobile", (String)getResources().getText(R.string.mobile));
		                route = route.replaceAll("mobile", (String)getResources().getText(R.string.mobile_min));
		                route = route.replaceAll("Other", (String)getResources().getText(R.string.other));
		                txt.setText(route +" : "+rate+"\u00A2/min");
		                txt.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		                tr.addView(txt);
		
		                // add the row to the table
		                tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        		// Remembered so that the next row gets a header only if its country
		        		// differs.
		        		prevcountry = country;
		        }
        }
    }
}
