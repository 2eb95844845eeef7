/*
 * Lets the user place a number either through the regular carrier or through the VoIP service.
 * onCreate reads the "number" extra and normalizes it. If the "carrier_choice" preference is
 * false, it dials through the carrier at once and finishes. Otherwise it shows a title-less dialog
 * layout and starts SipService. It labels the number with a country looked up from the app's
 * content provider tables, or with the "other" label when the number does not start with a digit.
 * The carrier button dials a tel: URI; the VoIP button hands the normalized number to
 * DialpadState.pendingDial and opens SipHome. Both buttons finish this activity.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.service.SipService;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.PhoneNumberLookup;
import com.meltaria.voip.toolbox.UpdateDB;
import com.meltaria.voip.ui.dialpad.DialpadState;

public class MediaChooser extends Activity
{
	private static final String LOGTAG = "MediaChooser";
	final TribConfig notForUse = new TribConfig();
	/**
	 * Rows of {uid, ISOCode}, reloaded from the content provider each time the lookup branch runs.
	 */
	static String [][] countries = null;
	/**
	 * Rows of {country_uid, completeAreaCode}, queried in descending area-code order.
	 */
	static String [][] countryAreaCode = null;
	
	private UpdateDB udb;

	private static final String COUNTRY_URI_S = "content://" + TribConfig.AUTHORITY + "/country";
	private static final String COUNTRYAREACODE_URI_S = "content://" + TribConfig.AUTHORITY + "/countryareacode";
	/**
	 * providedNumber is the raw dialled string; sanitizedNumber is its normalized form used for
	 * lookup and display.
	 */
	String providedNumber;
	String sanitizedNumber;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	    TLog.v(LOGTAG, "onCreate()");

	    // obtain number
		Bundle extras = getIntent().getExtras();
		// The numbers are set only when the intent carries extras.
		if (extras != null) 
		{
			TLog.d(LOGTAG, "called with extras");
			// get the number that has been tried to dial
			providedNumber = extras.getString("number");
			
			///////////////////////////////////////////
			// normalize number
			sanitizedNumber=PhoneNumberLookup.normalizeNumber(providedNumber);
			TLog.d(LOGTAG, "called with extras number is "+providedNumber+" and sanitized number is "+sanitizedNumber);
		}
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		///////////////////////////////////////////////////////////////////
		// stop: if no carrier choice needed
		if (!prefs.getBoolean("carrier_choice", true)) {
			try {
				Intent intentCallGSM = new Intent(Intent.ACTION_CALL);
				// "#GSM" is appended to the raw, not the normalized, number.
				intentCallGSM.setData(Uri.parse("tel:" + providedNumber+"#GSM"));
				startActivity(intentCallGSM);
			} catch (Exception e) {
				TLog.e(LOGTAG, "can't dial GSM: "+e.toString());
			}
			// Returning here skips all layout and service setup.
			finish();
			return;
		}

	    // show the "dialog" without a title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // Inflate the contents of the "dialog" from xml:  
	    setContentView(R.layout.media);

		////////////////////////////////////////////////////////
		// start sip services 
		Intent serv = new Intent(this, SipService.class);
		TLog.d(LOGTAG,"start SIP service");
		// The service is started as soon as the chooser is shown, before the user picks either
		// option.
		this.startService(serv);
		
		String carrierName = getCarrierName();
		
   	  	TextView txt_note = (TextView)findViewById(R.id.txt_medianote);
   	  	String toCountry;
   	  	// Characters are compared as ints, e.g. '5' lies between '0' and '9' and takes the lookup
   	  	// branch, while '*' or '+' falls to the "other" label.
   	  	int firstChar = sanitizedNumber.charAt(0);
   	  	if ((firstChar>="0".charAt(0))&&(firstChar<="9".charAt(0))) {
				TLog.d(LOGTAG,"txt_note="+txt_note);
   	  
			//////////////////////////////
			// load country list from DB
			udb = new UpdateDB(this);
			
			/////////////////////////				
			Uri countryUri = Uri.parse(COUNTRY_URI_S);
			String [] ctrColumns = new String [] { "uid", "ISOCode" };
			Cursor ctrCurs = getContentResolver().query(countryUri, ctrColumns, null, null, "uid");
			countries = udb.getDataFromCursor(ctrCurs, ctrColumns);
			
			/////////////////////////				
			Uri countryareacodeUri = Uri.parse(COUNTRYAREACODE_URI_S);
			String [] ctrAreaColumns = new String [] { "country_uid", "completeAreaCode" };
			// longest area codes first
			Cursor ctrAreaCurs = getContentResolver().query(countryareacodeUri, ctrAreaColumns, null, null, "completeAreaCode"+" Desc");
			countryAreaCode = udb.getDataFromCursor(ctrAreaCurs, ctrAreaColumns);

   	  		PhoneNumberLookup pnumber = new PhoneNumberLookup();
   	  		// lookupRate matches the number against the two tables just loaded and returns the
   	  		// text shown in parentheses.
   	  		toCountry = pnumber.lookupRate(this,countries,countryAreaCode,sanitizedNumber);
   	  	} else {
   	  		// regard as other - cuz short and beyond
   	  		toCountry = getResources().getString(R.string.other_member);
   	  	}
   
   	  	try {
			// Example note: the formatted number followed by " (" + country + ")"; a formatting
			// exception falls to the malformed-number label instead.
			String note = PhoneNumberUtils.formatNumber(sanitizedNumber)+" ("+toCountry+")";
			txt_note.setText(note);
			TLog.d(LOGTAG,"note="+note);
		} catch (Exception e) {
			// number could not be formatted
			TLog.e(LOGTAG,"can't figure out country name: "+e.toString());
			txt_note.setText(sanitizedNumber+" (" + getResources().getText(R.string.malformed_number) + ")");
		}
   	  
   	    //////////////////////////////
   	    	// offer an option to dial another carrier
   	    	TextView tex_carrier = (TextView)findViewById(R.id.but_gsm);
   	    	// The button shows either the network operator name or the generic carrier label, as
   	    	// decided by getCarrierName.
   	    	tex_carrier.setText(carrierName);
   	  		tex_carrier.setOnClickListener(new View.OnClickListener()
   	  		{
   	  			public void onClick(View v)
   	  			{	
   	  				TLog.d(LOGTAG, "GSM carrier option");
					try {
							Intent intentCallGSM = new Intent(Intent.ACTION_CALL);
							intentCallGSM.setData(Uri.parse("tel:" + providedNumber+"#GSM"));
							startActivity(intentCallGSM);
					} catch (Exception e) {
						TLog.e(LOGTAG, "can't dial GSM: "+e.toString());
					}
			  		finish();
   	  			}
   	  		});

        ///////////////////////////////
        TextView tex_voip = (TextView)findViewById(R.id.but_voip);
        tex_voip.setText(TribConfig.SERVICE_NAME);
        tex_voip.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
				TLog.d(LOGTAG, "VOIP option");
                
                ///////////////////////////////////////////
                // sanitize and move number to static field
                String sanitizedNumber=PhoneNumberLookup.normalizeNumber(providedNumber);
                // The number is passed through this static field, not the intent, so SipHome and
                // the dialpad can read it after start.
                DialpadState.pendingDial = sanitizedNumber;
			    Intent conta = new Intent(MediaChooser.this, SipHome.class);
			    startActivity(conta);
                
                finish();
            }
        });
       
        
    }
    
   /**
    * Copies s without any occurrence of c, e.g. removeChar("12-34", '-') returns "1234"; an empty
    * s returns "".
    */
   static public String removeChar(String s, char c) {
	   
	   String r = "";
	   
	   for (int i = 0; i < s.length(); i ++) {
	      if (s.charAt(i) != c) r += s.charAt(i);
	   }
	   
	   return r;
	}
    
    
    /**
     * Returns the network operator name only when SHOW_CARRIER_NAME is set and the name is
     * non-empty; otherwise it returns the regular_carrier string.
     */
    private String getCarrierName()
    {
    	TLog.v(LOGTAG,  "getCarrierName()");
    	String result;
    	if (TribConfig.SHOW_CARRIER_NAME)
    	{
    		TelephonyManager mTelephonyMgr;
        	mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
    		result = mTelephonyMgr.getNetworkOperatorName();
    		if (result == null || result.equals(""))
    		{
    			TLog.d(LOGTAG, "no carrier name");
    			result = (String) getResources().getText(R.string.regular_carrier);
    		}
    		else
    		{
    			TLog.d(LOGTAG, "carrier seems to be " + result);
    		}
    	}
    	else
    	{
    		result = (String) getResources().getText(R.string.regular_carrier);
    	}
    	
    	TLog.v(LOGTAG,  "returns: " + result);
		return result;
	}

    
    

}
