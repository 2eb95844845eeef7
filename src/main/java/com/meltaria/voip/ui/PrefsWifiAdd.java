/*
 * Lets the user register the wifi network the device is connected to, with its address and
 * coordinates, on the backend server. onResume starts GPS updates and shows the connected SSID,
 * and each fix is reverse-geocoded into the address fields. Pressing next runs gonext, which reads
 * the SSID and geocodes a typed address when no position is known. A worker thread then asks the
 * server whether the SSID is unique and posts to uiRNameCallback, which shows either the register
 * button or a field for proposing another name. Pressing register runs register() on another
 * worker thread, and uiRegCallback reports the result; the worker threads and handlers share the
 * coordinates, address strings, regSsid, ssidStatus and the success flags.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Add a wifi hotspot
 */
public class PrefsWifiAdd extends Activity implements LocationListener {
	
	private final static String LOGTAG = "PrefsWifiAdd";
	
    /** meltaria backend server api informations */
    private final String host = TribConfig.API_URL;
    /**
     * Partner credentials sent with both the SSID uniqueness check and the hotspot registration.
     */
    private final String partnerName = TribConfig.PARTNER_API_NAME;
    private final String partnerKey = TribConfig.PARTNER_KEY;
    /**
     * Written by the registration thread and read by uiRegCallback once the message arrives.
     */
    private boolean isRegSuccess = false;
    
    TextView tex_help;
    Button but_next,  but_register;
    EditText edi_ssid, edi_street, edi_city, edi_state, edi_country;
    CheckBox cb_is_secured;
    TextView tex_ssid;
       
    /**
     * Shown by the register button and dismissed in uiRegCallback.
     */
    private ProgressDialog progDialog = null;
    /**
     * Shown before processGoNext starts and dismissed in uiRNameCallback, whatever the outcome.
     */
    private ProgressDialog progRnameDialog = null;
    /**
     * A pair of 0 values means no position is known. It is set by a GPS fix or by setCoordinnates,
     * and cleared by the text watchers whenever an address field changes.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Filled in onResume only when an SSID is reported, empty otherwise, and sent with the
     * registration.
     */
    String mac = "";
    /**
     * The address parts are mirrored into the four edit texts and sent with the registration.
     */
    String street = "";
    String city = "";
    String region = ""; // Or state, or county, etc depending on the country
    String country = "";
    
	/**
	 * SSID for which an address was already resolved; onLocationChanged skips reverse geocoding
	 * while the connected SSID equals it.
	 */
	String lastSsidAddr = "";

    /**
     * Values of ssidStatus, set by the processGoNext thread and switched on in uiRNameCallback;
     * the initial 0 matches none of them and falls to the default branch.
     */
    private final static int CURRENT_AVAILABLE = 1;
    private final static int CURRENT_NOT_AVAILABLE = 2;
    private final static int PROPOSED_AVAILABLE = 3;
    private final static int PROPOSED_NOT_AVAILABLE = 4;
    
    LocationManager locationManager = null;
    

    /**
     * Minimum distance, in meters, between GPS updates.
     */
    private final static float TWENTY_METERS = 20.0f;

    
    /**
     * Minimum time between GPS updates in milliseconds: 1000 * 60 * 2 = 120000, two minutes.
     */
    private final static int TWO_MINUTES = 1000 * 60 * 2;
    
    /**
     * Connected SSID taken by gonext, replaced by the typed proposal when the connected one is
     * taken; stored in the register button's tag for register().
     */
    private String regSsid = "";
    /**
     * Result of the last availability check; it is not reset between presses of next.
     */
    private int ssidStatus = 0;
    /**
     * Set by whichever worker thread ran last and read by both handlers to choose between a result
     * and a no-connection toast.
     */
    private boolean isNetCnxValid = false;
    
