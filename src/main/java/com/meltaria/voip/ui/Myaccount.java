package com.meltaria.voip.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.InputValidator;
import com.meltaria.voip.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Account screen: edits the stored login, password, e-mail and country, and shows the last balance
 * converted into the chosen currency.
 */
public class Myaccount extends SherlockFragmentActivity {

	Context context=this;
    EditText loginField;
    EditText passwordField;
    EditText emailField;
	SharedPreferences prefs;
	
	/**
	 * Seconds (12 hours). onResume refreshes the currency table only when its last update is older
	 * than this.
	 */
	private static long cacheDuration = 43200;
	private static final String currenciesUri = "content://com.meltaria.voip.toolbox.databasecprovider/currencies";
    
    /**
     * Rows of {code, euroRate, name} for active currencies, in the column order queried in
     * onCreate. Static, so it is shared by every instance.
     */
    static String[][] currencies = null;
    private Spinner currencySpinner;
    /**
     * Rate of USD in the same base as euroRate. It stays 1 when no USD row exists, so conversions
     * then use the raw rate.
     */
    float usdRate = 1;	
	TextView resetInfoHelp;
	String intentCountry="";
	String savedCountry="";
	final InputValidator validator = new InputValidator();
	String enteredUsername = "";
	String enteredEmail = "";
	String enteredPassword = "";
	String savedUsername = "";
	String savedPassword = "";
	String savedEmail = "";
	boolean passwordValid = true;
	boolean loginValid = true;
	boolean credentialsChanged = false;
	ProgressDialog progressDialog = null;

