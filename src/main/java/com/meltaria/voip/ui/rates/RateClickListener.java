/*
 * Opens RatesDialogDID for one country when its row is clicked. It first queries the rates
 * provider for that country's subCountry and outRate rows and starts the dialog only when the
 * result array is non-null. The rows themselves are not passed, because the dialog queries again.
 * Only the name and flag resource id travel, as the "ratectryname" and "rateflag" extras it reads
 * in onCreate. Any exception means no dialog opens.
 */
package com.meltaria.voip.ui.rates;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.meltaria.voip.toolbox.DatabaseSync;

final class RateClickListener implements View.OnClickListener {
	final InfoRatesDID activity;
	private final String countryName;
	private final int flagResId;

	RateClickListener(InfoRatesDID activity, String countryName, int flagResId) {
		this.activity = activity;
		this.countryName = countryName;
		this.flagResId = flagResId;
	}

	@Override
	public final void onClick(View view) {
		try{
			activity.ratesDb =  new DatabaseSync(activity);
			final Uri Rateseuro = Uri.parse(InfoRatesDID.RATES_URI);
			final String[] perCountryColumns = { "subCountry", "outRate"};
			final Cursor dbCursor = activity.getContentResolver().query( Rateseuro, perCountryColumns, "CountryName=?", new String[]{countryName}, "subCountry");
			final String[][] singleRate = DatabaseSync.cursorToArray(dbCursor, perCountryColumns);

			if(singleRate != null){
				final Intent myIntent2 = new Intent(activity, RatesDialogDID.class);
				myIntent2.putExtra("ratectryname", countryName);
				myIntent2.putExtra("rateflag", flagResId);
				activity.startActivity(myIntent2);
			}
		} catch(Exception e){
		}	      
	}
}
