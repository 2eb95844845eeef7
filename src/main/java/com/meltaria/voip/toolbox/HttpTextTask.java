/*
 * Downloads a URL's body as text with a GET on a background thread and hands it to a TextCallback
 * on the UI thread. The constructor stores the URL and the callback. Executing the task runs
 * getText, whose result goes to callback.onResult; it is null when there is no entity or any step
 * fails.
 */
package com.meltaria.voip.toolbox;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class HttpTextTask take a httpreq as a param return a text content Use
 * TextCallback to get result
 */
public final class HttpTextTask extends AsyncTask<Object, Integer, Object> {

	/** The req. */
	private String url="";

	/** The callback. */
	private TextCallback callback;

	/**
	 * Instantiates a new http text task.
	 * 
	 * @param httpReq
	 *            the http req
	 * @param cb
	 *            the callback receiving the text
	 */
	public HttpTextTask(final String httpReq, final TextCallback cb) {
		url = httpReq;
		callback = cb;
	}
	
	/**
	 * Download the text.
	 * 
	 * @return the string
	 */
	private String getText() {
		InputStream is;
		// Stays null on any failure, so the callback receives null in that case.
		String textContent = null;

		try {
			// get input stream
			final HttpClient httpClient = new DefaultHttpClient();
			final HttpGet request = new HttpGet(this.url);
			// Any response status with an entity yields its body as text; only an exception or a
			// missing entity gives null.
			final HttpResponse response = httpClient.execute(request);

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				is = entity.getContent();	
				textContent = readStream(is);
				is.close();
			}

		} catch (final Exception e) {
		}

		return textContent;
	}

	private static String readStream(InputStream is) {
		StringBuilder sb = null;
		// The reader uses an 8000-character buffer and the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8000);
		sb = new StringBuilder();
		String line = null;
		try {
		    // readLine strips line endings, so each line gets "\n" back, including the last. An
		    // empty body gives "", and a read error returns what was read so far.
		    while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		    }
		} catch (IOException e) {
		} finally {
		    try {
		        is.close();
		    } catch (IOException e) {
		    }
		}
		return sb.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(final Object... params) {
		return getText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object bannerContent) {
		// Runs on the UI thread; callback must not be null, or this throws.
		this.callback.onResult((String)bannerContent);
		super.onPostExecute(bannerContent);
	}

}