	/**
     * Called when the activity is first created
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		TLog.v(LOGTAG, "onCreate()");
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_wifi_register_add);
        ScrollView scr_main = (ScrollView)findViewById(R.id.scr_main);
        if(scr_main != null){
        	scr_main.setBackgroundResource(TribConfig.BG);
        }
        
        tex_help = (TextView)findViewById(R.id.tex_register_help);
        tex_ssid = (TextView)findViewById(R.id.tex_ssid);
        but_next = (Button)findViewById(R.id.but_next);
        but_register = (Button)findViewById(R.id.but_register);

		edi_ssid = (EditText)findViewById(R.id.edi_ssid);
        
        edi_street = (EditText)findViewById(R.id.edi_street);
        edi_city = (EditText)findViewById(R.id.edi_city);
        edi_state = (EditText)findViewById(R.id.edi_state);
        edi_country = (EditText)findViewById(R.id.edi_country);
        cb_is_secured = (CheckBox)findViewById(R.id.cb_is_secured);

	    but_next.setBackgroundResource(TribConfig.BUTTON_BG);
	    but_register.setBackgroundResource(TribConfig.BUTTON_BG);
	    
	    // Any edit to an address field clears the coordinates, so a position found for another
	    // address is not sent with hand-typed text; gonext then geocodes the typed address.
	    // Setting the text from code triggers these watchers too.
	    edi_street.addTextChangedListener(new TextWatcher(){
	       
	       @Override
	       public void afterTextChanged(Editable s) {
	           latitude = 0;
	           longitude = 0;
	       }

	       @Override
	       public void beforeTextChanged(CharSequence s, int start, 
	         int count, int after) {
	           
	       }

	       @Override
	       public void onTextChanged(CharSequence s, int start, 
	         int before, int count) {

          
	       }
	    });

	    edi_city.addTextChangedListener(new TextWatcher(){
	       
	       @Override
	       public void afterTextChanged(Editable s) {
	           latitude = 0;
	           longitude = 0;
	       }

	       @Override
	       public void beforeTextChanged(CharSequence s, int start, 
	         int count, int after) {
	           
	       }

	       @Override
	       public void onTextChanged(CharSequence s, int start, 
	         int before, int count) {

          
	       }
	    });

	    edi_state.addTextChangedListener(new TextWatcher(){
	       
	       @Override
	       public void afterTextChanged(Editable s) {
	           latitude = 0;
	           longitude = 0;
	       }

	       @Override
	       public void beforeTextChanged(CharSequence s, int start, 
	         int count, int after) {
	           
	       }

	       @Override
	       public void onTextChanged(CharSequence s, int start, 
	         int before, int count) {

          
	       }
	    });

	    edi_country.addTextChangedListener(new TextWatcher(){
	       
	       @Override
	       public void afterTextChanged(Editable s) {
	           latitude = 0;
	           longitude = 0;
	       }

	       @Override
	       public void beforeTextChanged(CharSequence s, int start, 
	         int count, int after) {
	           
	       }

	       @Override
	       public void onTextChanged(CharSequence s, int start, 
	         int before, int count) {

          
	       }
	    });
        

        
	    // gonext may show dialogs, but it returns no status, so the check starts whenever an SSID
	    // exists; uiRNameCallback then ignores the result if the coordinates are still 0.
	    but_next.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {

				if (isNetConnected())
				{
					gonext();
					// gonext leaves regSsid empty when not on wifi, so no progress dialog is shown
					// and no check is started.
					if (regSsid == null || regSsid.equals("")) return;
					progRnameDialog = ProgressDialog.show(PrefsWifiAdd.this,  
							getResources().getString(R.string.menu_register_wifi), getResources().
			    			getString(R.string.login_login_progress), true,false);    	    	    
					// The progress dialog is indeterminate and not cancelable, so it stays until
					// uiRNameCallback dismisses it.
					processGoNext();
				}
				else
				{
					Toast.makeText(PrefsWifiAdd.this, R.string.no_internet_connection,Toast.LENGTH_LONG).show();
				}

	        }
	    });

	    but_register.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				//Register

				progDialog = ProgressDialog.show(PrefsWifiAdd.this,  
						getResources().getString(R.string.menu_register_wifi), getResources().
		    			getString(R.string.registering2), true,false);
				//The processing of registration
				registerNewHotspot();
				// Hiding the button blocks a second registration while the thread runs;
				// uiRegCallback makes it visible again.
				but_register.setVisibility(View.GONE);
				
	        }
	    });
    }
	
	@Override
	public void onPause() {
		
		if (locationManager != null)
		{
			// Stops GPS callbacks while paused; the field is cleared so onResume always requests a
			// new manager and new updates.
			locationManager.removeUpdates(this);
		}
		locationManager = null;
		
		super.onPause();
	}
    
	@Override
	protected void onResume() {
		TLog.v(LOGTAG, "onResume()");
		
        super.onResume();
        
        locationManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
        // Requested from the main thread, so onLocationChanged runs on the main thread and may
        // update the views directly.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TWO_MINUTES, TWENTY_METERS, this);
        
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
        WifiInfo wifiInfo = wifiManager.getConnectionInfo ();
        String SSID = wifiInfo.getSSID();
        // A null SSID is shown as empty, and the MAC address is only read when an SSID is present.
        if(SSID==null) { 
            SSID = "";
        	} else { 
        	mac = wifiInfo.getMacAddress ();
            if(mac==null) { 
                mac="";              
            	}
        }
        tex_ssid.setText(SSID.toString());
    	// Refills the fields from the stored address when returning to the activity with a known
    	// position.
    	if(!(longitude == 0 && latitude == 0))
    	{
    		// setting the fields resets the coordinates through the text watchers
        	double tmpLat = latitude;
        	double tmpLng = longitude;
    		
        	edi_street.setText(street);
            edi_city.setText(city);
            edi_state.setText(region);
            edi_country.setText(country);    
            
            // Restores the coordinates that the text watchers cleared while the fields were being
            // set.
            latitude = tmpLat;
            longitude = tmpLng;
            
    	}
    	else
    	{    	
        	TLog.v(LOGTAG, "longitude and latitude are 0");
    	}    
           
        // The help text stays hidden until the server reports the SSID as taken.
        but_next.setText(getResources().getText(R.string.pref_done));
        tex_help.setVisibility(View.GONE); 
 	}

	/**
	 * Stores the fix, reverse-geocodes it at most once per SSID while a network is up, then
	 * rewrites the address fields.
	 */
	public void onLocationChanged(Location loc)
	{
    	TLog.v(LOGTAG, "onLocationChanged()");
    	
    	if (loc != null)
    	{
    		latitude = loc.getLatitude();
    		longitude = loc.getLongitude();
    	}
    	
    	 if(longitude == 0 && latitude == 0)
 		{
        	TLog.v(LOGTAG, "longitude and latitude are 0");
		}
    	 else if (isNetConnected())
    	 {
    		    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
    	        WifiInfo wifiInfo = wifiManager.getConnectionInfo ();
    	        String ssidAddr = wifiInfo.getSSID();
    	        if (ssidAddr == null) { 
    	        	TLog.w(LOGTAG, "Unable to get the SSID");
    	        }
    	        else if (ssidAddr.equals(lastSsidAddr))
    	        {
    	        	TLog.d(LOGTAG, "We already have an addr for this SSID");
    	        }
    	        else
    	        {
    	        	// Only the first result is used; the address parts are left unchanged when
    	        	// nothing is found.
    	        	List<Address> addresses = GeoAddress.getGeographicAddress(this, latitude, longitude, 1, 300, 5);
         
    	        	if (addresses.size() > 0)
    	        	{
		        	   	// Null parts become empty strings so later equals checks and string
		        	   	// joining never see null.
		        	   	street = addresses.get(0).getAddressLine(0);
		        	   	if (street == null)
		        	   	{
		        	   		street = "";
		        	   	}
		        	   	city = addresses.get(0).getLocality();
		        	   	if (city == null)
		        	   	{
		        	   		city = "";
		        	   	}
		        	   	region = addresses.get(0).getAdminArea();
		        	   	if (region == null)
		        	   	{
		        	   		region = "";
		        	   	}
		        	   	country = addresses.get(0).getCountryName();
		        	   	if (country == null)
		        	   	{
		        	   		country = "";
		        	   	}
		        	   	// Marks this SSID as resolved, so later fixes on the same network keep the
		        	   	// address already shown or typed.
		        	   	lastSsidAddr = ssidAddr;
    	        	}
    	        }
        }
    	// Setting the fields fires the text watchers, which zero the coordinates; the lines after
    	// this restore them from the fix.
    	edi_street.setText(street);
        edi_city.setText(city);
        edi_state.setText(region);
        edi_country.setText(country);
        
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        
	}

