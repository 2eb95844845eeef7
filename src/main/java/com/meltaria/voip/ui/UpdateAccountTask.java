/*
 * Sends the edited account details to the server in the background and applies the result on the
 * UI thread. doInBackground builds a GET query from the saved and entered credentials and returns
 * the server's JSON "code" as a string, with "9000" standing for any failure to get one.
 * onPostExecute dismisses the progress dialog that SaveConfirmClickListener opened. On "0" it
 * persists the new values and restarts either the whole app or the account screen; for any other
 * code it shows an error on the account screen.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.toolbox.CredentialsSaver;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.SettingsStore;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class UpdateAccountTask extends AsyncTask
{
    UpdateAccountTask(final Myaccount myAccount)
    {
        this.myAccount = myAccount;
    }

    private String updateAccount()
    {
        // "9000" is kept whenever the request throws, returns a status other than 200, or has no
        // readable code, and onPostExecute maps it to the no-network message.
        String code = "9000";
        try
        {
        	// Hash the old and the new password
            String oldPasswordHashed = PasswordHasher.hashPassword(myAccount.savedPassword);
            // The old password hash is always sent, to authenticate the request, while the new
            // hash is added only when it differs.
            String newPasswordHashed = PasswordHasher.hashPassword(myAccount.enteredPassword);
            String emailEncoded = myAccount.enteredEmail;

            // Compose the URL
            String query = "https://api.voip.example"
            		+ "/newLogin"
            		+ "?pName=" + "YOUR_PARTNER_NAME"
            		+ "&pPwd=" + "YOUR_PARTNER_PASSWORD"
            		+ "&userName=" + URLEncoder.encode(myAccount.savedUsername, "utf-8")
            		+ "&userPwd=" + oldPasswordHashed;
            
            // A hash that is unchanged or empty leaves the password as it is on the server.
            if (!newPasswordHashed.equals(""))
            	if (!oldPasswordHashed.equals(newPasswordHashed))
            		query += "&newUserPwd=" + newPasswordHashed;
            
            // A new user name is sent only when one was entered and it differs from the saved one.
            if (!myAccount.enteredUsername.equals(""))
                if (!myAccount.savedUsername.equals(myAccount.enteredUsername))
                    query += "&newUserName=" + URLEncoder.encode(myAccount.enteredUsername, "utf-8");

            // newEmail is always appended; with no e-mail entered it carries the entered value, so
            // the parameter is empty.
            if (!myAccount.enteredEmail.equals(""))
                emailEncoded = URLEncoder.encode(myAccount.enteredEmail, "utf-8");
            query += "&newEmail=" + emailEncoded;

            // The country is sent only when the account screen was reopened from the picker with
            // an "isocountry" value.
            if (!myAccount.intentCountry.equals(""))
                query += "&userCountry=" + URLEncoder.encode(myAccount.intentCountry, "utf-8");

            // Execute the query
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(query));
            if (response.getStatusLine().getStatusCode() == 200)
            {
                InputStream is = response.getEntity().getContent();
                JsonParser jp = new JsonParser();
                String[] field;
                field = jp.parseFields(is, new String[] { "code" });
                if (field != null) 
                {
                    try
                    {
                        // An empty array throws here, and the catch keeps the failure code.
                        code = field[0];
                    }
                    catch (Exception e)
                    {
                        AppLog.e("MyAccount", "upd ko");
                    	code = "9000";
                    }
                }
                else
                	code = "9000";
            }
        }
        catch (Exception e)
        {
        }
        return code;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return updateAccount();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The result is always a non-null string, because updateAccount starts from "9000" and
        // returns that on every failure path.
        String code = (String) obj;

        try
        {
			try
			{
				// Dismissal is guarded separately, so a missing or already closed dialog still
				// lets the result be handled.
				myAccount.progressDialog.dismiss();
			}
			catch (Exception e)
			{
				AppLog.e("MyAccount", "dismiss ko: " + e);
			}

            // Only code "0" counts as success; the stored username, password and e-mail are then
            // replaced with the entered values.
            if (code.equals("0"))
            {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(myAccount.context).edit();
                edit.putString("username", myAccount.enteredUsername);
                edit.putString("password", myAccount.enteredPassword);
                edit.putString("email", myAccount.enteredEmail);
                // A changed country also drops the two "altrate" entries, so values tied to the
                // old country are not reused.
                if (!myAccount.intentCountry.equals(""))
                {
                    edit.putString("isoctry", myAccount.intentCountry);
                    edit.remove("altratein");
                    edit.remove("altrateupdt");
                }
                edit.putBoolean("info_just_changed", true);
                // These are the temporary fields FlagClickListener2 saved before opening the
                // country picker; they are no longer needed once the update is stored.
                edit.remove("usertmp");
                edit.remove("pswtmp");
                edit.remove("emailtmp");
                // Marking the account as "reg" is what lets BuyClickListener open the purchase
                // screen.
                edit.putString("accregistered", "reg");
                edit.commit();
				// When the credentials changed, the SIP profiles are deleted and saved again with
				// the new name and password. The service is disconnected and the app restarts at
				// Splash, so registration uses the new credentials.
				if (myAccount.credentialsChanged)
				{
                    // Change the settings
                    CredentialsSaver credentialsSaver = new CredentialsSaver();
                    myAccount.context.getContentResolver().delete(SipProfile.contentUri, null, null);
					credentialsSaver.saveCredentials(myAccount.enteredUsername, myAccount.enteredPassword, myAccount.context);
                    new SettingsStore(myAccount.context).putBoolean("has_been_quit", true);
                    Myaccount.disconnect(myAccount);

                	Intent intent = new Intent(myAccount.context, Splash.class);
                	// 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP, the same flag BuyClickListener
                	// uses, so the activities above the target are closed.
                	intent.setFlags(0x4000000);
                	myAccount.startActivity(intent);
				}
				else
				{
                	Intent intent = new Intent(myAccount.context, Myaccount.class);
                	intent.setFlags(0x4000000);
                	myAccount.startActivity(intent);
				}
				// The current instance finishes in both cases, so a fresh activity shows the saved
				// state.
				myAccount.finish();
            }
            else
            {
                String message = myAccount.getResources().getString(R.string.acct_regerror);
                // "7" means the requested nickname is unavailable, and "9000" means no answer was
                // received; every other code gets the generic registration error.
                if (code.equals("7"))
                    message = myAccount.getResources().getString(R.string.reg_nickunavail);
                else if (code.equals("9000"))
                    message = myAccount.getResources().getString(R.string.nonet, Integer.valueOf(1));
                myAccount.resetInfoHelp.setVisibility(View.VISIBLE);
                myAccount.resetInfoHelp.setText(message);
                myAccount.resetInfoHelp.setTextColor(Color.RED);
                Toast.makeText(myAccount.context, message, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception exception)
        {
            AppLog.e("MyAccount", "upd post ko: " + exception);
        }
    }

    final Myaccount myAccount;
}
