/*
 * Runs the sign-up screen for a new device: it validates a nickname, password and optional email,
 * registers them on a background thread, and reacts to the server's result code on the UI thread.
 * A click on the login button runs the validation in onCreate. When the input passes, it shows a
 * blocking progress dialog and calls registerUser. The worker thread writes regCode and pings
 * uiCallback, which reads that shared field. On code 0 uiCallback stores the account in default
 * preferences, runs newCredentials (which also installs the bundled database) and opens SipHome;
 * other codes only show a toast.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.service.Login;
import com.meltaria.voip.toolbox.Credentials;
import com.meltaria.voip.toolbox.FileInstaller;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.InputValidator;

import java.util.Date;

public class LoginNewDevice extends Activity {

	private static String LOGTAG = "LoginNewDevice";
	
	Context thiscontext = this;
	private String user;
	private String psw;
	private String email;
	/**
	 * Built with this activity as its context; its registerUser is only called from the worker
	 * thread in registerUser below.
	 */
	private final Login login = new Login(this);
	
	/**
	 * Both flags are reset to true at every click and cleared by validation; a login failure takes
	 * precedence over a password failure when the result is shown.
	 */
	private boolean isPswValid = true;
	private boolean isLoginValid = true;
	
	
    /**
     * Written by the worker thread and read by uiCallback; 999 matches no case there, so it would
     * only be logged as unknown.
     */
    private int regCode = 999;
    
    /**
     * Shown just before registerUser and dismissed at the end of uiCallback.handleMessage.
     */
    ProgressDialog progDialog = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	TLog.v(LOGTAG, "onCreate()");
        setContentView(R.layout.login_new_device);
        
        ScrollView scr_main = (ScrollView) findViewById(R.id.scr_main);
        if(scr_main != null){
        	scr_main.setBackgroundResource(TribConfig.BG);
        }
        
        ImageView img_logo = (ImageView) findViewById(R.id.ima_login_logo);
        img_logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));
        
        final EditText edi_login = (EditText) findViewById(R.id.edi_login_nickname);
        final EditText edi_pwd = (EditText) findViewById(R.id.edi_login_password);
        final EditText edi_email = (EditText) findViewById(R.id.edi_login_email);
        final TextView tex_help = (TextView) findViewById(R.id.tex_login_help);
        Button but_login = (Button) findViewById(R.id.but_login);
        
        but_login.setBackgroundResource(TribConfig.BUTTON_BG);
                
    	// The three focus listeners share tex_help: the focused field shows its own hint in cyan,
    	// and losing focus hides the hint again.
    	edi_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					tex_help.setVisibility(View.VISIBLE);
					tex_help.setText(getResources().getString(R.string.choosenick).toString());
					tex_help.setTextColor(Color.CYAN);
				}
				else{
					tex_help.setVisibility(View.INVISIBLE);
				}
			}
		});
    	edi_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					tex_help.setVisibility(View.VISIBLE);
					tex_help.setText(getResources().getString(R.string.choosepwd).toString());
					tex_help.setTextColor(Color.CYAN);
				}
				else{
					tex_help.setVisibility(View.INVISIBLE);
				}
			}
		});
    	edi_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					tex_help.setVisibility(View.VISIBLE);
					tex_help.setText(getResources().getString(R.string.enter_email).toString());
					tex_help.setTextColor(Color.CYAN);
				}
				else{
					tex_help.setVisibility(View.INVISIBLE);
				}
			}
		});
        
    
        
        but_login.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		TLog.d(LOGTAG, "onClick()");
        		String concat;
				InputValidator vf = new InputValidator();
				// Reset on each attempt so a red field from an earlier failed attempt does not
				// stay marked.
				isLoginValid = true;
				isPswValid = true;
				edi_login.setTextColor(Color.BLACK);
				edi_pwd.setTextColor(Color.BLACK);
			
				user = edi_login.getText().toString();
				psw = edi_pwd.getText().toString();
				concat = user+psw;
				TLog.d(LOGTAG, "user: "+user);
				// The product is positive only when both fields are non-empty, e.g. "alice" and ""
				// gives 5 * 0 = 0 and skips to the else branch.
				if (user.length() * psw.length() > 0){
					if (vf.isValidInput(concat) && user.length()>=4 && psw.length()>=4){
						isLoginValid = true;
						isPswValid = true;
						edi_login.setTextColor(Color.BLACK);
						edi_pwd.setTextColor(Color.BLACK);
					}
					else if (vf.isValidInput(user) && user.length()>=4){
						isPswValid = false;
						TLog.d(LOGTAG, "invalid psw");
					}
					else{
						isLoginValid = false;
						TLog.d(LOGTAG, "invalid login");
					}
					
				}
				else{
					// At least one field is empty here; a short nickname is reported first, so
					// "ab" with "" flags the login, while "alice" with "" flags the password.
					if (user.length() < 4){
						isLoginValid = false;
						TLog.d(LOGTAG, "login length < 4");
					}
					else{
						isPswValid = false;
						TLog.d(LOGTAG, "psw length < 4");
					}
				}
				
				// Only one field is marked per attempt: focus moves to it, its text turns red and
				// the hint is shown in red.
				if(!isLoginValid){
					tex_help.setVisibility(View.VISIBLE);
					tex_help.setText(getResources().getString(R.string.choosenick).toString());
					tex_help.setTextColor(Color.RED);
					edi_login.requestFocus();
					edi_login.setTextColor(Color.RED);
					Toast toast = Toast.makeText(thiscontext, getString(R.string.login_invalid), Toast.LENGTH_LONG);
 	                toast.show();
				}
				else if (!isPswValid){
					tex_help.setVisibility(View.VISIBLE);
					tex_help.setText(getResources().getString(R.string.choosepwd).toString());
					tex_help.setTextColor(Color.RED);
					edi_pwd.requestFocus();
					edi_pwd.setTextColor(Color.RED);
					Toast toast = Toast.makeText(thiscontext, getString(R.string.psw_invalid), Toast.LENGTH_LONG);
					toast.show();
				}
				else{
					email = edi_email.getText().toString();
					// Email is optional; a non-empty but invalid address is dropped to "" and
					// registration still goes ahead without it.
					if (!email.equals("")){
						if (!vf.isValidEmail(email)){
							TLog.d(LOGTAG, "invalid email");
							email = "";
						}
					}
					// Indeterminate and not cancelable, so the screen stays blocked until
					// uiCallback dismisses it.
					progDialog = ProgressDialog.show(thiscontext, getResources().getString(R.string.registering), getResources().getString(R.string.registering2), true,false);
					registerUser();
				}

			}
		});
       
    	
    }
    

    
    /**
     * Sets the info_just_changed flag, unpacks the bundled database, then saves the nickname and
     * password through Credentials.
     */
    private void newCredentials(String username, String password, Context pcontext){
    	TLog.v(LOGTAG, "newCredentials(): "+username);
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thiscontext);
   	    SharedPreferences.Editor editor = prefs.edit();
   	    editor.putBoolean("info_just_changed", true);
  	    editor.commit();
  	    TLog.d(LOGTAG, "info_just_changed set to true");
	    installDatabase();
        Credentials credential = new Credentials();
        
        credential.saveCredentials(username, password, null, this);
    }
    
	/**
	 * Runs the network registration off the UI thread; the result travels back only through
	 * regCode and an empty message to uiCallback.
	 */
	private void registerUser(){
		TLog.d(LOGTAG, "registerUser()");
		Thread thrd = new Thread() {
			public void run() {
				try {
					int regvalue[];
					TLog.d(LOGTAG, "Trying to register the user");
					regvalue = login.registerUser("login",user, psw, email);
					// Only the first element of the returned array is used.
					regCode = regvalue[0];
					TLog.d(LOGTAG, "register: "+Integer.toString(regCode));
					// The message carries no data; handleMessage reads regCode, which this thread
					// set on the line before.
					uiCallback.sendEmptyMessage(0);
					
				} catch (Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
				}
			}
		};
		thrd.start();

	}
	
	
	/**
	 * Created while the activity is built, so with the no-argument Handler constructor it delivers
	 * messages on that thread's looper, where UI calls are allowed.
	 */
	private final Handler uiCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
        		
        		
        		switch(regCode){
					// Only code 0 stores the account, installs files and leaves this screen; every
					// other case only shows a message.
					case 0: //success
						Date now = new Date();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thiscontext);
			    		SharedPreferences.Editor editor = prefs.edit();
						editor.putString("username", user);
						editor.putString("password", psw);
						editor.putString("email", email);
						editor.putString("dbvers", "1");
						editor.putLong("lastbuyms", now.getTime());
						editor.putInt("nbbuyattem", 0);
						editor.commit();
						newCredentials(user, psw, thiscontext);
						
						Intent goNext = new Intent(thiscontext, SipHome.class);
						// CLEAR_TOP removes any activities above an existing SipHome instance from
						// the back stack when it is brought to the front.
						goNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(goNext);
						break;
					case 1:
					case 2:
					case 4:
					case 5:
						Toast.makeText(thiscontext, getResources().getString(R.string.invalid_login_info).toString(), Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(thiscontext, getResources().getString(R.string.remote_server_timeout).toString(), Toast.LENGTH_LONG).show();
						break;
					case 7:
						Toast.makeText(thiscontext, getResources().getString(R.string.nickname_already_taken).toString(), Toast.LENGTH_LONG).show();
						break;
					case 8:
						Toast.makeText(thiscontext, getResources().getString(R.string.invalid_login_info).toString(), Toast.LENGTH_LONG).show();
						break;
					case 9:
					case 11:
						Toast.makeText(thiscontext, getResources().getString(R.string.device_already_registered).toString(), Toast.LENGTH_LONG).show();
						break;
					case 22:
						Toast.makeText(thiscontext, getResources().getString(R.string.account_locked).toString(), Toast.LENGTH_LONG).show();
						Toast.makeText(thiscontext, getResources().getString(R.string.plz_contact_our_support_team).toString(), Toast.LENGTH_LONG).show();
						break;
					case 9000:
						Toast.makeText(thiscontext, getResources().getString(R.string.nonet).toString(), Toast.LENGTH_LONG).show();
						break;
					default:
						TLog.e(LOGTAG, "unknown register code error: "+Integer.toString(regCode));
						break;
				}
        		
        		// Runs after every branch, including unknown codes, so the dialog closes whatever
        		// the server answered.
        		progDialog.dismiss();
        		
        		
        	}catch(Exception e){
        		TLog.e(LOGTAG, e.toString());
        		e.printStackTrace();
        	}
        }
	};
	
	
	/**
	 * Unzips the zipPrepoDB asset into the app's databases directory as meltaria.db; a failure is
	 * only logged, and the caller goes on to save credentials anyway.
	 */
	private void installDatabase(){
		TLog.v(LOGTAG, "installDatabase()");
		try{
			FileInstaller.unzipAsset(this, "zipPrepoDB", "/data/data/"+TribConfig.PACKAGE_NAME+"/databases", "meltaria.db");	
}catch(Exception e){
    		TLog.e(LOGTAG, "cant create prepo db: "+e.toString());
    		e.printStackTrace();
    	}
		TLog.v(LOGTAG, "installDatabase() ends");
	}
	
}
