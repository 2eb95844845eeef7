/*
 * Lists the user's registered Wi-Fi hotspots and lets each one be deleted. onCreate calls
 * displayList, which reads the hotspot rows from the content provider and builds one address
 * string per row, either from the stored parts or from a reverse geocode lookup whose result it
 * also sends to the server. displayList then appends SSID, address, delete-button and divider rows
 * to the table. A delete button opens a confirmation dialog; when the dialog is dismissed without
 * a cancel and the network is up, a progress dialog appears and doDelete runs the server deletion
 * on a worker thread. uiRegCallback then reports the result on the UI thread through the shared
 * fields isNetCnxValid and isDelSuccess, and on success closes this screen and opens PrefsWifi.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.GeoAddress;
import com.meltaria.voip.toolbox.NetAccess;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;
import com.meltaria.voip.toolbox.ValidateAPIRequest;

import java.util.List;

public class PrefsWifiList extends Activity {

	/**
	 * TAG for Logging
	 */
	private static String LOGTAG=PrefsWifiList.class.getSimpleName();

	/**
	 * URI path declaration
	 */
	private static final String MYHOTSPOT_URI_S = "content://" + TribConfig.AUTHORITY + "/" + "myhotspot";

	/**
	 * General android database load and save operations
	 */	
	private UpdateDB udb;

	/**
	 * Receives every row that the add methods build; it must be set before displayList runs, which
	 * is why onCreate looks it up first.
	 */
	private TableLayout tableLayout;
	/**
	 * Row count from the last displayList call; it stays 0 when the query yields no data, which
	 * makes onResume show the empty-list toast.
	 */
	private int nbHotspots;
	/**
	 * Set to false when a delete dialog opens and to true by its cancel listener; the dismiss
	 * listener reads it to tell a confirmed close from a cancelled one.
	 */
	private Boolean canceled;
	/**
	 * Written by the worker thread in doDelete and read by uiRegCallback once the thread posts its
	 * message.
	 */
	private boolean isDelSuccess = false;
	/**
	 * Shown by the delete dialog's dismiss listener just before doDelete starts, and dismissed by
	 * uiRegCallback.
	 */
	private ProgressDialog progDialog = null;
	/**
	 * Result of the reachability check in doDelete; uiRegCallback uses it to choose between the
	 * delete result and the no-connection toast.
	 */
	private boolean isNetCnxValid = false;

	@Override
	public void onCreate(Bundle icicle) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(icicle);

		// Set view
		setContentView(R.layout.prefs_wifi_register_list);
		// Set background
		ScrollView scr_main = (ScrollView) findViewById(R.id.scr_main);
		if (scr_main != null) {
			scr_main.setBackgroundResource(TribConfig.BG);
		}
		// Get main table display
		tableLayout = (TableLayout) findViewById(R.id.tab_wifis);
		displayList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TLog.v(LOGTAG, "onResume()");
		// nbHotspots is only set by displayList during onCreate, so this toast appears on every
		// resume while the list is empty.
		if (nbHotspots==0) {
			Toast.makeText(PrefsWifiList.this, getResources().getString(R.string.no_wifi_registered), Toast.LENGTH_LONG).show();
		}
	}	


	/**
	 * Each hotspot takes four table rows in fixed order: SSID in bold yellow, address in small
	 * right-aligned text, its delete button, then a divider.
	 */
	private void addHotspot(String ssid, String address) { 

		TLog.v(LOGTAG, "addHotspot()");		

		// SSID
		addTextRow(ssid, Color.YELLOW, 18, true, Gravity.CENTER);
		// Address
		addTextRow(address, Color.WHITE, 12, false, Gravity.RIGHT);
		// Delete button
		addDeleteButton(ssid);
		// Divider
		addDivider();
	}


	//============================================================================================================
	//============================================================================================================

	private void addTextRow(String content, int color, int size, Boolean bold, int gravity) {
		// Init row
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));		
		tr.setGravity(gravity);	
		// The row is tagged with its own text.
		tr.setTag(content);

		// Column 1
		TextView field = new TextView(this);		
		field.setText(content);
		field.setTextColor(color);
		field.setTextSize(size);
		field.setPadding(4, 2, 4, 0);
		if (bold) {
			field.setTypeface(Typeface.DEFAULT_BOLD);		
		}
		field.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tr.addView(field);

		// Each text row holds a single cell and spans the table's width.
		tableLayout.addView(tr, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

	}


	private void addDivider() {
		// Init row
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));		
		tr.setGravity(Gravity.CENTER);

		ImageView divider = new ImageView(this);		
		divider.setPadding(0, 6, 0, 6);	
		divider.setImageResource(R.drawable.divider_horizontal);			
		divider.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		tr.addView(divider);

		tableLayout.addView(tr, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Column 0 is stretched so the single-cell rows and the divider fill the table; every
		// divider call sets the same flag again.
		tableLayout.setColumnStretchable(0, true);	
	}

	/**
	 * The button's click handler captures ssid, so each button deletes only the hotspot whose rows
	 * sit above it.
	 */
	private void addDeleteButton(final String ssid) {
		// Init row
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));		
		tr.setGravity(Gravity.CENTER);

		Button but_delete = new Button(this);
		but_delete.setTag(ssid);
		but_delete.setGravity(Gravity.CENTER);
		but_delete.setText(getResources().getString(R.string.delete));
		but_delete.setPadding(0, 0, 0, 0);
		but_delete.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		but_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.v(LOGTAG, "onClick()");
				// deleteWifi's own listener cancels the dialog on No, and also on Yes when there
				// is no network, so a cancel here always means no deletion.
				Dialog delete = new deleteWifi(PrefsWifiList.this).create();
				// Reset before every showing so that a cancel from an earlier dialog does not
				// block this one.
				canceled = false;	
				delete.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						canceled = true;	
					}
				});

				// The dismiss listener runs after a cancel and also after the Yes click closes the
				// dialog, so the canceled flag is what separates the two cases.
				delete.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!canceled) {
							// The network is checked again here; when it is down, the dialog
							// closes with no deletion and no message.
							if (isNetConnected()) {
								// The progress dialog is indeterminate and cannot be cancelled, so
								// it stays until uiRegCallback dismisses it.
								progDialog = ProgressDialog.show(PrefsWifiList.this, getResources().getString(R.string.delete), getResources().getString(R.string.removing_hotspot), true, false);
								doDelete(ssid);
							}
						}
					}
				});
				delete.show();
			}
		});

		tr.addView(but_delete);
		tableLayout.addView(tr, new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}


	//============================================================================================================
	//============================================================================================================


	public void displayList() {

		udb = new UpdateDB(this);

		// Execute query
		Uri myhotspotUri = Uri.parse(MYHOTSPOT_URI_S);
		// The column order fixes the indexes read below: 0 is ssid, 1 longitude, 2 latitude, then
		// 3 to 6 are street, city, region and country.
		final String[] columns = 
			new String[] {
				"ssid",	
				"longitude",
				"latitude", 				
				"street",
				"city",
				"region",
				"country"
		};
		// Rows are sorted by SSID in descending order, and the table shows them in that order.
		Cursor curs =
			getContentResolver().query(
					myhotspotUri,
					columns,
					null,
					null,
					"ssid" + " " + "DESC"
			);

		// Each row comes back as strings in the column order above; a null result adds no rows and
		// leaves nbHotspots unchanged.
		String[][] myHotspots = udb.getDataFromCursor(curs, columns);

		// Create table lines
		if (myHotspots !=null) {
			nbHotspots = myHotspots.length;

			for (int i=0;i<nbHotspots;i++) {

				String ssid = myHotspots[i][0];
				String street = myHotspots[i][3];
				String city = myHotspots[i][4];
				String region = myHotspots[i][5];
				String country = myHotspots[i][6];
				// Latitude comes from index 2 and longitude from index 1; a null or non-numeric
				// value makes parseDouble throw.
				double lat = Double.parseDouble(myHotspots[i][2]);
				double lng = Double.parseDouble(myHotspots[i][1]);

				String address = "";

				// Null parts become empty strings so that the checks below treat missing and blank
				// parts the same way.
				if (street == null) {
					street = "";
				}
				if (city == null) {
					city = "";
				}
				if (region == null) {
					region = "";
				}
				if (country == null) {
					country = "";
				}

				// The geocoder is only consulted when all four stored parts are empty; a single
				// stored part, for example a city, is enough to skip it.
				if (street.equals("") && city.equals("") && region.equals("") && country.equals("")) {

					// No stored address: look it up from the coordinates
					final List<Address> addresses = GeoAddress.getGeographicAddress(this, lat, lng, 1, 200, 5);

					// A null result falls back to the coordinates, but an empty list leaves
					// address as "", so the row shows an empty address and nothing is sent to the
					// server.
					if (addresses != null) {
						if (addresses.size() > 0) {						
							address = "";						
							// Parts are joined with ", ". For example, street "1 Main St", city
							// "Lyon", no region and country "France" give "1 Main St, Lyon,
							// France" before the prefix is added.
							final String street1 = addresses.get(0).getAddressLine(0);						
							if (street1 != null) {						
								// the "Address" prefix is added in full below
								address = street1 + ", ";						
							}						
							final String city1 = addresses.get(0).getLocality();						
							if (city1 != null) {						
								address += city1 + ", ";						
							}												
							final String region1 = addresses.get(0).getAdminArea();						
							if (region1 != null) {						
								address += region1 + ", ";						
							}						
							final String country1 = addresses.get(0).getCountryName();						
							if (country1 != null) {						
								address += country1;						
							}
							address = getResources().getString(R.string.address) + " " + address;

							// Saves the resolved parts on the server so later loads can skip the
							// lookup; a part the geocoder lacks goes as empty.
							updateHotspotAddress(ssid, street1 == null ? "" : street1, city1 == null ? "" : city1, region1 == null ? "" : region1, country1 == null ? "" : country1);
						}
					} else {
						TLog.v(LOGTAG, "unable to get the address");
						// The fallback shows the latitude label and number, then the longitude
						// label and number, such as "<latitude> 45.7, <longitude> 4.8".
						address = getResources().getString(R.string.latitude) + " " + lat + ", " + getResources().getString(R.string.longitude) + " " + lng;						
					}
				} 

				// Address top field
				else {
					// Non-empty stored parts are joined in the same way, so street "A" and city
					// "B" with no region or country give "A, B, ", ending in a separator.
					if (!street.equals("")) {
						address += street + ", ";
					}
					if (!city.equals("")) {
						address += city + ", ";
					}
					if (!region.equals("")) {
						address += region + ", ";
					}
					if (!country.equals("")) {
						address += country;
					}
					address = getResources().getString(R.string.address) + " " + address;
				}

				addHotspot(ssid, address);

			}
		}
	}

	/**
	 * Nothing is sent while offline, so the parts are not saved and the next displayList looks
	 * them up again.
	 */
	private void updateHotspotAddress(String ssid, String street, String city, String region, String country) {
		if (isNetConnected()) {

			SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(this);
			String host = TribConfig.API_URL;
			String pName = TribConfig.PARTNER_API_NAME;
			String pKey = TribConfig.PARTNER_KEY;
			String userName = prefs.getString("username","");
			String realPassword = prefs.getString("password","");
			// The stored password is hashed before it goes into the request.
			String userPsw = PasswordHasher.hashPassword(realPassword);

			final ValidateAPIRequest vapi = new ValidateAPIRequest();
			// sent off the UI thread, where a network request is refused
			new Thread() {
				public void run() {
					// The return value of modifyHotspot is not read, so a failed save gives no
					// feedback.
					vapi.modifyHotspot(host, pName,pKey,userName,userPsw,ssid,"","","","","",street,city,region,country);
				}
			}.start();
		}
	}


	/**
	 * Delete
	 */
	private void doDelete(final String ssid) {
		// Reachability check and server deletion run on a worker thread, and the result reaches
		// the UI thread only through the two flag fields and the message posted to uiRegCallback.
		TLog.d(LOGTAG, "doDelete()");
		Thread thrd = new Thread() {	
			@Override
			public void run(){
				try {

					SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(PrefsWifiList.this);
					// The satellite host comes from preferences, with the default gateway used
					// when none is stored.
					final String satellite = prefs.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);

					// Check connection to VOIP server
					String host = TribConfig.API_URL;
					// Both the satellite and the API host must be reachable for the deletion to be
					// attempted.
					isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, host, 2000);

					if (isNetCnxValid) {

						String partnerName = TribConfig.PARTNER_API_NAME;
						String partnerKey = TribConfig.PARTNER_KEY;
						String username = prefs.getString("username", "");
						String realpassword = prefs.getString("password", "");
						String password = PasswordHasher.hashPassword(realpassword);

						UpdateDB udb = new UpdateDB(PrefsWifiList.this);
						// The server's answer is stored for uiRegCallback; the list is rebuilt
						// only when uiRegCallback reopens PrefsWifi.
						isDelSuccess = udb.deleteMyHotspot(host, partnerName, partnerKey, username, password, ssid);

					} else {
						isNetCnxValid= false;
					}
					// Always posted when no exception occurs, so the handler can update the UI
					// thread and close progDialog. If an exception is thrown, the catch below
					// posts it instead.
					uiRegCallback.sendEmptyMessage(0);

				} catch (Exception e) {
					// On an exception the flags keep whatever values were set before the failure,
					// and the message is still posted so the progress dialog closes.
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
					uiRegCallback.sendEmptyMessage(0);
				}
			}

		};
		//Lancement du thread		
		thrd.start();		
	}

	/**
	 * The Handler is created with the activity on the UI thread, so handleMessage runs there; it
	 * ignores the message content and reads only the two flags.
	 */
	private final Handler uiRegCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				if (isNetCnxValid) { 
					if (isDelSuccess) {
						Toast.makeText(PrefsWifiList.this, 
								R.string.wifi_hotspot_was_deleted,
								Toast.LENGTH_LONG).show();
						// On success this screen closes and PrefsWifi opens, rather than the list
						// removing the deleted rows in place.
						finish();
						startActivity(new Intent(PrefsWifiList.this, PrefsWifi.class));
					} else {
						Toast.makeText(PrefsWifiList.this, 
								R.string.error_during_action,
								Toast.LENGTH_LONG).show();
					}			
				} else {

					String no_internet_connection = PrefsWifiList.this.getResources().getString(R.string.no_internet_connection).toString();
					Toast.makeText(PrefsWifiList.this, 
							no_internet_connection, Toast.LENGTH_LONG)
							.show();
				} 
				// The progress dialog is dismissed in every branch; any exception in the branches
				// is logged instead of reaching the UI thread.
				progDialog.dismiss();
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				e.printStackTrace();
			}
		}
	};

	/**
	 * Check net cnx status
	 */	
	private boolean isNetConnected() {
		// Starts true and turns false when there is no active network or the active one is not
		// connected.
		boolean isConnected = true;
		ConnectivityManager connec = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = connec.getActiveNetworkInfo();
		if (ni==null || ! ni.isConnected()) {
			TLog.w(LOGTAG, "No internet connection");
			isConnected = false;
		}
		return isConnected;
	}	




	/**
	 * The confirmation dialog's builder uses the enclosing activity for strings, the network check
	 * and toasts, and one shared listener for both buttons.
	 */
	public class deleteWifi extends AlertDialog.Builder {

		/**
		 * TAG for Logging
		 */
		private static final String LOGTAG = "deleteWifi";

		/**
		 * Constructor
		 */
		public deleteWifi(Context context) {
			super(context);
			TLog.v(LOGTAG, "deleteWifi()");
			setTitle(getResources().getString(R.string.removing_hotspot));
			setIcon(R.drawable.delwifi);	
			setMessage(getString(R.string.wifi_are_you_sure));
			DialogClickListener dl = new DialogClickListener();
			setPositiveButton(getString(R.string.yes), dl);
			setNegativeButton(R.string.cancel, dl);
		}

		/**
		 * Handles click events.
		 *
		 */
		private class DialogClickListener implements DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int which) {
				TLog.v(LOGTAG, "onClick()");

				switch (which) {
				// cancel() triggers the activity's cancel listener, which sets canceled, so the
				// dismiss that follows starts no deletion.
				case Dialog.BUTTON_NEGATIVE:
					dialog.cancel();
					return;
				case Dialog.BUTTON_POSITIVE:
					// With a network, Yes only logs: the dialog closes itself after the click and
					// the dismiss listener starts the deletion; without one, the cancel stops it.
					if (isNetConnected()) {
						TLog.d(LOGTAG, "ready to delete");
					} else {
						Toast.makeText(PrefsWifiList.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
						dialog.cancel();
					}
					return;
				}
			}
		}
	}


}
