/*
 * Clears call history in the background after ClearHistoryClickListener removes the local call
 * log. It forgets the last dialed number, deletes old calls through DatabaseSync, then asks the
 * server to delete the user's online history.
 */
package com.meltaria.voip.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

final class DeleteHistoryTask extends AsyncTask
{

    DeleteHistoryTask(final ClearHistoryClickListener parent)
    {
    	this.parent = parent;
    }

    /**
     * The result is TRUE only when the server answers HTTP 200 with a JSON "code" of "0"; any
     * exception, another status or another code gives FALSE.
     */
    private Boolean deleteHistory()
    {
        boolean deleteSuccess = false;
        try
        {
            DatabaseSync dbSync = new DatabaseSync(parent.myAccount.context);
            
            // Current time in seconds
            long now = System.currentTimeMillis()/1000L;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.myAccount.context);
            String username = prefs.getString("username", "");
            // The stored password goes to the server only as the PasswordHasher result, never as
            // plain text.
            String password = PasswordHasher.hashPassword(prefs.getString("password", ""));

            // Forget the last dialed number
            SharedPreferences.Editor edit = prefs.edit();         
            edit.remove("lastdialed");
            // The local steps run before the network call, so they stay done even if the request
            // fails.
            edit.commit();
            
            dbSync.deleteOldCalls(now);

            // Delete online histories
            String query = "https://api.voip.example"
            		+ "/deleteHistory?pName=" + "YOUR_PARTNER_NAME"
            		+ "&pPwd=" + "YOUR_PARTNER_PASSWORD"
            		+ "&username=" + URLEncoder.encode(username, "utf-8")
            		+ "&userpwd=" + password;
        	HttpResponse response = new DefaultHttpClient().execute(new HttpGet(query));
        	if (response.getStatusLine().getStatusCode() == 200)
        	{
        		InputStream stream = response.getEntity().getContent();
        		JsonParser parser = new JsonParser();
        		String[] field = parser.parseFields(stream, new String[] {"code"});
        		// If parseFields returns null or an empty array, this line throws and the catch
        		// leaves the result FALSE.
        		if (field[0].equals("0"))
        			deleteSuccess = true;
        	}
        }
        catch (Exception exception)
        {
        }
        return Boolean.valueOf(deleteSuccess);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return deleteHistory();
    }
    
	final ClearHistoryClickListener parent;
}
