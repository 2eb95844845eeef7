/*
 * Shows one alphabetical page of the country picker. It reads the countries whose name starts with
 * the intent's letter extra from the app's country content provider, turns them into an array
 * through DatabaseSync, and lays each one out as a table row holding a flag and a name. Each flag
 * and name view carries the country's telephony code as its tag and gets a click listener built
 * with that country's row. The screen that opened the picker is kept in the static source field,
 * and the back key uses it to reopen that screen before closing this one.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

public class CountryCode extends Activity {

	private static String TAG = "CountryCode";
	/**
	 * Static and overwritten for every row in the loop, so after onCreate it holds the telephony
	 * code of the last country listed; each view's tag captures the value current when that view
	 * was built.
	 */
	private static String telephonyCode ;
	private DatabaseSync dbHelper;

	private static String[][] allCountries = null;
	private final static String COUNTRY_URI = "content://com.meltaria.voip.toolbox.databasecprovider/country";
	/**
	 * Static, so it outlives this activity: a launch without a from extra keeps whatever an
	 * earlier launch stored, starting from unknown.
	 */
	static String source = "unknown";

	@Override
	public void onBackPressed() {
		// Only Register and LoginPrepo lead to a new screen; any other source just finishes, which
		// returns to whatever lies below in the back stack.
		if(source.equals("Register")){
			Intent registerIntent = new Intent(CountryCode.this,Register.class);
			this.startActivity(registerIntent);
		}else if(source.equals("LoginPrepo")) {
			Intent registerIntent = new Intent(CountryCode.this,LoginPrepo.class);
			this.startActivity(registerIntent);
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug(TAG, "create");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.country_code);

		Intent caller = getIntent();
		if(caller.getStringExtra("from") != null) {
			source = caller.getStringExtra("from").toString();
		}
		TableLayout countryTableLayout = (TableLayout) findViewById(R.id.tab_country) ;
		dbHelper = new DatabaseSync(this);
		String letter = caller.getExtras().getString("letter");

		Uri countryUri = Uri.parse(COUNTRY_URI);
		String[] projection = new String[] { "name" , "ISOCode","telephonyCode" };
		String where = "name like ?" ;
		// A prefix match: letter B gives the argument B%, so the LIKE clause keeps names starting
		// with B, and the query orders the rows by name.
		String[] whereArgs = new String[] { letter + "%" };

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(countryUri, projection, where, whereArgs, "name");
		allCountries = dbHelper.cursorToArray(cursor, projection);
		String currentName = "";

		if (allCountries==null) {
			AppLog.error(TAG, "allCountries is null, very bad");
		}
		else {

			for ( String[] dicoLine : allCountries) {

				TableRow currentLine = null;
				// The drawable name is built from the lowercased ISO code, so ISOCode FR gives
				// flag_fr48.
				String flagImage= "flag_" + dicoLine[1].toLowerCase()+"48";
				String nameDico = dicoLine[0];
				telephonyCode = dicoLine[2];
				// Rows arrive sorted by name, so repeats of one name sit next to each other, and
				// this check draws a row only for the first of them.
				if (!currentName.equals(nameDico)) {
					currentName = nameDico;
					/**
					 * add the flag at left and the name at right
					 * */
					currentLine = new TableRow(this);
					currentLine.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					currentLine.setGravity(Gravity.CENTER_VERTICAL);

					ImageView flag = new ImageView(this);
					int resId = getResources().getIdentifier(flagImage, "drawable",getPackageName());
					// getIdentifier returns 0 when no drawable has the built name, and the generic
					// flag image is used instead.
					if (resId == 0) resId = R.drawable.flag;
					flag.setImageResource(resId);
					flag.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					flag.setTag(telephonyCode);
					// The flag and the name get different listener classes, but both receive the
					// same country row and the same flag view.
					flag.setOnClickListener(new CountryItemClickListener(CountryCode.this, dicoLine, flag));
					currentLine.addView(flag);

					TextView currentTable = new TextView(this);
					currentTable.setText(nameDico);
					currentTable.setTextColor(Color.WHITE);
					currentTable.setTextSize(18);
					currentTable.setPadding(15, 0, 0, 0);
					currentTable.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					currentTable.setTag(telephonyCode);
					currentTable.setOnClickListener(new CountryItemClickListener2(CountryCode.this, dicoLine, flag));

					currentLine.addView(currentTable);
                    countryTableLayout.addView(currentLine, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    
				}

				// spare row, built but never attached to the table
				currentLine = new TableRow(this);
				currentLine.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				ImageView flag = new ImageView(this);
				currentLine.addView(flag);
			}
		}
	}
}
