/*
 * Asks the provider's API which account, if any, belongs to this device and sends the splash
 * screen to the next activity. fetchDeviceInfo uses the id stored under "deviceid", or gets one
 * from DeviceIdentity and saves it when none is stored. It then reads "code", "username", "email"
 * and "country" from the JSON reply. onPostExecute opens LoginPrepo with those details when the
 * reply has code "0" and a username, and opens Register otherwise. The splash activity is finished
 * in both cases.
 */
package com.meltaria.voip.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.meltaria.voip.toolbox.DeviceIdentity;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.ui.LoginPrepo;
import com.meltaria.voip.ui.Register;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DeviceInfoTask extends AsyncTask
{
    final SplashStarter owner;

    DeviceInfoTask(SplashStarter splashstarter)
    {
        super();
        owner = splashstarter;
    }

    private String[] fetchDeviceInfo()
    {
        // The default result is three empty strings, returned on a non-200 status or an exception.
        // onPostExecute sees code "" rather than "0" and picks Register, so the missing fourth
        // slot is never read.
        String result[] = new String[3];
        for(int i = 0; i < 3; i++)
        {
            result[i] = "";
        }
        try
        {
            SharedPreferences param = PreferenceManager.getDefaultSharedPreferences(owner.splash.context);
            String deviceId = param.getString("deviceid", "");
            DeviceIdentity id;
            // The id is saved with commit() before the request, so later runs send the same
            // deviceId.
            if(deviceId.equals(""))
            {
                AppLog.debug("Splash", "was unable to get dev id from sp");
                id = new DeviceIdentity();
                deviceId = DeviceIdentity.getClientId(owner.splash.context);
                SharedPreferences.Editor editor = param.edit();
                editor.putString("deviceid", deviceId);
                editor.commit();
            }
            String uri = (new StringBuilder("https://api.voip-provider.example")).append("/getDeviceInfo?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&deviceId=").append(deviceId).toString();
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(uri);
            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
            {
                HttpEntity httpEntity = response.getEntity();
                InputStream instream = httpEntity.getContent();
                // This array replaces the defaults; onPostExecute also handles the case where it
                // is null.
                result = JsonParser.parseFields(instream, new String[] {
                        "code", "username", "email", "country"
                });
            }
        }
        catch(Exception e)
        {
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        return fetchDeviceInfo();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String deviceInfo[] = (String[])obj;
        Intent intentRegister = new Intent(owner.splash.context, Register.class);
        try
        {
            // Register is chosen when the array is null, when the username is null or the literal
            // "null", or when the code is not "0". For example, {"0", "user1", null, "CA"} goes to
            // LoginPrepo with an empty email.
            if(deviceInfo == null || deviceInfo[1] == null || deviceInfo[1].equals("null") || !deviceInfo[0].equals("0"))
            {
                intentRegister = new Intent(owner.splash.context, Register.class);
            }
            else
            {
                String email = "";
                if(deviceInfo[2] != null)
                    email = deviceInfo[2];
                intentRegister = new Intent(owner.splash.context, LoginPrepo.class);
                intentRegister.putExtra("nickName", deviceInfo[1]);
                intentRegister.putExtra("email", email);
                // country is passed as returned, without the null check that email gets.
                intentRegister.putExtra("isocountry", deviceInfo[3]);
            }
        }
        catch (Exception e)
        {
        }
        // If reading the array throws, whichever intent was assigned last is started. Finishing
        // the splash removes it from the back stack.
        owner.splash.startActivity(intentRegister);
        owner.splash.finish();
    }
}
