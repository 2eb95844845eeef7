/*
 * Splash activity that checks connectivity and starts the app's start-up chain. onCreate shows the
 * splash layout and, for an account marked registered, may send a C2DM registration request.
 * onResume ends the activity with a toast when neither mobile data nor Wi-Fi is connected or
 * connecting, or when mobile data is on a rejected subtype. Otherwise it loads the launch count,
 * creates a ContextHelper and starts SpeedupThread. launchCount, hasNetwork, statusText and
 * context are package-visible because SplashStarter and the splash tasks read them.
 */
package com.meltaria.voip.splash;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.ContextHelper;

public class Splash extends Activity
{
    ContextHelper helper;
    int launchCount;
    Boolean hasNetwork;
    TextView statusText;
    private final String tag = "Splash";
    /**
     * One day is 60 × 60 × 24 = 86400 seconds. SplashStarter compares the age of problem-server
     * entries against it.
     */
    static long ONE_DAY_SECONDS = 60 * 60 * 24;

    Context context = this;
    final Handler handler = new Handler();
    /**
     * The SplashStarter is built during field initialisation and keeps a reference to this
     * activity.
     */
    final Runnable initRunnable = new SplashStarter(this);

    public Splash()
    {
        super();
        hasNetwork = true;
        launchCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppLog.setLogLevel(1);
        AppLog.trace(tag, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        statusText = (TextView) findViewById(R.id.tex_netinit);

        ImageView iv = (ImageView) findViewById(R.id.splashimage);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_voip));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String accregistered = prefs.getString("accregistered", "");
        String c2dmkey = prefs.getString("c2dmkey", "");

        // Registration is attempted only when "accregistered" is "reg".
        if(accregistered.equals("reg") && c2dmkey == "")
        {
            AppLog.trace(tag, "c2dm registering 1");

            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            // In the C2DM protocol, the "app" extra is a PendingIntent that identifies the
            // requesting application.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(this /* context */, 0,
                    new Intent(), 0 /* flags */));

            registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
            super.startService(registrationIntent);
            AppLog.trace(tag, "c2dm registering 2");
        }

        AppLog.trace(tag, "onCreate() ends");
    }

    @Override
    protected void onResume()
    {
        AppLog.trace(tag, "onResume()");

        super.onResume();
        ConnectivityManager mager = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo.State mobile;
        NetworkInfo.State wifi;

        // In ConnectivityManager, type 0 is TYPE_MOBILE and type 1 is TYPE_WIFI.
        NetworkInfo networkinfo0 = mager.getNetworkInfo(0);
        if(networkinfo0 != null)
        {
            mobile = networkinfo0.getState();
        }
        else
        {
            mobile = null;
        }

        NetworkInfo networkinfo = mager.getNetworkInfo(1);
        if(networkinfo != null)
        {
            wifi = networkinfo.getState();
        }
        else
        {
            wifi = null;
        }

        // Mobile data is checked first, and Wi-Fi is only looked at when mobile is down. A
        // rejected mobile subtype therefore ends the activity even if Wi-Fi is connected.
        if(mobile == android.net.NetworkInfo.State.CONNECTED
                   || mobile == android.net.NetworkInfo.State.CONNECTING)
        {
            NetworkInfo networkinfo1 = mager.getNetworkInfo(0);
            if(networkinfo1 != null)
            {
                // Subtypes 1 and 2 are the slow mobile data networks
                int networkType = mager.getNetworkInfo(0).getSubtype();
                if(networkType == 2 || networkType == 1)
                {
                    AppLog.warn(tag, "not good");
                    Toast.makeText(this, R.string.no3gnowifi, Toast.LENGTH_LONG)
                            .show();
                    finish();
                    return;
                }
            }
        }
        else if(wifi == android.net.NetworkInfo.State.CONNECTED
                        || wifi == android.net.NetworkInfo.State.CONNECTING)
        {
            AppLog.debug(tag, "good");
        }
        else
        {
            AppLog.warn(tag, "no wifi no data");
            Toast.makeText(this, R.string.no3gnowifi, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The count is read here but not incremented here; ServerUpdateTask reads it later.
        launchCount = prefs.getInt("tribapp_nb_launches", 0);
        AppLog.trace(tag, "nbl: " + launchCount);

        helper = new ContextHelper(this);

        // A new SpeedupThread starts on every resume that passes the checks.
        SpeedupThread ping = new SpeedupThread(this);
        ping.start();
    }
}
