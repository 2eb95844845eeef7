/*
 * Shows the registration form prefilled for an existing nickname. The nickname, email and ISO
 * country come from intent extras or, failing those, from stored preferences; the login field is
 * then locked, and listeners on the form, the flag and the labels handle what follows. If the
 * bundled country database is missing it is unpacked from assets, because the country name shown
 * next to the flag is read from it. When no usable country was passed, the country comes from
 * detectCountry.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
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

public class LoginPrepo extends Activity{

	static String TAG = "LoginPrepo";

	EditText loginField;
	EditText passwordField;
	EditText emailField;

	String nickName;
	String email;
	/**
	 * Starts empty, and is reset to empty when the extra is missing; empty or ZZ later triggers
	 * detectCountry.
	 */
	String countryCode = "";
	String pendingText;
	String pendingHint;
	Context context = this;
	boolean showNickName = true;
	boolean showEmail = true;
	ProgressDialog progressDialog = null;

	// user intent default value
	private static String DEFAULT_COUNTRY = "US"; 

	/**
	 * Tries three sources in turn and returns the first two-letter code: the SIM country, then the
	 * network country unless the phone is CDMA, then the locale country. SIM and network values
	 * are uppercased, so a SIM reporting fr gives FR. If nothing matches, or any exception is
	 * thrown, DEFAULT_COUNTRY is returned.
	 */
	private String detectCountry() {
		String country = LoginPrepo.DEFAULT_COUNTRY;
		try {
			TelephonyManager tm;
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			country = tm.getSimCountryIso();
			if (country!=null && country.length()==2) {
				AppLog.debug(TAG, "SIM country: "+country);
				country = country.toUpperCase(Locale.US);
				return country;
			}
			int phoneType = tm.getPhoneType();
			if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // does not work on cdma phones
				country = tm.getNetworkCountryIso();
				if (country != null && country.length()== 2) {
					AppLog.debug(TAG, "NTW country: " + country);
					country = country.toUpperCase(Locale.US);
					return country;
				}
			}

			//the final fallback is the locale
			Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
			country = mConfiguration.locale.getCountry(); 
			if ( country != null && country.length() == 2) {
				AppLog.debug(TAG, "LOC country: " + country);
				return country;
			}

		} catch (Exception e) {}

		return LoginPrepo.DEFAULT_COUNTRY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.verbose(TAG, "onCreate()");
		setContentView(R.layout.register);

		ImageView logo = (ImageView) findViewById(R.id.ima_register_logo);
		logo.setImageDrawable(getResources().getDrawable(R.drawable.icon_voip));

		ScrollView scrollView = (ScrollView) findViewById(R.id.scr_main);
		if (scrollView != null) scrollView.setBackgroundResource(R.drawable.bg_tribapp);

		Bundle extras = getIntent().getExtras(); 
		// Without extras the nickname and email stay null and the country code stays empty, so the
		// preference fallback below supplies them.
		if(extras == null) {
			AppLog.error(TAG, "no extra!");
		} else {
			nickName = extras.getString("nickName");
			email = extras.getString("email");
			countryCode = extras.getString("isocountry");
		}

		// try to get user/email from preferences instead
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			if(nickName == null) {
				nickName = settings.getString("usertmp", "");
				if(nickName.equals("")) {
					AppLog.error(TAG, "no nickName!");
					// With no nickname in either the extras or the preferences, the method returns
					// here: the layout is shown, but no field is filled and no listener is
					// attached.
					return;
				}
			} 
			if(email == null) {
				email = settings.getString("emailtmp", "");
			}
			// countryCode is null here only when the extras lacked isocountry; making it empty
			// lets the equals calls further down run on a non-null string.
			if(countryCode == null) {
				countryCode = "";
			}
		} catch (Exception e) {}


		loginField = (EditText) findViewById(R.id.edi_register_login);	
		passwordField = (EditText) findViewById(R.id.edi_register_password);
		emailField = (EditText) findViewById(R.id.edi_register_email);

		TextView text = (TextView) findViewById(R.id.tex_register_help);
		Button register_ok = (Button) findViewById(R.id.but_register_ok);
		Button login_ok = (Button) findViewById(R.id.but_login_ok);

		// prepopulate server login field
		loginField.setText(nickName);
		// The nickname is shown but can be neither edited nor focused, so the user fills in only
		// the password and email, and the login button is hidden below.
		loginField.setEnabled(false);
		loginField.setFocusable(false);

		// Prepopulate email
		emailField.setText(email);

		login_ok.setVisibility(View.GONE);
		
		passwordField.setOnFocusChangeListener(new PasswordFocusListener(this, text));
		emailField.setOnFocusChangeListener(new EmailFocusListener(this, text));		
		register_ok.setOnClickListener(new RegisterClickListener(this, text, register_ok));



		// The database path is fixed under the app's data directory rather than taken from the
		// context. If extraction fails, the error is logged and setup continues; the country name
		// lookup below runs inside a try that swallows its error.
		String dbfullpath = File.separator + "data" + File.separator + "data" + File.separator + "com.meltaria.voip" + File.separator + 
				"databases" + File.separator;
		File db = new File(dbfullpath, "meltaria.db");
		if (!db.exists()) {
			AppLog.verbose(TAG, "installDatabase()");
			try {
				AssetExtractor.extractGzipAsset(this, "zipPrepoDB", "/data/data/com.meltaria.voip/databases", "meltaria.db");
			} catch (Exception e2) {
				AppLog.error(TAG, "cant create prepo db");
			}
			AppLog.verbose(TAG, "installDatabase() ends");
		}

		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// A second pass over the preferences: any non-empty stored user, password or email
			// overwrites what was placed in the fields earlier.
			String userTmp = settings.getString("usertmp", "");
			if(!userTmp.equals("")) {
				loginField.setText(userTmp);
			}
			String pwdTmp = settings.getString("pswtmp", "");
			if(!pwdTmp.equals("")) {
				passwordField.setText(pwdTmp);
			}
			String etailTmp = settings.getString("emailtmp", "");
			if(!etailTmp.equals("")) {
				emailField.setText(etailTmp);
			}
		} catch (Exception e){}

		// Flag
		AppLog.verbose(TAG, "displayCountry()");

		ImageView theflag = (ImageView) findViewById(R.id.img_ctryflag);
		TextView theLabel = (TextView) findViewById(R.id.tx_ctryname);

		// detectCountry always returns two letters, so whenever this replacement runs, the
		// non-empty check on the next line passes.
		if (countryCode.equals("") || countryCode.equals("ZZ")) countryCode = detectCountry();

		if (!countryCode.equals("")) { 
			try {
				DatabaseSync ds = new DatabaseSync(context);
				// Looks up the country's name by ISO code in the country table, then builds the
				// flag drawable name the same way the picker does, so DE gives flag_de48; a
				// failure at either step is swallowed.
				theLabel.setText(ds.queryStringAt("country", new String[]{"name"}, "ISOCode=?", new String[]{countryCode}, null, 0));
				int resId = getResources().getIdentifier("flag_"+countryCode.toLowerCase()+"48", "drawable","com.meltaria.voip");
				theflag.setImageResource(resId);
			} catch (Exception e) {}
		} 

		// Tapping the flag is handled by FlagClickListener, and the info icon next to it has its
		// own listener.
		theflag.setOnClickListener(new FlagClickListener(this));

		ImageView whatisctry = (ImageView) findViewById(R.id.img_whatisctry);
		whatisctry.setOnClickListener(new CountryInfoClickListener(this));                                                                           

		TextView email_label = (TextView) findViewById(R.id.tex_register_email_label);
		try {
			SpannableString spanString = new SpannableString(getText(R.string.email_address));
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length()-1, 0);
			email_label.setText(spanString);
		} catch (Exception e){}
		email_label.setOnClickListener(new LoginPrepoConsentClickListener(this));
	}
}