	/**
	 * Returns false only when the active network is missing or not connected. Any exception while
	 * asking counts as connected.
	 */
	final boolean isNetConnected2() {
		AppLog.debug("MyAccount", "isNetConnected()");
		boolean p_ret = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				p_ret = true;
			} else {
				AppLog.warn("MyAccount", "No internet connection");
				p_ret = false;
			}
		} catch (Exception e) {
			p_ret = true;
		}
		return p_ret;
	}

	/**
	 * Broadcasts an unregister request and names SipHome as the component the receiver should
	 * return to.
	 */
	static void disconnect(Myaccount myaccount) {
		AppLog.debug("MyAccount", "True disconnection...");
		Intent intent = new Intent("com.meltaria.voip.service.ACTION_OUTGOING_UNREGISTER");
		intent.putExtra("outgoing_activity", new ComponentName(myaccount.context, SipHome.class));
		myaccount.sendBroadcast(intent);
	}

	/**
	 * Reads the three fields. Shows a confirm dialog listing every changed item when something
	 * differs from the saved values. Otherwise it only restyles the fields and hides the help
	 * text.
	 */
	static void processUpdateInfo(Myaccount myaccount) {
		AppLog.debug("MyAccount", "processUpdateInfo()");
		myaccount.enteredUsername = myaccount.loginField.getText().toString();
		myaccount.enteredPassword = myaccount.passwordField.getText().toString();
		myaccount.enteredEmail = myaccount.emailField.getText().toString();
		// A non-empty but invalid e-mail is reverted to the saved one after the toast. So it never
		// counts as a change, and it is never saved.
		if (myaccount.enteredEmail != null && !myaccount.enteredEmail.equals("")) {
			if (!myaccount.validator.isValidEmail(myaccount.enteredEmail)) {
				Toast.makeText(myaccount.context, myaccount.getString(R.string.email_address), Toast.LENGTH_LONG).show();
				myaccount.enteredEmail = myaccount.savedEmail;
			}
		}
		// A blank username, password or intent country alone does not open the dialog. A cleared
		// e-mail does, because e-mail has no emptiness guard.
		if ((!myaccount.savedUsername.equals(myaccount.enteredUsername) && !myaccount.enteredUsername.equals(""))
				|| (!myaccount.savedPassword.equals(myaccount.enteredPassword) && !myaccount.enteredPassword.equals(""))
				|| !myaccount.savedEmail.equals(myaccount.enteredEmail)
				|| (!myaccount.savedCountry.equals(myaccount.intentCountry) && !myaccount.intentCountry.equals(""))) {
			String changes = "";
			// Unlike the trigger test, these checks do not skip blanks. Once the dialog opens for
			// another reason, a cleared username or password is still listed and marks
			// credentialsChanged.
			if (!myaccount.savedUsername.equals(myaccount.enteredUsername)) {
				changes = changes + "\n- " + myaccount.getString(R.string.w_common_username);
				myaccount.credentialsChanged = true;
			}
			if (!myaccount.savedEmail.equals(myaccount.enteredEmail)) {
				changes = changes + "\n- " + myaccount.getString(R.string.email_address);
			}
			if (!myaccount.savedPassword.equals(myaccount.enteredPassword)) {
				changes = changes + "\n- " + myaccount.getString(R.string.w_common_password);
				myaccount.credentialsChanged = true;
			}
			if (!myaccount.savedCountry.equals(myaccount.intentCountry) && !myaccount.intentCountry.equals("")) {
				changes = changes + "\n- " + myaccount.getString(R.string.country);
			}
			String message = myaccount.getString(R.string.save) + changes;
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myaccount.context,
					R.style.Theme_Sherlock_Dialog));
			builder.setTitle(R.string.warning);
			builder.setMessage(message);
			builder.setIcon(0);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.save, new SaveConfirmClickListener(myaccount));
			builder.setNegativeButton(R.string.cancel, new SaveCancelClickListener(myaccount));
			builder.show();
		} else {
			// Nothing changed: the fields get the accent colour and the help text is hidden.
			try {
				int color = Color.parseColor("#ff33b5e5");
				myaccount.loginField.setTextColor(color);
				myaccount.passwordField.setTextColor(color);
			} catch (Exception e) {}
			myaccount.resetInfoHelp.setVisibility(View.GONE);
		}
	}

	static void showDeleteCallLogDialog(Myaccount myaccount) {
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(myaccount.context, R.style.Theme_Sherlock_Dialog))
				.create();
		dialog.setTitle(R.string.callLog_delDialog_title);
		dialog.setMessage(myaccount.getString(R.string.callLog_delDialog_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, myaccount.getString(R.string.callLog_delDialog_yes),
				new DeleteCallLogClickListener(myaccount));
		// A null listener lets the "no" button simply dismiss the dialog.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) myaccount.getString(R.string.callLog_delDialog_no),
				(DialogInterface.OnClickListener) null);
		// show() can throw if the activity window is already gone. The failure is logged instead
		// of crashing.
		try {
			dialog.show();
		} catch (Exception e) {
			AppLog.error("MyAccount", "error while trying to show deletion yes/no dialog");
		}
	}

	/**
	 * Sets loginValid and passwordValid from the entered values. Both start true, and at most one
	 * is cleared per call.
	 */
	static void validateInfo(Myaccount myaccount) {
		AppLog.debug("MyAccount", "validateInfo()");
		myaccount.loginValid = true;
		myaccount.passwordValid = true;
		// The concatenation is validated as one string, so one bad character in either part fails
		// this first branch.
		String credentials = myaccount.enteredUsername + myaccount.enteredPassword;
		AppLog.debug("MyAccount", "user+psw length: " + credentials.length());
		// The product is positive only when both values are non-empty.
		if (myaccount.enteredUsername.length() * myaccount.enteredPassword.length() > 0) {
			if (myaccount.validator.isValidInput(credentials) && myaccount.enteredUsername.length() >= 4
					&& myaccount.enteredPassword.length() >= 4) {
				if (myaccount.enteredUsername.equals(myaccount.enteredPassword)) {
					myaccount.passwordValid = false;
					AppLog.debug("MyAccount", "username and psw are the same");
				} else {
					myaccount.loginValid = true;
					myaccount.passwordValid = true;
				}
			} else if (myaccount.validator.isValidInput(myaccount.enteredUsername)
					&& myaccount.enteredUsername.length() >= 4) {
				myaccount.passwordValid = false;
				AppLog.debug("MyAccount", "invalid psw");
			} else {
				myaccount.loginValid = false;
				AppLog.debug("MyAccount", "invalid login");
			}
		} else if (myaccount.enteredUsername.length() < 4) {
			myaccount.loginValid = false;
			AppLog.debug("MyAccount", "login length < 4");
		} else {
			myaccount.passwordValid = false;
			AppLog.debug("MyAccount", "psw length < 4");
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
	    startActivity(new Intent(context, SipHome.class));	
	    finish();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myaccount);
		
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LinearLayout main = (LinearLayout)this.findViewById(R.id.scr_main);				
    	if(main!=null)main.setBackgroundResource(R.drawable.dialpad_background);

       resetInfoHelp = (TextView) findViewById(R.id.tex_reset_info_help);
       loginField = (EditText) findViewById(R.id.edi_register_login);				
	   passwordField = (EditText) findViewById(R.id.edi_register_password);
	   emailField = (EditText) findViewById(R.id.edi_register_email);	
       
        try {
	    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	savedUsername = prefs.getString("username", "");
	    	savedPassword = prefs.getString("password", "");
	    	savedEmail = prefs.getString("email", "");
	    	savedCountry = prefs.getString("isoctry", "");
        } catch (Exception e) {}
      
        // getString may return null even with a default, so every saved value is normalised to ""
        // for the equals() checks later.
        if(savedUsername==null)savedUsername="";
        if(savedPassword==null)savedPassword="";
        if(savedEmail==null)savedEmail="";
        if(savedCountry==null)savedCountry="";       

       loginField.setText(savedUsername);
	   passwordField.setText(savedPassword);
	   emailField.setText(savedEmail);    
		
	    currencySpinner =  (Spinner)findViewById(R.id.choose_cur);		

        emailField.setOnEditorActionListener( new MyAccountEditorActionListener(this));
        Button updateAccountButton = (Button) findViewById(R.id.but_update);
        updateAccountButton.setOnClickListener(new MyAccountSaveClickListener(this));
        
        Button buycreditButton = (Button) findViewById(R.id.order);
	    buycreditButton.setOnClickListener(new BuyClickListener(this));

        Button delButton = (Button) findViewById(R.id.delcalls);
        delButton.setOnClickListener(new MyAccountActionClickListener(this));
        
	    // savedCountry is read again outside the first try, so it is set even if that block threw.
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);

		savedCountry = prefs.getString("isoctry", "");		
		if(savedCountry==null)savedCountry="";

        try {
        	prefs = PreferenceManager.getDefaultSharedPreferences(context);
        	
	    	Uri curUri = Uri.parse(currenciesUri);
	     	
	   		String[] columns = new String[] {"code","euroRate","name"}; 		
	   		// Only active currencies, ordered by apiCode. The column order fixes the indices
	   		// cur[0]=code, cur[1]=euroRate, cur[2]=name.
	   		Cursor ccur1 = context.getContentResolver().query(curUri, columns,"active=?", new String[] { "1" }, "apiCode");
	   		
	   		DatabaseSync sq = new DatabaseSync(context);
	   		
	   		currencies = sq.cursorToArray(ccur1, columns);
	   	    
	   		TextView upperycash = (TextView)findViewById(R.id.pig);
		    
		    String lastbal = prefs.getString("lastbal", "0");			   
		    // The stored balance is in thousandths of a dollar, e.g. "12345" shows as $12.35. A
		    // non-numeric value jumps to the catch below.
		    float cashF = Float.parseFloat(lastbal) / 1000;
		    
		    String cashUsd = String.format("$%.2f",cashF);
		    upperycash.setText(cashUsd+" USD ");	
		    if(currencies != null) {
		    	List<String> spinnerArray =  new ArrayList<String>();

		       	// Spinner positions match currencies indices because names are added in row order.
		       	for(String[] cur:currencies) {
		          	
		          	spinnerArray.add(cur[2]);
		            if(cur[0].equalsIgnoreCase("USD")) usdRate = Float.valueOf(cur[1]);
		        }
			    
		       	if(spinnerArray.size()>0){        	
			        currencySpinner.setVisibility(View.VISIBLE);
			        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
			
			        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        currencySpinner.setAdapter(adapter); 
	                
		        	// The saved choice is matched by display name, not code. An unknown name falls
		        	// back to position 0.
		        	String zeCurr = prefs.getString("zecurrency", "US Dollar");
		            
		            try {
	
		        	    int spinnerPostion = adapter.getPosition(zeCurr);
		        	    if(spinnerPostion<0) spinnerPostion=0;
		        	    
		        	    String curr = currencies[spinnerPostion][0];
		        	    
		        	  	float convCash=cashF;
		           		// Converts through the euro base: USD amount × rate(target) / rate(USD).
		           		// E.g. 10 USD with USD 1.1 and GBP 0.85 gives 10×0.85/1.1 ≈ 7.73 GBP. A
		           		// zero or negative balance is shown unconverted.
		           		if(cashF>0) convCash = (cashF * (Float.valueOf(currencies[spinnerPostion][1])))/usdRate;
		        	
	 		        	currencySpinner.setSelection(spinnerPostion);
	 		        	upperycash.setText(String.format("%.2f ", convCash)+curr);
	 		        	// The lookup result is discarded. This line can still throw on a code
	 		        	// shorter than two characters, which resets the spinner selection.
	 		        	String baseimageName = "flag_"+curr.substring(0,2).toLowerCase()+"48";
	 		        	getResources().getIdentifier(baseimageName, "drawable", getPackageName());

	 		            currencySpinner.setOnItemSelectedListener(new CurrencySpinnerSelectListener(this,
	 		            		upperycash,cashF));		        	
		            }catch (Exception e) {
		          	 currencySpinner.setSelection(0);
		            }
	        	} else {
	        	    currencySpinner.setVisibility(View.GONE);
	        	}
	    } else {
	         currencySpinner.setVisibility(View.GONE);
	    }
		    
	    } catch (Exception e) {
	    	AppLog.error("MyAccount","can't format bal");
	    }
	    
		AppLog.verbose("MyAccount","displayCountry()");

		ImageView image_flag = (ImageView)findViewById(R.id.img_ctryflag);
		TextView tx_ctryname = (TextView)findViewById(R.id.tx_ctryname);	    
		
		
		Intent intent = getIntent();
		// A country passed in the intent takes priority over the saved one. It also enables
		// restoring the temporary field values below.
		if (intent.getStringExtra("isocountry")!=null) intentCountry = intent.getStringExtra("isocountry").toString();
		
		String countryIso = (intentCountry.equals("") ? savedCountry : intentCountry);	
		
		if (!countryIso.equals("")){
			try {
				DatabaseSync sq = new DatabaseSync(context);
				String countryName = sq.queryStringAt("country", new String[]{"name"}, "ISOCode=?", 
						new String[]{countryIso}, null, 0);
				tx_ctryname.setText(countryName);
				
				Resources app_res = getResources();
				String baseimageName ="flag_"+countryIso.toLowerCase()+"48";
				
				int imageResource = app_res.getIdentifier(baseimageName, "drawable", "com.meltaria.voip");
				image_flag.setImageResource(imageResource);
			} catch (Exception e) {}
		}
		
		image_flag.setOnClickListener(new FlagClickListener2(this));
		
		ImageView image_wictr = (ImageView)findViewById(R.id.img_whatisctry);
		image_wictr.setOnClickListener(new CountryInfoClickListener2(this));	    
		
	    AppLog.debug("MyAccount","displayPreviousInfo()");
        try {
    	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	    
    	    // Returning with a newly picked country restores the values typed before leaving
    	    // (usertmp/pswtmp/emailtmp). Empty values keep the saved ones.
    	    if (!intentCountry.equals("")){
		    	
		    	String u_name = prefs.getString("usertmp", ""); 
		    	if(!u_name.equals(""))loginField.setText(u_name);
		   	    
		   	    String u_psw = prefs.getString("pswtmp", "");
		   	    if(!u_psw.equals(""))passwordField.setText(u_psw);
		   	    
		   	    String u_em = prefs.getString("emailtmp", "");
				if(!u_em.equals(""))emailField.setText(u_em);			   	    	    	    		
    	    }
    	    
    	 } catch (Exception e) {}
        
        final TextView pho_num_view = (TextView)findViewById(R.id.tex_phoneno);
	    final Spinner spin = (Spinner)findViewById(R.id.sshowclid);
		
		try {
			String[] cliortions = {getResources().getString(R.string.w_iinet_username),
					getResources().getString(R.string.anonymous),getResources().getString(R.string.use_regcarrier)};	
			try {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Device without phone radio
				if (manager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE){
					String[] noPhoneOptions = {getResources().getString(R.string.w_iinet_username),
							getResources().getString(R.string.anonymous)};	
					cliortions = noPhoneOptions;
				}
			} catch (Exception e) {
				AppLog.debug("MyAccount","cant extract pn");
			}
			
			ArrayAdapter<String> groupAdapter;
			groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cliortions);
			groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(groupAdapter);
			
				
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int spos = prefs.getInt("showclidpos", 0);

			spin.setSelection(spos);
			spin.setOnItemSelectedListener(new ClidSpinnerSelectListener(this, spos));
			
	    } catch (Exception e) {
	    	// Any failure while building the caller-ID spinner hides both the label and the
	    	// spinner.
	    	pho_num_view.setVisibility(View.INVISIBLE);
	    	spin.setVisibility(View.INVISIBLE);
			AppLog.debug("MyAccount","cant cliopt");
	    }

	}

	@SuppressLint("NewApi")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(context, SipHome.class));	
	    finish();		
	    return true;
	}
	
	@Override
	protected void onPause() { 
		super.onPause();		
		AppLog.debug("MyAccount","onPause()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("MyAccount","onResume()");
		
		try {
			DatabaseSync dh = new DatabaseSync(context); 
			
			long currentimestamp = System.currentTimeMillis()/1000;
   	        long lastUpdate = dh.getLastUpdate("currencies");
   	    					   	        
   	        // Compares Unix seconds. A lastUpdate of 0 (never fetched) always triggers a refresh.
   	        // The current time is passed as the new update mark.
   	        if(currentimestamp - lastUpdate > cacheDuration) {
	        	
   				String url = "https://api.provider.example";
   				String username = "YOUR_API_USER";
   				String password = "YOUR_API_PASSWORD";
   				dh.updateCurrencies(url, username, password, lastUpdate, Long.toString(currentimestamp), 0);
   			} 
   	 
		} catch (Exception e) {} 

	}

    @SuppressLint("NewApi")
    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }	
}
