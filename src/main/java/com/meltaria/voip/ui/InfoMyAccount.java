/*
 * Lets the user change their saved login, password and email, either by opening a configured
 * management page or by sending the changes from this screen. onCreate loads the saved values from
 * the default shared preferences into the fields and keeps copies as the old values.
 * processUpdateInfo compares the edited fields with those copies, asks for confirmation and runs
 * validateInfo, and then updateInfo calls Login.updateUserInfo on a worker thread. The worker
 * stores the result in updCode and posts to uiCallback. On the UI thread that handler either saves
 * the new values, stops the SIP and IM services and returns to SipHome, or shows the text from
 * getErrorMsg.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.service.Login;
import com.meltaria.voip.service.SipService;
import com.meltaria.voip.toolbox.Credentials;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.InputValidator;

public class InfoMyAccount extends Activity {
	private final String LOGTAG = "InfoMyAccount";

	/**
	 * Interface elements
	 */
	EditText edi_accountName;
	EditText edi_accountPsw;
	EditText edi_accountEmail;
	TextView tex_help;
	Context thisContext = this;

	/**
	 * Login and Validation section
	 */
	private final Login login = new Login(this);
	private final InputValidator vf = new InputValidator();
	/**
	 * Values read from the fields by the last processUpdateInfo; validateInfo, the worker thread
	 * and uiCallback all read them.
	 */
	private String username = "";
	private String email = "";
	private String psw = "";
	/**
	 * Values saved in preferences when the activity was created; they are the baseline for
	 * detecting changes and are sent to the server as the current credentials.
	 */
	private String oldName = "";
	private String oldPsw = "";
	private String oldEmail = "";
	/**
	 * Both flags are reset to true at the start of every validateInfo call.
	 */
	private boolean isPswValid = true;
	private boolean isLoginValid = true;
	/**
	 * Starts at 100, which getErrorMsg does not map, so any code other than 0 shows an error; the
	 * worker thread writes it and uiCallback reads it.
	 */
	private int updCode = 100;

	/**
	 * Progress dialog shown while the update is running
	 */
	ProgressDialog progDialog = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_myaccount);

		ScrollView scr_main = (ScrollView) findViewById(R.id.scr_main);
		if (scr_main != null) {
			scr_main.setBackgroundResource(TribConfig.BG);
		}

		tex_help = (TextView) findViewById(R.id.tex_reset_info_help);

		edi_accountName = (EditText) findViewById(R.id.edi_accountname);
		edi_accountPsw = (EditText) findViewById(R.id.edi_accountpwd);
		edi_accountEmail = (EditText) findViewById(R.id.edi_accountemail);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(thisContext);
		oldName = sp.getString("username", "");
		oldPsw = sp.getString("password", "");
		oldEmail = sp.getString("email", "");
		// Keeps the later equals calls on the old values from receiving null.
		if (oldName == null)
			oldName = "";
		if (oldPsw == null)
			oldPsw = "";
		if (oldEmail == null)
			oldEmail = "";
		edi_accountName.setText(oldName);
		edi_accountPsw.setText(oldPsw);
		edi_accountEmail.setText(oldEmail);

		/* Buttons behaviours section */
		Button manage = (Button) findViewById(R.id.but_manage);
		Button update = (Button) findViewById(R.id.but_update);
		manage.setBackgroundResource(TribConfig.BUTTON_BG);
		update.setBackgroundResource(TribConfig.BUTTON_BG);

		// With a management URI set, the update button is hidden and the manage button opens that
		// URI in a browser; otherwise the manage button is hidden and edits are sent from this
		// screen.
		if (TribConfig.MANAGE_URI != null && TribConfig.MANAGE_URI != "") {
			update.setVisibility(Button.GONE);

			String user = sp.getString("username", "");
			String realpassword = sp.getString("password", "");
			// Built once at creation from the stored user name and hashed password, so it reflects
			// the credentials saved at that moment.
			final String manageAccountURL = TribConfig.MANAGE_URI + "&UserName=" + user + "&PassWord=" + PasswordHasher.hashPassword(realpassword);

			manage.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					TLog.v(LOGTAG, "onClick()");
					Uri uri = Uri.parse(manageAccountURL);
					TLog.v(LOGTAG, "goingto: " + TribConfig.MANAGE_URI);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		} else {
			manage.setVisibility(Button.GONE);

			// Pressing Done on the email field follows the same path as the update button;
			// returning false also lets the editor's default action run.
			edi_accountEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					// Validating the new login-password
					if (actionId == EditorInfo.IME_ACTION_DONE) { // Pressed enter
						if (isNetConnected()) {
							processUpdateInfo();
						} else {
							Toast.makeText(thisContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
						}
					}
					return false;
				}
			});
			update.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					TLog.v(LOGTAG, "onClick()");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Closes the soft keyboard before the confirmation dialog or the toast
					// appears.
					imm.hideSoftInputFromWindow(edi_accountPsw.getWindowToken(), 0);
					if (isNetConnected()) {
						processUpdateInfo();
					} else {
						Toast.makeText(thisContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void processUpdateInfo() { /* Validating the new info */
		TLog.v(LOGTAG, "processResetPsw()");

		username = edi_accountName.getText().toString();
		psw = edi_accountPsw.getText().toString();
		email = edi_accountEmail.getText().toString();

		// A non-empty email that fails isValidEmail is reported and replaced by oldEmail, so it
		// does not count as a change; an empty email is kept and counts as a change when oldEmail
		// was not empty.
		if (email != null && !email.equals("") && !vf.isValidEmail(email)) {
			Toast.makeText(thisContext, getString(R.string.email_addr_not_valid), Toast.LENGTH_LONG).show();
			email = oldEmail;
		}

		// Because && binds tighter than ||, this opens the dialog when the name changed and is
		// non-empty, or the password changed and is non-empty, or the email differs. Example: old
		// name "alice" cleared to "" with nothing else changed gives "nothing to update".
		if ((!oldName.equals(username)) && (!username.equals("")) || (!oldPsw.equals(psw)) && (!psw.equals("")) || (!oldEmail.equals(email))) {
			String msg = "";
			// The list uses plain inequality, so when another field opens the dialog, a cleared
			// name or password is listed as well.
			if (!oldName.equals(username))
				msg += "\n- " + getString(R.string.AddCLogin);
			if (!oldEmail.equals(email))
				msg += "\n- " + getString(R.string.email_addr);
			if (!oldPsw.equals(psw))
				msg += "\n- " + getString(R.string.Password);

			msg = getString(R.string.confirm_new_changes) + msg;
			// The warning about changing the login is added for every service except ROAMASIDE.
			if (!oldName.equals(username) && !TribConfig.SERVICE_NAME.equals("ROAMASIDE")) {
				msg += "\n" + "\n" + getString(R.string.change_login_warning);
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(thisContext);
			dialog.setTitle(R.string.UpdateButton);
			dialog.setMessage(msg);
			dialog.setIcon(0);
			dialog.setCancelable(true);

			dialog.setPositiveButton(R.string.confirm_lowcs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					edi_accountName.setTextColor(Color.BLACK);
					edi_accountPsw.setTextColor(Color.BLACK);
					tex_help.setVisibility(TextView.GONE);
					// Validation runs only after the user confirms; an invalid login is reported
					// before an invalid password.
					validateInfo();
					if (!isLoginValid) {
						tex_help.setVisibility(TextView.VISIBLE);
						tex_help.setText(getResources().getString(R.string.choosenick).toString());
						tex_help.setTextColor(Color.RED);
						edi_accountName.requestFocus();
						edi_accountName.setTextColor(Color.RED);
						Toast.makeText(thisContext, getString(R.string.login_invalid), Toast.LENGTH_LONG).show();
					} else if (!isPswValid) {
						tex_help.setVisibility(TextView.VISIBLE);
						tex_help.setText(getResources().getString(R.string.choosepwd).toString());
						tex_help.setTextColor(Color.RED);
						edi_accountPsw.requestFocus();
						edi_accountPsw.setTextColor(Color.RED);
						Toast.makeText(thisContext, getString(R.string.psw_invalid), Toast.LENGTH_LONG).show();
					} else {
						try {
							edi_accountName.setTextColor(Color.BLACK);
							edi_accountPsw.setTextColor(Color.BLACK);
							tex_help.setVisibility(TextView.GONE);
							// Indeterminate and not cancelable; uiCallback dismisses it once the
							// worker reports a result.
							progDialog = ProgressDialog.show(thisContext, getResources().getString(R.string.UpdateButton), getResources()
									.getString(R.string.login_login_progress), true, false);
							updateInfo();
						} catch (Exception ex) {
							TLog.e(LOGTAG, ex.toString());
							ex.printStackTrace();
						}
					}
				}
			});
			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog.show();
		} else {
			edi_accountName.setTextColor(Color.BLACK);
			edi_accountPsw.setTextColor(Color.BLACK);
			tex_help.setVisibility(TextView.GONE);
			Toast.makeText(thisContext, getString(R.string.nothing_to_update), Toast.LENGTH_LONG).show();
		}
	}

	private boolean isNetConnected() {
		TLog.v(LOGTAG, "isNetConnected()");
		boolean isConnected = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		if (netInfo == null || (netInfo != null && !netInfo.isConnected())) {
			TLog.w(LOGTAG, "No internet connection");
			isConnected = false;
		}
		return isConnected;
	}

	private void validateInfo() {
		TLog.v(LOGTAG, "validateInfo()");
		isLoginValid = true;
		isPswValid = true;
		// Joining the two values lets one isValidInput call check the characters of both.
		String concat = username + psw;
		TLog.d(LOGTAG, "user: " + username);

		// The product is positive only when both values are non-empty. Example: "bob1" with an
		// empty password gives 0, the length is not below 4, so the password is marked invalid;
		// "ab" with an empty password marks the login invalid.
		if (username.length() * psw.length() > 0) {
			if (vf.isValidInput(concat) && (username.length() >= 4) && (psw.length() >= 4)) {
				// A login equal to the password counts as an invalid password.
				if (username.equals(psw)) {
					isPswValid = false;
					TLog.d(LOGTAG, "username and psw are the same");
				} else {
					isLoginValid = true;
					isPswValid = true;
				}
			} else if (vf.isValidInput(username) && (username.length() >= 4)) {
				isPswValid = false;
				TLog.d(LOGTAG, "invalid psw");
			} else {
				isLoginValid = false;
				TLog.d(LOGTAG, "invalid login");
			}
		} else if (username.length() < 4) {
			isLoginValid = false;
			TLog.d(LOGTAG, "login length < 4");
		} else {
			isPswValid = false;
			TLog.d(LOGTAG, "psw length < 4");
		}
	}

	/**
	 * Each stop has its own try block, so a failure stopping SIP does not prevent stopping IM.
	 */
	private void stopSipAndIm() {
		TLog.v(LOGTAG, "stopSipAndIm()");

		try {
			Intent serviceIntent = new Intent(thisContext, SipService.class);
			stopService(serviceIntent);
		} catch (Exception e) {
			TLog.e(LOGTAG, "cant stop SIP");
		}
		try {
			Intent imServ = new Intent();
			// The IM service is addressed by an explicit component name instead of a class
			// reference.
			imServ.setComponent(new ComponentName("com.meltaria.voip", "com.meltaria.voip.TribMService"));
			stopService(imServ);
		} catch (Exception e) {
			TLog.e(LOGTAG, "cant stop IM");
		}
	}

	/**
	 * Maps server result codes to messages; any other code, including the initial 100, falls back
	 * to the generic failure text and is logged.
	 */
	private String getErrorMsg(int code) {
		TLog.v(LOGTAG, "getErrorMsg()");
		String msg = getResources().getString(R.string.failed_to_update_info);

		switch (code) {
		case 22:
			msg = getResources().getString(R.string.account_locked);
			break;
		case 7:
			msg = getResources().getString(R.string.nickname_already_taken);
			break;
		case 6:
			msg = getResources().getString(R.string.interna_server_error);
			break;
		case 8:
			msg = getResources().getString(R.string.invalid_original_login);
			break;
		case 9000:
			msg = getResources().getString(R.string.no_internet_connection);
			break;
		default: {
			TLog.e(LOGTAG, "unknown newLogin code error: " + Integer.toString(code));
			break;
		}
		}
		return msg;
	}

	private void newCredentials(String user, String password, Context pcontext) {
		TLog.v(LOGTAG, "newCredentials(): " + user);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisContext);
		SharedPreferences.Editor editor = prefs.edit();
		// Flag written and committed before the credentials are saved.
		editor.putBoolean("info_just_changed", true);
		editor.commit();
		TLog.d(LOGTAG, "info_just_changed set to true");

		new Credentials().saveCredentials(user, password, null, this);
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread; the
	 * message content is ignored and only updCode decides the outcome.
	 */
	final private Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Code 0 is success: the new values are committed to preferences, stored through
				// newCredentials, the services are stopped, and SipHome opens with CLEAR_TOP,
				// which removes the activities above it.
				if (updCode == 0) {
					Intent goNext = new Intent(thisContext, SipHome.class);
					goNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisContext);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("username", username);
					editor.putString("password", psw);
					editor.putString("email", email);
					editor.commit();
					newCredentials(username, psw, thisContext);
					stopSipAndIm();
					TLog.d(LOGTAG, "goto main");
					startActivity(goNext);
					Toast.makeText(thisContext, getString(R.string.update_info_ok), Toast.LENGTH_LONG).show();
				} else {
					String errorMsg = getErrorMsg(updCode);
					tex_help.setVisibility(TextView.VISIBLE);
					tex_help.setText(errorMsg);
					tex_help.setTextColor(Color.RED);
					edi_accountName.requestFocus();
					edi_accountName.setTextColor(Color.BLACK);
					Toast.makeText(thisContext, errorMsg, Toast.LENGTH_LONG).show();
				}
				progDialog.dismiss();
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				e.printStackTrace();
			}
		}
	};

	/**
	 * updateInfo() sends the new user info through Login.updateUserInfo() on a background thread
	 */
	private void updateInfo() {
		TLog.d(LOGTAG, "registerUser()");
		Thread thrd = new Thread() {
			@Override
			public void run() {
				try {
					TLog.d(LOGTAG, "Trying to update the user info");
					// Sends the old credentials together with the new values.
					updCode = login.updateUserInfo(oldName, oldPsw, username, psw, email);
					TLog.d(LOGTAG, "register: " + Integer.toString(updCode));
					// Posting a message hands the result to the UI thread, because views can't be
					// changed from this thread.
					uiCallback.sendEmptyMessage(0);
				} catch (Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
				}
			}
		};
		thrd.start();
	}

}
