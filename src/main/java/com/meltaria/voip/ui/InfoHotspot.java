/*
 * Shows a map of free Wi-Fi hotspots around the device position, a searched address or wherever
 * the user drags the map. Each time the centre changes, getNewhotspotsThread takes four quadrant
 * bounds from Tools on a worker thread, refreshes the local hotspot table for each quadrant
 * through UpdateDB, and posts one message per quadrant to uiCbkHotspot. That handler advances a
 * progress dialog and, on the last step, calls addLocationMarkers, which reads the stored hotspots
 * through the content provider and draws them as pins. Address search goes through findWifi, then
 * findLocation geocodes in the background and uiCallback recentres the map, which starts the same
 * refresh. The worker threads and handlers share latitude, longitude, isNetCnxValid, isCovered and
 * the last-fetch corner fields.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.NetAccess;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.Tools;
import com.meltaria.voip.toolbox.UpdateDB;

import java.util.List;

public class InfoHotspot extends MapActivity {

	private final String LOGTAG = "InfoHotspot";
	
	MapView mapView;
	EditText txtSearchLoc;
	
	/**
	 * Content provider URI that addLocationMarkers queries for the stored hotspot rows.
	 */
	private static final String HOTSPOT_URI_S = "content://" + TribConfig.AUTHORITY + "/hotspot"; 
	
	ProgressDialog progDialog = null;
	/**
	 * Progress dialog for the quadrant refresh, replaced by each displayProgressBar call and
	 * dismissed by uiCbkHotspot; progDialog belongs to the address search.
	 */
	ProgressDialog progDialogNewHs = null;
	
	Geocoder geocoder = null;
	List<Address> addrListSearch = null;
	
	/**
	 * Top-left corner of the first quadrant at the last fetch that passed the coverage check,
	 * compared against the new first quadrant to decide whether to skip a refresh.
	 */
	private float lastHsLat = 0;
	private float lastHsLng = 0;
	
	private UpdateDB udb;

	private final int MAXIMUM_ZOOM_OUT = 15; //Global application zoom out limite
	private final int INIT_ZOOM = 17; 	//Map zoom when the activity starts
	
	/**
	 * Also the progress maximum, so uiCbkHotspot finishes once one message per quadrant has
	 * arrived.
	 */
	private final int NB_QUADRANTS = 4;
	
	/**
	 * Only used to shorten the logged range values.
	 */
	private final int N_DECIMAL = 3; //Number of decimal for longitude and latitude values
	
	/**
	 * Current map centre in degrees, written by onCreate, dispatchTouchEvent and uiCallback, and
	 * read by the worker thread and uiCbkHotspot.
	 */
	private float latitude;
	private float longitude;
	/**
	 * Set by the worker threads from the NetAccess reachability check and read by both handlers to
	 * choose between showing results and the no-connection toast.
	 */
	private boolean isNetCnxValid = false;
	/**
	 * Set on each refresh by getNewhotspotsThread; when true, addLocationMarkers skips its queries
	 * and leaves the pins already shown.
	 */
	private boolean isCovered = false;
	/**
	 * Centre used by the last refresh; dispatchTouchEvent only refetches when the centre differs
	 * from it.
	 */
	private GeoPoint lastCenterPos;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TLog.d(LOGTAG, "onCreate");
		
		setContentView(R.layout.info_hotspot);
		mapView = (MapView)findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		
		ImageView but_search = (ImageView)findViewById(R.id.but_search);
		txtSearchLoc = (EditText)findViewById(R.id.etx_location);
		
		geocoder = new Geocoder(this);
		
		but_search.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtSearchLoc.getWindowToken(), 0);
						
						String searchLoc = txtSearchLoc.getText().toString();
						findWifi(searchLoc);
					}
				}
				);
		
		txtSearchLoc.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView arg0, int arg1,
							KeyEvent arg2) {
						if (arg1 == EditorInfo.IME_ACTION_DONE){

							String searchLoc = txtSearchLoc.getText().toString();
							findWifi(searchLoc); 	
						}	
						// Returning false lets the editor still apply its default handling of the
						// action.
						return false;
					}
				}
				);

		MapController mc = mapView.getController();
		
		// The result is parsed as longitude, then latitude, separated by a comma; an empty string
		// means no location is known.
		String lngLat = Tools.getDeviceLongitudeLatitude(this);
		if("".equals(lngLat)) {
			//No location available, let's put the default NYC
			Toast.makeText(this, getString(R.string.enable_my_location), Toast.LENGTH_LONG).show();
			longitude = -74005974/(float)1E6;
			latitude = 40714350/(float)1E6;
		}else {
			// For "2.35,48.85" the first part is the longitude 2.35 and the second the latitude
			// 48.85.
			longitude = Float.parseFloat(lngLat.split(",")[0]);
			latitude = Float.parseFloat(lngLat.split(",")[1]);
			
		}
		
		// GeoPoint takes microdegrees, so 48.85 becomes 48850000; the int cast truncates toward
		// zero.
		GeoPoint pCenter = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
		
		//We put the first new range for hotspot
		lastHsLat = latitude; 
		lastHsLng = longitude;
		
		mc.setZoom(INIT_ZOOM);
		lastCenterPos = pCenter;
		
		// The dialog must exist before the thread starts, because every quadrant message
		// increments it.
		displayProgressBar(NB_QUADRANTS);
		getNewhotspotsThread();
		
		mapView.invalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		TLog.d(LOGTAG, "dispatchTouchEvent");
		// The map handles the gesture first, so the centre and zoom level read below already
		// reflect it.
		boolean result = super.dispatchTouchEvent(event);
		
		// Acting only on a finger lift starts at most one refresh per gesture, and only when the
		// centre actually moved.
		if(event.getAction() == MotionEvent.ACTION_UP){
			GeoPoint mapCenter = mapView.getMapCenter();
			if(!lastCenterPos.equals(mapCenter)){
				
				longitude = (float)mapCenter.getLongitudeE6()/1E6f;
				latitude = (float)mapCenter.getLatitudeE6()/1E6f;
				
				displayProgressBar(NB_QUADRANTS);
				getNewhotspotsThread();
				
				lastCenterPos = mapCenter;
			}
		}
		
		// Zoom-out is enabled only above level 15; at 15 or below it is disabled so the user
		// cannot go past the limit.
		if(mapView.getZoomLevel() > MAXIMUM_ZOOM_OUT){
			mapView.getZoomButtonsController().setZoomOutEnabled(true);
			TLog.d(LOGTAG, "zoom out enabled");
		}
		else{
			mapView.getZoomButtonsController().setZoomOutEnabled(false);
			TLog.d(LOGTAG, "zoom out disabled");
		}
		
		
		return result;
	}
	
	/**
	 * Check if there is an avaibale internet connection to perform the
	 * location research. If no connection a Toast tells the user that
	 * there is no internet connection.
	 * @param searchLoc
	 * 
	 */
	public void findWifi(String searchLoc){
		
		TLog.d(LOGTAG, "findWifi");
		ConnectivityManager connectivity = 
				(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);

		// Only an active, connected network is checked here; reachability of the servers is tested
		// later in findLocation.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()){
			// An empty search is only logged, with no dialog.
			if(searchLoc.equals("")){
				TLog.d(LOGTAG, "Empty text");
			}else{
				// The indeterminate, non-cancelable dialog stays up until uiCallback dismisses it
				// after geocoding.
				progDialog = ProgressDialog.show(InfoHotspot.this,
						getResources().getString(R.string.search_processing), getResources().getString(R.string.finding_address), true, false);
				findLocation(searchLoc);
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Centers the map on the location entered by the user
	 * and loads the hotspots around it.
	 */
	private final Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			// Runs on the main thread after findLocation finishes; isNetCnxValid and
			// addrListSearch were set by that thread.
			if(isNetCnxValid) {
				if(addrListSearch == null || addrListSearch.size() <= 0) {
					Dialog foundNothingDlg = new AlertDialog.Builder(InfoHotspot.this)
					.setIcon(0)
					.setTitle(getResources().getString(R.string.failed_to_find_address))
					.setPositiveButton(R.string.OkButton, null)
					.setMessage(getResources().getString(R.string.address_not_found_try_again))
					.create();
					foundNothingDlg.show();
				}else{
					// Only the first of up to three geocoder matches is used.
					latitude = (float)addrListSearch.get(0).getLatitude();
					longitude = (float)addrListSearch.get(0).getLongitude();
					
					int lat = (int)(latitude*1E6); //Google map needs latitude and 
					int lng = (int)(longitude*1E6); //longitude to be in microdegrees
					GeoPoint pt=new GeoPoint(lat, lng);
					
					MapController mc = mapView.getController();					
					mc.setCenter(pt);
					// Recording the searched centre stops the next touch from refetching the same
					// area.
					lastCenterPos = pt;
					
					displayProgressBar(NB_QUADRANTS);
					getNewhotspotsThread();
				}
			}else{
				Toast.makeText(InfoHotspot.this, getResources().getString(R.string.no_internet_connection).toString(), Toast.LENGTH_LONG).show();
			}
			// Dismissed on every path, including not-found and no connection.
			progDialog.dismiss();
		}
	};
	
	/**
	 * This thread is launched to gather the different hotspot netspot information 
	 * that will be displayed on the map.
	 * 
	 */
	public void getNewhotspotsThread(){
		TLog.d(LOGTAG, "getNewhotspotsThread");
		Thread thrd = new Thread() 
		{

			@Override 
			public void run() 
			{
				long timestamp = 0;
				
				try {
					// Credentials and the gateway come from the default preferences; the stored
					// password is hashed before it is sent.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InfoHotspot.this);	
					String username = prefs.getString("username", "");
					String realpassword = prefs.getString("password", "");
					String satellite = prefs.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);
					
					String password = PasswordHasher.hashPassword(realpassword);
					
					String host = TribConfig.API_URL;
					String partnerName = TribConfig.PARTNER_API_NAME;
					String partnerKey = TribConfig.PARTNER_KEY;
					
					try {

						 // Read as four groups of four values, each ordered top-left latitude,
						 // bottom-right latitude, top-left longitude, bottom-right longitude;
						 // quadrant i starts at index i*4, so i = 2 uses indices 8 to 11.
						 float[] lngLatRange = Tools.getLongitudeLatitudeRangeThreeDecimal(longitude, latitude);
							
						 float topLeftLat = 0;
						 float bottomRightLat = 0;
						 float topLeftLng = 0;
						 float bottomRightLng = 0;
						 float newRangeLat = 0;
						 float newRangeLng = 0; 
						
						 int qdr = 0;
						 
						 for(int i = 0; i < NB_QUADRANTS; i++){
							 qdr++; //Quadrant
							 int a = i*4;
							 
							 topLeftLat = lngLatRange[a];
							 bottomRightLat = lngLatRange[a+1];
							 topLeftLng = lngLatRange[a+2];
							 bottomRightLng = lngLatRange[a+3];
							 
							 // The distance is computed only for quadrant 1, so all four quadrants
							 // share its covered or not-covered decision.
							 if(qdr == 1){
								 newRangeLat = Math.abs(topLeftLat - lastHsLat);
								 newRangeLng = Math.abs(topLeftLng - lastHsLng);
								 
								 TLog.d(LOGTAG, "new range latitude and longitude: " + Tools.truncate(newRangeLat, N_DECIMAL) + " " +
								 Tools.truncate(newRangeLng, N_DECIMAL) + " Middle: " + Tools.MIDDLE_THREE_DECIMAL);
							 }
	
							 // If the new first corner lies less than Tools.MIDDLE_THREE_DECIMAL
							 // from lastHsLat and lastHsLng on both axes, the area counts as
							 // already loaded and no request is made.
							 if(newRangeLat < Tools.MIDDLE_THREE_DECIMAL && newRangeLng < Tools.MIDDLE_THREE_DECIMAL){
								 TLog.d(LOGTAG, "Quadrant " + qdr + " already covered");
								 isCovered = true;
							 }else{
								 
								 if(qdr == 1){
									 isCovered = false;
								 }
								 
								 if(!isCovered){
										
									 ConnectivityManager connectivity = 
											 (ConnectivityManager)InfoHotspot.this.getSystemService(CONNECTIVITY_SERVICE);
									 NetworkInfo info = connectivity.getActiveNetworkInfo();
					
									 if (info != null && info.isConnected()){
										 
										 // Reachability of the gateway and the API host is checked
										 // again for each quadrant that is not covered.
										 isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, host, 2000);
										 
										 if(!isNetCnxValid){
											 isNetCnxValid = false;
											 TLog.w(LOGTAG, "No internet connection");
											 // On failure one message is still sent, so
											 // uiCbkHotspot sees isNetCnxValid false and dismisses
											 // the progress dialog; the remaining quadrants are
											 // abandoned.
											 uiCbkHotspot
											 .sendMessage(uiCbkHotspot
													 .obtainMessage());
											 return;
										 }
										 
										 if(qdr == 1){ //We assume that the loop will be called in the order
											 lastHsLat = topLeftLat; //top left, bottom right, bottom left, top right
											 lastHsLng = topLeftLng; //e.g: 1, 2, 3, 4
										 }
										 
										 udb = new UpdateDB(InfoHotspot.this);
											
										 // Seconds since the epoch; the same value is stored as
										 // the quadrant's last update.
										 timestamp = System.currentTimeMillis()/1000;
										 
										 TLog.d(LOGTAG, "Trying to get new hotspots loop: " + qdr);
										
										 // The previous update time is keyed by the four bounds as
										 // Float.toString strings, which must match the strings
										 // written by updateHotspotLastUpdate for the lookup to
										 // find the row.
										 String lastDate = udb.getFieldValue("hotspotUpdate", 
												 new String[]{"lastUpdate"}, 
												 "reqTopLeftLng =? AND reqBottomRightLng =? AND reqTopLeftLat =? AND reqBottomRightLat =? ", 
												 new String[]{Float.toString(topLeftLng), Float.toString(bottomRightLng), 
												 Float.toString(topLeftLat), Float.toString(bottomRightLat)}, 
												 null, 0);
										 
										 // The download result is recorded together with the new
										 // timestamp in both cases.
										 if(udb.updateHotspots(host, partnerName, partnerKey, lastDate, 
												 topLeftLng, bottomRightLng, topLeftLat, bottomRightLat, username, password, 0, timestamp, 150)){
											 udb.updateHotspotLastUpdate(Float.toString(topLeftLng), Float.toString(bottomRightLng), 
												Float.toString(topLeftLat), Float.toString(bottomRightLat), Long.toString(timestamp), true);
										 }else{
											 udb.updateHotspotLastUpdate(Float.toString(topLeftLng), Float.toString(bottomRightLng), 
												Float.toString(topLeftLat), Float.toString(bottomRightLat), Long.toString(timestamp), false);
										 }
									 }else{
										 // Without an active network the quadrant is only logged;
										 // isNetCnxValid keeps its previous value and the progress
										 // message below is still sent.
										 TLog.w(LOGTAG, "No internet connection");
									 }
								 }
							 }
							 // One message per quadrant, covered or not, moves the progress bar
							 // toward its maximum of NB_QUADRANTS.
							 uiCbkHotspot
							 .sendMessage(uiCbkHotspot
									 .obtainMessage());		 						
						 }
						 
					} catch(Exception e) {
						// Exceptions are only logged; no further progress messages are sent.
						TLog.e(LOGTAG, e.toString());
						e.printStackTrace();
					}
				} catch(Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
				}
				
			}
		};
		thrd.start();
	}

	
	/**
	 * Runs on the main thread; each message from getNewhotspotsThread counts as one quadrant step.
	 */
	private final Handler uiCbkHotspot = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			try{
				if(isNetCnxValid) {
					progDialogNewHs.incrementProgressBy(1);
					
					// Markers are drawn only when the last quadrant's message arrives, for example
					// the fourth of four.
					if(progDialogNewHs.getProgress() == progDialogNewHs.getMax() || !isNetCnxValid){
						addLocationMarkers(longitude, latitude);
						
						int lat = (int)(latitude*1E6); //Google map needs latitude and 
						int lng = (int)(longitude*1E6); //longitude to be in microdegrees
						
						GeoPoint pt=new GeoPoint(lat, lng);
						
						
						MapController mc = mapView.getController();
						
						// Below the limit the map is pulled back to level 15 and zoom-out
						// disabled, matching the rule in dispatchTouchEvent.
						if(mapView.getZoomLevel() < MAXIMUM_ZOOM_OUT){
							mc.setZoom(MAXIMUM_ZOOM_OUT);
							
							//display an explanation for zoom
							Toast.makeText(InfoHotspot.this, getString(R.string.accurate_address_plz_choose_lower_zoom), Toast.LENGTH_LONG).show();
							//disabling zoom out
							mapView.getZoomButtonsController().setZoomOutEnabled(false);
							TLog.d(LOGTAG, "zoom out disabled");
						}
						
						mc.setCenter(pt);
						
						progDialogNewHs.dismiss();
					}
						
				}else{
					// A failed reachability check closes the dialog at once, whatever the
					// progress.
					progDialogNewHs.dismiss();
					Toast.makeText(InfoHotspot.this, getResources().getString(R.string.no_internet_connection).toString(), Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * This function adds marker overlays to the map for the stored hotspots
	 * in the quadrants around the longitude and latitude passed as parameters.
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public void addLocationMarkers(float longitude, float latitude)
	{
		TLog.d(LOGTAG, "addLocationMarkers");
		
		float lati, lngi;
		
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin_wifi);
		// A single overlay collects the pins of all four quadrants.
		HotspotOverlay itemizedoverlay = new HotspotOverlay(drawable, this);
		
		udb = new UpdateDB(InfoHotspot.this);
		
		float topLeftLat = 0;
		float bottomRightLat = 0;
		float topLeftLng = 0;
		float bottomRightLng = 0;
		// Same layout as in getNewhotspotsThread: four values per quadrant, starting at index e*4.
		float[] lngLatRange = Tools.getLongitudeLatitudeRangeThreeDecimal(longitude, latitude);
		
		for(int e = 0; e < NB_QUADRANTS; e++){
			int a = e*4;
			topLeftLat = lngLatRange[a];
			bottomRightLat = lngLatRange[a+1];
			topLeftLng = lngLatRange[a+2];
			bottomRightLng = lngLatRange[a+3];
			
			//isCovered attribut is updated by the getNewHotspot method.
			if(!isCovered){
				
				TLog.d(LOGTAG, "Trying to add hotspots on the map loop: " + e);
				
				// Selects rows inside the quadrant with inclusive bounds: latitude at most the
				// top-left value and at least the bottom-right value, longitude at least the
				// top-left value and at most the bottom-right value.
				String selection = "(latitude = " + topLeftLat +
		        " OR latitude < " + topLeftLat +") " +
		        "AND (latitude = " + bottomRightLat +
				" OR latitude > " + bottomRightLat +") " +
				"AND (longitude = " + topLeftLng +
				" OR longitude > " + topLeftLng +") " +
				"AND (longitude = " + bottomRightLng +
				" OR longitude < " + bottomRightLng +")";	
				
				TLog.d(LOGTAG, "markers: " + selection);
				Uri hotspotUri = Uri.parse(HOTSPOT_URI_S);
				// The column order fixes the indices read below: 0 longitude, 1 latitude, 2 ssid,
				// 3 mac.
				String[] columns = 
					{
						"longitude",
						"latitude",
						"ssid",
						"mac"
					};
		        
		        Cursor curs = getContentResolver().query(hotspotUri, columns, selection, null, null);
		        
		        String[][] hotspotsPoints = udb.getDataFromCursor(curs, columns);
		        
		        // Old pins are removed only on the first quadrant and only when the area is not
		        // covered, so a covered area keeps the pins already shown.
		        if(a == 0)
		        	mapOverlays.clear();
		        
		        if (hotspotsPoints == null)
				{
					TLog.e(LOGTAG, "hotspotsPoints is null not good");
				} 
				else 
				{
					if(hotspotsPoints.length > 0){
						for(String[] hotspotsPoint: hotspotsPoints)
			        	{
							String lngStr = hotspotsPoint[0];
							String latStr = hotspotsPoint[1];
			        		String ssid = hotspotsPoint[2];
			        		String mac = hotspotsPoint[3];
			        		
			        		// A stored mac of "0" is shown as a blank line in the pin text.
			        		if(mac.equals("0"))
			        			mac = " ";
			        		
		        			lati = Float.parseFloat(latStr);
		        			lngi = Float.parseFloat(lngStr);
		        			// Converted to microdegrees in the same way as the map centre.
		        			GeoPoint point=new GeoPoint((int)(lati*1E6), (int)(lngi*1E6));
		        			OverlayItem overlayitem = new OverlayItem(point, ssid, 
		        					(getResources().getString(R.string.latitude)) + " " + latStr + ", \n" +
		        					(getResources().getString(R.string.longitude)) + " " + lngStr + "\n" +
		        					mac);
		        			itemizedoverlay.addOverlay(overlayitem);
			        	}
					
						// The same overlay object is added after each quadrant that has results,
						// holding every pin collected so far.
						mapOverlays.add(itemizedoverlay);
						TLog.d(LOGTAG, "Hotspot added to the map");
					}else{
						TLog.d(LOGTAG, "No hotspot found in that region");
					}
				}
			}
		}
	}
	
	/**
	 * Starts a new thread to retrieve the longitude and latitude of
	 * the requested address
	 * 
	 * @param locationName
	 * 
	 */
	private void findLocation(final String locationName) {
		TLog.d(LOGTAG, "findLocation");
		Thread thrd = new Thread() {
			@Override 
			public void run() 
			{
				try {	
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InfoHotspot.this);	
					String satellite = prefs.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);
									
					// Server reachability gates the geocoder; when the check fails, uiCallback
					// shows the no-connection toast.
					isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, TribConfig.API_URL, 2000);
					
					if(isNetCnxValid) {
						int nbTries = 0;
						// Up to five geocoder calls, one second apart, while no match comes back;
						// each call asks for up to three matches.
						while (nbTries < 5) {
							TLog.d(LOGTAG, "Trying to find the region, nb tries: " + nbTries);
							addrListSearch = geocoder.getFromLocationName(locationName, 3);
							
							if(addrListSearch == null || addrListSearch.size() == 0){
								Thread.sleep(1000);
								nbTries++;
							} else {
								// Setting the counter to the limit ends the loop on the first
								// non-empty result.
								nbTries = 5;
							}
						}	
					} else {
						isNetCnxValid = false;
					}
					
					uiCallback.sendEmptyMessage(0);
					
				} catch(Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
					// Clearing the list makes uiCallback show the not-found dialog when the
					// connection was valid; the message is still sent so progDialog gets
					// dismissed.
					addrListSearch = null;
					uiCallback.sendEmptyMessage(0);
				}
			}
		};

		thrd.start();
	}
	
	/**
	 * Method that starts a progress bar to warn the user the 
	 * application is performing tasks.
	 * 
	 * @param maximum
	 */
	private void displayProgressBar(int maximum) {
	    
		// A new dialog replaces the previous reference on every call; it is non-cancelable, so it
		// closes only through uiCbkHotspot.
		progDialogNewHs = new ProgressDialog(this);
	    progDialogNewHs.setCancelable(false);
	    progDialogNewHs.setTitle(getResources().getString(R.string.search_processing));
        progDialogNewHs.setMessage(getResources().getString(R.string.finding_free_wifi));
	    progDialogNewHs.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    progDialogNewHs.setProgress(0);
	    // The maximum equals the number of quadrant messages expected.
	    progDialogNewHs.setMax(maximum);
    	progDialogNewHs.show();
    	
	}
}
