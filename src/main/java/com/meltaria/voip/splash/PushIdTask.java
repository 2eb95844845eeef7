/*
 * Sends the stored push id and username to the updatePushid endpoint on a background thread;
 * LoginTask starts it after a successful login. updatePushId returns "" when the request was sent
 * or no id is stored, and "KO" if any step throws.
 */
package com.meltaria.voip.splash;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class PushIdTask.
 */
final class PushIdTask extends AsyncTask<Object, Integer, Object> {

	/** The parent. */
	final SplashStarter parent;

	/**
	 * Instantiates a new push id task.
	 * 
	 * @param splashStarter
	 *            the parent splash starter
	 */
	PushIdTask(final SplashStarter splashStarter) {
		super();
		this.parent = splashStarter;
	}

	/**
	 * Update push id.
	 * 
	 * @return the string
	 */
	private String updatePushId() {
		String ret = "";
		String userName;
		String pushId;

		try {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this.parent.splash.context);
			pushId = prefs
					.getString("c2dmkey", "");
			// No request is made when c2dmkey is unset.
			if (!pushId.equals("")) {
				userName = prefs.getString("username", "");

				final String httpReq = "https://api.example"
						+ "/updatePushid" + "?pName="
						+ "PARTNER_NAME_PLACEHOLDER" + "&pPwd="
						+ "PARTNER_PASSWORD_PLACEHOLDER" + "&userName="
						+ URLEncoder.encode(userName, "UTF-8")
						+ "&pushId=" + pushId;

				final HttpClient httpClient = new DefaultHttpClient();
				final HttpGet request = new HttpGet(httpReq);
				// Only an exception counts as failure; the response is neither read nor checked.
				httpClient.execute(request);
			}
		} catch (final Exception e) {
			// catch for anything
			ret = "KO";
		}

		// doInBackground returns this value, but the class defines no onPostExecute to use it.
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(final Object... params) {
		return this.updatePushId();
	}
}
