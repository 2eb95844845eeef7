/*
 * Registration and login screen. On first run it installs the bundled database from a gzip asset,
 * then restores the temporary user, password and email entries from preferences. The country comes
 * from the intent's "isocountry" extra or from device detection, and it drives the displayed
 * country name and flag. Both buttons and all three focus listeners share the help text view, and
 * the two buttons have separate listener classes.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.AssetExtractor;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

import java.io.File;
import java.util.Locale;

public class Register extends Activity {

	static String logTag = "Register";
	Context context=this;
    EditText loginField;
    EditText passwordField;
    EditText emailField;	
    boolean loginEnabled = true;
    boolean passwordEnabled = true;   
    ProgressDialog progressDialog = null;
    private static String defaultCountry="US";
    String loginText = "";
    String passwordText = "";
    String emailText = "";  
    String countryIso = "";

    /**
     * Tries sources in order: SIM country, then network country, then the locale's country, then
     * "US". Only two-letter values are accepted, and the SIM and network codes are uppercased, so
     * SIM "fr" gives "FR". Any exception falls back to "US".
     */
    private String detectCountry() {
    	String result = defaultCountry;
    	try {
    		// Try to get country code from TelephonyManager service
    		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	    String sim = manager.getSimCountryIso();
    	    if (sim!=null && sim.length()==2) { // SIM country code is available
		    	AppLog.debug(logTag,"SIM country: "+sim);
    	    	return sim.toUpperCase(Locale.US);
    	    } else if(manager.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA){ // Not a CDMA device
		    	String ntw = manager.getNetworkCountryIso();
				if (ntw!=null && ntw.length()==2) { // network country code is available
			    	AppLog.debug(logTag,"NTW country: "+ntw);
					return ntw.toUpperCase(Locale.US);
				}
    	    }
	    	
	    	String cntr = context.getResources().getConfiguration().locale.getCountry();
			if (cntr!=null && cntr.length()==2) { // Get country code from locale country 
		    	AppLog.debug(logTag,"LOC country: "+cntr);
				return cntr;
			}
    	} catch (Exception e) {}
    	
    	return result;
    }    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.verbose(logTag,"onCreate()"); 

		
		this.setContentView(R.layout.register); 

        ImageView i = (ImageView)this.findViewById(R.id.ima_register_logo);
        i.setImageDrawable(getResources().getDrawable(R.drawable.icon_voip));        

        ScrollView scr = (ScrollView)this.findViewById(R.id.scr_main);				
    	if(scr!=null)scr.setBackgroundResource(R.drawable.bg_tribapp);
    	
        loginField = (EditText) findViewById(R.id.edi_register_login);				
		passwordField = (EditText) findViewById(R.id.edi_register_password);
		emailField = (EditText) findViewById(R.id.edi_register_email);
		
        final TextView resetInfoHelp = (TextView) findViewById(R.id.tex_register_help);
        Button okButton = (Button) findViewById(R.id.but_register_ok);
        Button okButton2 = (Button) findViewById(R.id.but_login_ok);
		
		// Set listeners for the text fields
		loginField.setOnFocusChangeListener( new NickFocusListener(this,resetInfoHelp));	
		passwordField.setOnFocusChangeListener( new PasswordFocusListener(this, resetInfoHelp));       		
        emailField.setOnFocusChangeListener( new EmailFocusListener2(this, resetInfoHelp));		     
        
        okButton.setOnClickListener(new RegisterClickListener2(this, resetInfoHelp, okButton));
        okButton2.setOnClickListener(new RegisterClickListener3(this, resetInfoHelp, okButton2));

        
        // Check db existence
        String dbPath = File.separator  + "data" + File.separator + "data" + File.separator + "com.meltaria.voip" + 
        		File.separator  + "databases" + File.separator;
        // Extraction happens only when this file is missing. A failed extraction is logged and the
        // screen continues without the database.
        File destDBFile = new File(dbPath,"meltaria.db");
        if (!destDBFile.exists()) {
        	AppLog.verbose(logTag,"installDatabase()");
            try {
        	    AssetExtractor.extractGzipAsset(this, "zipPrepoDB", "/data/data/com.meltaria.voip/databases", "meltaria.db"); 
            } catch (Exception e) {
      		  AppLog.error(logTag,"cant create prepo db");
            }
    		AppLog.verbose(logTag,"installDatabase() ends");
        }       
  	    // Unlike the account screen, the temporary entries are restored unconditionally; missing
  	    // keys leave empty fields.
  	    try {
    	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	    String u_name = prefs.getString("usertmp", "");
    	    loginField.setText(u_name);
    	    String u_psw = prefs.getString("pswtmp", "");
    	    passwordField.setText(u_psw);    
    	    String u_em = prefs.getString("emailtmp", "");
    	    emailField.setText(u_em);    	    	    	
    	 } catch (Exception e) {}  
  	    
		AppLog.verbose(logTag,"displayCountry()");

		ImageView image_flag = (ImageView)findViewById(R.id.img_ctryflag);
		TextView tx_ctryname = (TextView)findViewById(R.id.tx_ctryname);	    
		
		
		Intent intent = getIntent();
		if (intent.getStringExtra("isocountry")!=null) countryIso = intent.getStringExtra("isocountry").toString();
		// detectCountry always returns a two-letter code, so countryIso is never empty after this
		// line.
		if (countryIso.equals("")) countryIso = detectCountry();
		
		if (!countryIso.equals("")){
			try {
				DatabaseSync sq = new DatabaseSync(context);
				// A failed lookup or flag resolution is swallowed and leaves the layout's
				// defaults.
				String countryName = sq.queryStringAt("country", new String[]{"name"}, "ISOCode=?", 
						new String[]{countryIso}, null, 0);
				tx_ctryname.setText(countryName);
				
				Resources app_res = getResources();
				String baseimageName ="flag_"+countryIso.toLowerCase()+"48";
				
				int imageResource = app_res.getIdentifier(baseimageName, "drawable", "com.meltaria.voip");
				image_flag.setImageResource(imageResource);
			} catch (Exception e) {}
		}
		
		image_flag.setOnClickListener(new FlagClickListener3(this));
		
		ImageView image_wictr = (ImageView)findViewById(R.id.img_whatisctry);
		image_wictr.setOnClickListener(new CountryInfoClickListener3(this));	
		
		TextView emailLabel = (TextView)findViewById(R.id.tex_register_email_label);
		try {
			SpannableString cs = new SpannableString(getText(R.string.email_address));
			cs.setSpan(new UnderlineSpan(), 0, cs.length() - 1, 0);
			emailLabel.setText(cs);
		} catch (Exception ex){}
		// The underlined email label is clickable and hands off to the consent listener.
		emailLabel.setOnClickListener(new EmailConsentClickListener(this));	         

	}

}