	/**
	 * Required by LocationListener; provider and status changes need no handling here.
	 */
	public void onProviderDisabled(String provider){
	}
	
	public void onProviderEnabled(String provider)
	{
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}

	
	/**
	 * Reads the connected SSID into regSsid and, when no position is known, takes the typed
	 * address and tries to geocode it.
	 */
	private void gonext()
	{
		TLog.v(LOGTAG, "gonext()");
		
        WifiManager wifiManager = (WifiManager) getSystemService (Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo ();
        regSsid = wifiInfo.getSSID();
        // Not connected to wifi: regSsid stays null or empty, which the click handler checks
        // before starting the availability check.
        if(regSsid==null||regSsid.equals("")){
        	//wifi not setup      	
    		TLog.v(LOGTAG, "nowifi");
        	Toast.makeText(this, getResources().getText(R.string.reg_nowifi) , Toast.LENGTH_LONG).show();              	
        	return;
        } 
     
        // Only longitude is tested here. A text watcher clears both values, so a typed address
        // always reaches this branch.
        if((longitude == 0))
        {
        	
           	TLog.v(LOGTAG, "nogps");
        	//no gps were found        	
        	
        	street = edi_street.getText().toString();
        	city = edi_city.getText().toString();
        	region = edi_state.getText().toString();
        	country = edi_country.getText().toString();
        	
            // Region is not tested, so an address with only a region counts as empty.
            if((street.equals("")&&city.equals("")&&country.equals("")))
            {
            	
            	Toast.makeText(this, getResources().getText(R.string.reg_nogps) , Toast.LENGTH_LONG).show();              	
            	
            	Dialog foundNothingDlg = new AlertDialog.Builder(this)
            	.setIcon(0)
            	.setTitle(getResources().getString(R.string.failed_to_find_address))
            	.setPositiveButton(R.string.OkButton, null)
            	.setMessage(getResources().getString(R.string.reg_nogps))
            	.create();
            	foundNothingDlg.show();
            }
            
            else if (!setCoordinnates())
            {
            	Dialog invalidInfoDlg = new AlertDialog.Builder(this)
            	.setIcon(0)
            	.setTitle(getResources().getString(R.string.failed_to_find_address))
            	.setPositiveButton(R.string.OkButton, null)
            	.setMessage(getResources().getString(R.string.address_not_found_try_again))
            	.create();
            	invalidInfoDlg.show();
            }
        }
        
	}
	
	/**
	 * Turns the typed address into coordinates and canonical address parts; returns true only when
	 * a result was applied.
	 */
	private boolean setCoordinnates() 
	{
		boolean isCoordOk = false;
		
       	if(street.equals(""))
       	{    	
       		Toast.makeText(this, getResources().getText(R.string.enter_street_router) , Toast.LENGTH_LONG).show();             
       	}
       	else
       	{
        	// Empty parts are skipped, so street "1 Main St", city "", region "Ontario" and
        	// country "Canada" give "1 Main St, Ontario, Canada".
        	String locationName = street;
        	if (!city.equals(""))
        	{
        		locationName += ", " + city;
        	}
        	if (!region.equals(""))
        	{
        		locationName += ", " + region;
        	}
        	if (!country.equals(""))
        	{
        		locationName += ", " + country;
        	}
        	
        	TLog.v(LOGTAG, "location requested: " + locationName );
        	
        	List<Address> addresses = GeoAddress.getGeoAddrFromLocationName(this, locationName, 5, 500, 5);
       	
	       	if (addresses != null)
	       	{
        	   	if(addresses.size()>0)
        	   	{
    	       		
        	   		int index = 0;
        	   		
    	       		// Prefers the first result whose locality contains the typed city, ignoring
    	       		// case: typed "york" matches "New York". Without a match, index stays 0.
    	       		if (!city.equals(""))
    	       		{
    	       			for (int k = 0; k < addresses.size(); k++)
	    	       		{
	        	       		TLog.v(LOGTAG, "try to find the requested city");
	        	       		String cityTemp = addresses.get(k).getLocality();
	        	       		// A result with no locality ends the search, keeping the choice found
	        	       		// so far or index 0.
	        	       		if (cityTemp == null) { TLog.v(LOGTAG, "city is null"); break; }
	        	       		if (cityTemp != null) { cityTemp = cityTemp.toLowerCase(); }
	        	       		if (cityTemp.contains(city.toLowerCase()))
	        	       		{
	        	       			TLog.v(LOGTAG, "the city seems to be the same");
	        	       			index = k;
	        	       			break;
	        	       		}
	    	       		}	    	       			
    	       		}

        	       	// The typed fields are replaced by the geocoder's values for the chosen
        	       	// result.
        	       	street = addresses.get(index).getAddressLine(0);
        	       	if (street == null) { street = ""; }
        	       	
        	       	city = addresses.get(index).getLocality();
        	       	if (city == null) { city = ""; }
        	       	
        	       	region = addresses.get(index).getAdminArea();
        	       	if (region == null) { region = ""; }
        	       	
        	       	country = addresses.get(index).getCountryName();
        	       	if (country == null) { country = ""; }
        	       	
        	       	// Marks the displayed SSID as resolved so later GPS fixes do not replace the
        	       	// geocoded address.
        	       	lastSsidAddr = tex_ssid.getText().toString();
        	       	
                	// These setText calls fire the watchers that zero the coordinates, so the
                	// coordinates must be assigned after them.
                	edi_street.setText(street);
                    edi_city.setText(city);
                    edi_state.setText(region);
                    edi_country.setText(country);
                    
                    latitude = addresses.get(index).getLatitude();
                    longitude = addresses.get(index).getLongitude();
                    
                    TLog.v(LOGTAG, "we found the coordinates, lat: " + latitude + ", lng: " + longitude);
                    
        	       	isCoordOk = true;

        	   	}
	       	}
       	}
       	
       	return isCoordOk;
	}
	
	/**
     * isUniqueSSID
     * @param ssid String
     * @return True if unique
     */
    private boolean isUniqueSSID(String ssid) {
    	TLog.v(LOGTAG, "isUniqueSSID()");
    	
        ValidateAPIRequest vapi = new ValidateAPIRequest();	
        boolean isUniq = false;
        try   {
        	String ssidUrlE = URLEncoder.encode(ssid, "utf-8");
        	isUniq = vapi.isSsidUniq(host, partnerName, partnerKey, ssidUrlE);
		} catch (UnsupportedEncodingException e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
        
        return isUniq;
    }

	/**
	 * Runs on the registration thread. It returns true only if both connectivity checks pass and
	 * the backend accepts the hotspot, and it records in isNetCnxValid whether the network was
	 * usable.
	 */
	private boolean register()
	{
		TLog.v(LOGTAG, "register()");
		
		boolean isReg = false;
		
		if (isNetConnected())
		{
			//Internet available
			//Get current user
			
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        String satellite = prefs.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);
	        String host = TribConfig.API_URL;
	        // Checks that both the preferred gateway and the API host can be reached, not just
	        // that a network interface is up.
	        isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, host, 2000);
	   
	        if (isNetCnxValid)
	        { 
	        	String username = prefs.getString("username", "");
		        String realpassword = prefs.getString("password", "");	
		        // Only the hashed form of the stored password is sent.
		        String password = PasswordHasher.hashPassword(realpassword);
		        //register to meltaria server
		        UpdateDB udb = new UpdateDB(this);
		        boolean isSecured = false;
		        if(cb_is_secured.isChecked()){
		        	isSecured = true;
		        } 
		        // The tag holds the SSID that the availability check approved, either the
		        // connected one or the proposal.
		        String ssid = (String) but_register.getTag();
		        
		        isReg = udb.registerMyHotspot(host, partnerName, partnerKey, username, password, 
		        			latitude, longitude, ssid, isSecured, mac, street, city, region, country);
	        }
	        else
	        {
	        	isNetCnxValid = false;
	        }
		}
		else
		{
			isNetCnxValid = false;
		}
		
		return isReg;
	}

