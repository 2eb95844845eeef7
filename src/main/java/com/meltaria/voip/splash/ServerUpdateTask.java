/*
 * Picks the server for this run and then continues the splash start-up chain. fetchClosestServer
 * downloads the server list, counts rows that are active ("1") and not deleted ("0"), and lets
 * SplashStarter.filterServers drop servers with recent problems. It then asks ServerSelector for
 * the closest remaining one. Every failure path falls back to "yul.voip-provider.example".
 * onPostExecute chooses the next step: on a first launch, or when no account row exists, it clears
 * all preferences and runs DeviceInfoTask. Otherwise it saves the server under
 * "tribapp_satellite", rebuilds the accounts if the server changed, and runs LoginTask.
 */
package com.meltaria.voip.splash;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.toolbox.CredentialsSaver;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.ServerSelector;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ServerUpdateTask extends AsyncTask
{
    final SplashStarter owner;

    ServerUpdateTask(SplashStarter SplashStarterPara)
    {
        super();
        owner = SplashStarterPara;
    }

    private String fetchClosestServer()
    {
        int validServer;
        String closestServer;
        try
        {
            // Every query parameter is a constant, so each run sends the same request.
            String uri = new StringBuilder("https://api.voip-provider.example").append("/updateServers?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&lastUpdate=0&page=0&device=ANDROID").toString();

            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet method = new HttpGet(uri);
            HttpResponse response = client.execute(method);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
            {
                HttpEntity httpEntity = response.getEntity();
                InputStream instream = httpEntity.getContent();

                // The column order fixes the indices used here and in filterServers: [1] active,
                // [2] delete, [3] ipAddress.
                String data[][] = JsonParser.parseRecordsFromStream(instream, new String[]{"apiCode", "active", "delete", "ipAddress", "iaxPort", "sipPort", "updateDate"}, "ServerCount", "ServerDetails");

                if (data != null)
                {
                    if (data.length > 0)
                    {
                        // filterServers sizes its array with this count when it has no problem
                        // list, so both places must use the same test. For example, rows with
                        // (active, delete) of (1,0), (0,0) and (1,1) give 1.
                        validServer = 0;
                        for(String[] serv:data)
                        {
                            if(serv[1].equals("1") && serv[2].equals("0"))
                            {
                                validServer++;
                            }
                        }

                        String filteredServers[] = owner.filterServers(data, validServer);
                        // null means filterServers could not parse the stored problem list; the
                        // fixed fallback host is used.
                        if(filteredServers != null)
                        {
                            if(filteredServers.length > 0)
                            {
                                closestServer = ServerSelector.findClosestServer(filteredServers, filteredServers.length);
                                if (closestServer != null && !closestServer.equals(""))
                                {
                                    // Only the part before the first "/" is kept; for example,
                                    // "host/extra" becomes "host".
                                    String[] sp = closestServer.split("/");
                                    closestServer = sp[0];
                                    AppLog.debug("Splash", "using closest");
                                }
                                else
                                {
                                    closestServer = "yul.voip-provider.example";
                                    AppLog.debug("Splash", "no closest");
                                }
                            }
                            else
                            {
                                closestServer = "yul.voip-provider.example";
                                AppLog.debug("Splash", "no active server");
                            }
                        }
                        else
                        {
                            closestServer = "yul.voip-provider.example";
                        }
                    }
                    else
                    {
                        closestServer = "yul.voip-provider.example";
                        AppLog.debug("Splash", "no serv");
                    }
                }
                else
                {
                    closestServer = "yul.voip-provider.example";
                    AppLog.debug("Splash", "servers: got null");
                }
            }
            else
            {
                closestServer = "yul.voip-provider.example";
            }

            return closestServer;

        }
        catch (Exception e)
        {
            closestServer = "yul.voip-provider.example";
            return closestServer;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchClosestServer();
    }

    @Override
    protected final void onPostExecute(Object message) {
        String result = (String) message;
        try
        {
            // launchCount comes from "tribapp_nb_launches", read in Splash.onResume. Zero counts
            // as a first launch and goes to the DeviceInfoTask branch below.
            if(owner.splash.launchCount > 0)
            {
                int accCount = 0;
                // A null cursor leaves accCount at 0, which is handled the same as having no
                // account.
                Cursor c = owner.splash.getContentResolver().query(SipProfile.ACCOUNTS_URI, new String[] {"id"}, null, null, null);
                if(c!=null) {
                    try {
                        accCount = c.getCount();
                    } catch(Exception e) {
                        AppLog.error("Splash", "Something went wrong while retrieving the account", e);
                    } finally {
                        c.close();
                    }
                }
                if(accCount == 0)
                {

                    try
                    {
                        SharedPreferences param = PreferenceManager.getDefaultSharedPreferences(owner.splash.context);
                        SharedPreferences.Editor editor = param.edit();
                        // clear() removes every default preference, "deviceid" included, so
                        // DeviceInfoTask must obtain the id again from DeviceIdentity.
                        editor.clear();
                        editor.commit();
                    }
                    catch (Exception e)
                    {

                    }
                    DeviceInfoTask task = new DeviceInfoTask(owner);
                    task.execute(new String[] {});
                }
                else
                {
                    SharedPreferences param = PreferenceManager.getDefaultSharedPreferences(owner.splash.context);
                    SharedPreferences.Editor editor = param.edit();

                    // The old value is read before it is overwritten so the two can be compared.
                    String oldServer = param.getString("tribapp_satellite", "");
                    editor.putString("tribapp_satellite", result);
                    editor.commit();
                    CredentialsSaver credentialsaver;
                    // Accounts are rebuilt only when a server was stored before and differs from
                    // the new one. All account rows are deleted first, and then the stored
                    // username and password are passed to CredentialsSaver.
                    if(!oldServer.equals("") && !oldServer.equals(result))
                    {
                        credentialsaver = new CredentialsSaver();
                        owner.splash.context.getContentResolver().delete(SipProfile.ACCOUNTS_URI, null, null);
                        credentialsaver.saveCredentials(param.getString("username", ""), param.getString("password", ""), owner.splash.context);
                    }

                    // LoginTask runs whether or not the server changed.
                    LoginTask loginTask1 = new LoginTask(owner);
                    loginTask1.execute(new String[] {});
                }

            }
            else
            {
                DeviceInfoTask task = new DeviceInfoTask(owner);
                task.execute(new String[] {});
            }

        }
        catch (Exception e)
        {
        }
    }
}
