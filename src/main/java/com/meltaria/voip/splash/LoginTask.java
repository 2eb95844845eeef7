/*
 * Logs the stored account in on a background thread and then routes the splash screen by the
 * result. doLogin reads credentials from the default shared preferences, sends them as a GET
 * request to the login endpoint, and reduces the outcome to a string code, where "0" is success.
 * onPostExecute acts on that code on the UI thread. On success it opens SipHome, passes on an
 * SMS-notification intent, finishes the splash, starts PushIdTask and refreshes rates older than
 * twelve hours. Any other code shows an error with support text. Both methods reach the activity
 * through parent.splash.
 */
package com.meltaria.voip.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.sms.NotificationReceiver;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class LoginTask.
 */
final class LoginTask extends AsyncTask<Object, Integer, Object> {

	/** The parent. */
	final SplashStarter parent;

	/**
	 * Instantiates a new login task.
	 * 
	 * @param splashStarter
	 *            the parent splash starter
	 */
	LoginTask(final SplashStarter splashStarter) {
		super();
		this.parent = splashStarter;
	}

	/**
	 * Login.
	 * 
	 * @return the string
	 */
	private String doLogin() {
		// ret ends as the server's code field. The other codes are made here: -99 for missing
		// credentials, -4 for any network, HTTP or parse failure, and 1100 for a response array
		// too short to hold a code.
		String ret = "0";
		String[] res;
		SharedPreferences prefs;

		try {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(this.parent.splash.context);
			String userName = prefs.getString("username", "");
			String deviceId = prefs.getString("deviceid", "");

			// When the username or device id is unset, or the two are equal, login is refused with
			// -99 and no request is sent.
			if (userName.equals("") || deviceId.equals("")
					|| userName.equals(deviceId)) {
				ret = "-99";
				return ret;
			}

			String passWord = prefs.getString("password", "");
			String satellite = prefs.getString("tribapp_satellite",
					"sip.example");

			// Only this hash goes into the request, as the userpwd parameter; the stored password
			// itself is not sent.
			passWord = PasswordHasher.hashPassword(passWord);

			String phoneVersion = Build.VERSION.RELEASE;
			// Keeps the first two characters of the default locale, e.g. "en_US" becomes "en".
			String language = Locale.getDefault().toString().substring(0, 2);

			String phoneNumber = "";
			// Any failure reading the line number is logged and the number left empty, so login
			// still proceeds without it.
			try {
				TelephonyManager tMgr = (TelephonyManager) this.parent.splash.context
						.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = tMgr.getLine1Number();
			} catch (Exception e) {
				AppLog.d("Splash", "cant extract pn");
				phoneNumber = "";
			}

			// getLine1Number may return null, which is treated as unknown. A leading plus is
			// stripped, e.g. "+33612345678" becomes "33612345678".
			if (phoneNumber == null) {
				phoneNumber = "";
			} else if (phoneNumber != null && !phoneNumber.equals("")
					&& phoneNumber.substring(0, 1).equals("+")) {
				// remove the + in case of international number
				phoneNumber = phoneNumber.substring(1, phoneNumber.length());
			}

			// The installed versionName is sent as the version parameter, or "0" when the package
			// lookup fails.
			String packageVersion = "0";
			try {
				packageVersion = this.parent.splash.context.getPackageManager()
						.getPackageInfo(
								this.parent.splash.context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				AppLog.e("Splash", "Pkg n not found");
				packageVersion = "0";
			}

			// Only the username is URL-encoded; the other values are appended as they are.
			String httpReq = "https://api.example" + "/login" + "?pName="
					+ "PARTNER_NAME_PLACEHOLDER" + "&pPwd="
					+ "PARTNER_PASSWORD_PLACEHOLDER" + "&username="
					+ URLEncoder.encode(userName, "UTF-8")
					+ "&userpwd=" + passWord + "&deviceid=" + deviceId
					+ "&device=ANDROID" + "&deviceVersion=" + phoneVersion
					+ "&protocol=SIP" + "&language=" + language + "&version="
					+ packageVersion + "&satellite=" + satellite;

			// The phone number parameter is added only when a number was found.
			if (!phoneNumber.equals("")) {
				httpReq += "&phoneNumber=" + phoneNumber;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(httpReq);
			// Any exception from building or executing the request falls to the outer catch and
			// becomes -4.
			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream content = response.getEntity().getContent();
				JsonParser jp = new JsonParser();
				// The code reads index 3 as the server's code and index 4 as the balance, matching
				// the order of this name array.
				res = jp.parseFields(content, new String[] { "userkey",
						"message", "VOIPNumber", "code", "balance" });
				if (res != null) {
					try {
						// If the returned array has fewer than four entries, this index throws and
						// the result is 1100.
						ret = res[3];
					} catch (Exception e) {
						AppLog.e("Splash", "login ko");
						return "1100";
					}
				} else {
					return "-4";
				}
			} else {
				return "-4";
			}

		} catch (final Exception e) {
			// catch for anything
			return "-4";
		}

		// Reached only after a 200 response with a parsed code, whatever that code is. The balance
		// is stored as lastbal, and a failure here is ignored without changing the returned code.
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lastbal", res[4]);
			editor.commit();
		} catch (Exception e) {
		}

		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(final Object... params) {
		// Runs on the worker thread; the returned string is passed to onPostExecute.
		return this.doLogin();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object loginResult) {
		final String result = (String) loginResult;

		// Only "0" counts as a successful login; every other code, local or from the server, takes
		// the error branch.
		if (result.equals("0")) {
			Intent intent = new Intent(this.parent.splash.context,
					SipHome.class);
			// CLEAR_TOP makes an existing SipHome in the task come to the front, removing the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.parent.splash.startActivity(intent);
			// an SMS notification opened the start: its message shows over the home
			if (this.parent.splash.getIntent().hasExtra("fromno")) {
				// new Intent(getIntent()) copies the launching intent with its extras, so
				// NotificationReceiver gets the same fromno data.
				this.parent.splash.startActivity(new Intent(this.parent.splash.getIntent()).setClass(this.parent.splash.context, NotificationReceiver.class));
			}
			// The splash is finished before the follow-up work below, which uses only its context
			// and parent.
			this.parent.splash.finish();

			// The push id is sent to the server only after a successful login.
			new PushIdTask(this.parent).execute();

			// check if we need to update the rates
			try {
				final DatabaseSync dbHelper = new DatabaseSync(
						this.parent.splash.context);
				// Times are in seconds, and 3600 * 12 = 43200. Rates are refreshed when the last
				// update is more than twelve hours old, and any failure is ignored without
				// affecting the home screen.
				final long now = System.currentTimeMillis() / 1000;
				final long lastUpdate = dbHelper
						.getLastUpdate("rates");
				final long delay = now - lastUpdate;
				if (delay > (3600 * 12)) { // 12 hours
					dbHelper.updateRates("https://api.example",
							"PARTNER_NAME_PLACEHOLDER", "PARTNER_PASSWORD_PLACEHOLDER",
							lastUpdate, now, 0);
				}
			} catch (final Exception ex) {
			}

		} else {

			// Code 22 also stores "noreg" under accregistered, in addition to the error display
			// every failure gets.
			if (result.equals("22")) {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this.parent.splash.context);
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("accregistered", "noreg");
				edit.commit();
			}
			Toast.makeText(this.parent.splash.context, R.string.acct_regerror,
					Toast.LENGTH_LONG).show();

			// If tex_wait or the status view is missing, the exception is swallowed and only the
			// toast remains.
			try {
				final TextView tv = (TextView) this.parent.splash
						.findViewById(R.id.tex_wait);
				final CharSequence text = this.parent.splash.getResources()
						.getString(R.string.contact_support).toString()
						+ "\n\nsupport@mail.example";
				tv.setText(text);
				Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);

				this.parent.splash.statusText.setTextColor(Color.RED);
				this.parent.splash.statusText.setText(R.string.acct_regerror);
			} catch (Exception e) {
			}
		}
	}
}