    /**
     * Checks only the local network state; server reachability is tested separately through
     * NetAccess.
     */
    private boolean isNetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info == null || !info.isConnected()) {
        	TLog.w(LOGTAG, "No internet connection");
            return false;
        }
        return true;
    }
    
    /**
     * Checks in the background whether the SSID (or the proposed one) is available
     */
	private void processGoNext() {
		TLog.d(LOGTAG, "processGoNext()");
		
		// Network calls run off the main thread; results go through fields and a message to
		// uiRNameCallback.
		Thread thrd = new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PrefsWifiAdd.this);
					String satellite = sp.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);
					String host = TribConfig.API_URL;
					isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, host, 2000);
					if (isNetCnxValid)
					{
						// The connected SSID is always checked first, because gonext resets
						// regSsid each press. On the first refusal the proposal field is not yet
						// enabled, so the status is CURRENT_NOT_AVAILABLE. On a later press with
						// text in it, the proposal itself is checked.
						if(!isUniqueSSID(regSsid)){	        
					        	TLog.v(LOGTAG, "current SSID unavail");
					        	// current ssid is not available
						        ssidStatus = CURRENT_NOT_AVAILABLE;
						        
								if(edi_ssid.isEnabled() && !edi_ssid.getText().toString().equals("")){
									// maybe the edittext was already enabled for proposing a new SSID name 
									regSsid = edi_ssid.getText().toString();
									
						        	TLog.v(LOGTAG, "new ssid proposed: " + regSsid);
						        	
									if(!isUniqueSSID(regSsid)){
										// current proposed is not available
										TLog.v(LOGTAG, "not avail");
										
										ssidStatus = PROPOSED_NOT_AVAILABLE;
									} else {
										// proposed is available
										TLog.v(LOGTAG, "avail");
										
										ssidStatus = PROPOSED_AVAILABLE;
									} 
								}
					    } else {    
					        TLog.v(LOGTAG, "current is avail");
					    	
					        //current ssid is available
					        ssidStatus = CURRENT_AVAILABLE;
					    } 
					}
					else
					{
						isNetCnxValid = false;
					}


					// Sent even when the connectivity check failed, so the handler can show the
					// no-connection toast and dismiss the dialog.
					uiRNameCallback.sendEmptyMessage(0);
				} catch (Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
				}
			}
		};
		thrd.start();		 
	}

	/**
	 * Updates the UI after the SSID availability check
	 */
	private final Handler uiRNameCallback = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs there and may
		// change views.
		public void handleMessage(Message msg) {
			try {
				
				if (isNetCnxValid)
				{
					// Without a position the availability result is not acted on; the user must
					// fix the address and press next again.
					if ((longitude == 0) && (latitude == 0))
					{
						TLog.d(LOGTAG, "longitude and latitude are still 0");
					}
					else
					{
						switch(ssidStatus){
						case (CURRENT_AVAILABLE):
							Toast.makeText(PrefsWifiAdd.this, getResources().getText(R.string.reg_avail), Toast.LENGTH_LONG).show();   
							
							edi_ssid.setEnabled(false);
							tex_help.setVisibility(View.GONE);
							edi_ssid.setVisibility(View.GONE);
							but_next.setVisibility(View.GONE);
							but_register.setVisibility(View.VISIBLE);
							// register() reads the SSID back from this tag.
							but_register.setTag(regSsid);
							break;
						// The help text asks for another name, and the now enabled field is
						// checked on the next press.
						case (CURRENT_NOT_AVAILABLE):
							// MUST enter proposal
							tex_help.setText(getResources().getText(R.string.wifi_reg_needuniq));
							edi_ssid.setVisibility(View.VISIBLE);
							edi_ssid.setEnabled(true);
							break;
						case (PROPOSED_AVAILABLE):
							Toast.makeText(PrefsWifiAdd.this, getResources().getText(R.string.reg_avail), Toast.LENGTH_LONG).show();   
							// Shows the proposed name in place of the connected SSID.
							tex_ssid.setText(regSsid);
							edi_ssid.setEnabled(false);
							tex_help.setVisibility(View.GONE);
							edi_ssid.setVisibility(View.GONE);
							but_next.setVisibility(View.GONE);
							but_register.setVisibility(View.VISIBLE);
							but_register.setTag(regSsid);
							break;
						case (PROPOSED_NOT_AVAILABLE):
							Toast.makeText(PrefsWifiAdd.this, getResources().getText(R.string.wifi_reg_notavail), Toast.LENGTH_LONG).show();   
							break;
						default:
							TLog.d(LOGTAG, "something wrong with ssid process");
							break;
						}
					}
				}
				else
				{
					Toast.makeText(PrefsWifiAdd.this, getResources().getString(R.string.no_internet_connection).toString(), Toast.LENGTH_LONG).show();  
				}

				progRnameDialog.dismiss();
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				e.printStackTrace();
			} 
		}
	};
	 
	/**
     * Updates the UI after the hotspot registration
     */
	private final Handler uiRegCallback = new Handler() {
        // On success the activity finishes and opens PrefsWifi; on failure it stays so the user
        // can retry.
        public void handleMessage(Message msg) {
            try {

	             	        
	            if(isNetCnxValid)
	            {
	            	if(isRegSuccess)
		            {
		            	Toast.makeText(PrefsWifiAdd.this, R.string.wifi_hotspot_was_registered, Toast.LENGTH_LONG).show();
		            	
		            	PrefsWifiAdd.this.finish();
		            	
		            	//Go to the register hotspot menu
		            	Intent configureIntent = new Intent(PrefsWifiAdd.this, PrefsWifi.class);
		                startActivity(configureIntent);
		            }
		            else
		            {
		                Toast.makeText(PrefsWifiAdd.this, R.string.failed_to_register_wifi_hotspot, Toast.LENGTH_LONG).show();
		            }
	            }
	            else
				{
					Toast.makeText(PrefsWifiAdd.this, getResources().getString(R.string.no_internet_connection).toString(), Toast.LENGTH_LONG).show();  
				}
                
                // Restores the register button hidden by its click handler, so a failed
                // registration can be retried.
                but_register.setVisibility(View.VISIBLE);
                progDialog.dismiss();
            } catch (Exception e) {
            	TLog.e(LOGTAG, e.toString());
                e.printStackTrace();
            } 
        }
    };
    
	/**
     * Registers the hotspot in the background
     */
    private void registerNewHotspot() {
    	TLog.d(LOGTAG, "registerNewHotspot()");
    	
        Thread thrd = new Thread() {
            public void run() {
                try {
                    isRegSuccess = register();

                    uiRegCallback.sendEmptyMessage(0);
                } catch (Exception e) {
                	TLog.e(LOGTAG, e.toString());
                    e.printStackTrace();
                }
            }
        };
        thrd.start();       
    }

}
