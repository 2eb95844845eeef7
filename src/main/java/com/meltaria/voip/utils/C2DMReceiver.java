/*
 * Handles the two C2DM broadcast actions. A REGISTRATION result logs an error, ignores an
 * unregistration, or saves the registration id under "c2dmkey" in the default shared preferences.
 * A RECEIVE push reads msgtype, fromno and the URL-encoded zemsg text; without a type or sender it
 * opens SipHome for a registered account, and for an "smsmsg" it uses the "inchatwith" preference
 * to choose between a status bar notification and a tone plus an "i_rcvsms" broadcast.
 * showNotification builds the notification whose tap target depends on its from argument.
 */
package com.meltaria.voip.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.meltaria.voip.R;
import com.meltaria.voip.sms.NotificationReceiver;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.ui.SipHome;

import java.net.URLDecoder;

public class C2DMReceiver extends BroadcastReceiver {

    /**
     * Each call cancels this app's notifications and posts under id 1, so only the newest message
     * stays visible.
     */
    private static void showNotification(Context ctx, String fromNr, String msgTxt, String from) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        Notification notification = new Notification(R.drawable.icon_voip, msgTxt, System.currentTimeMillis());

        Intent notificationIntent;
        // onReceive passes "splash" or ""; the empty value opens NotificationReceiver and anything
        // else opens Splash, both with fromno and message extras.
        if (from.equalsIgnoreCase("")) {
        	notificationIntent = new Intent(ctx.getApplicationContext(), NotificationReceiver.class);
        } else {
        	notificationIntent = new Intent(ctx.getApplicationContext(), Splash.class);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("fromno", fromNr);
        notificationIntent.putExtra("message", msgTxt);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap delivers the latest sender and text.
        PendingIntent contentIntent =
               PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(ctx, fromNr, msgTxt, contentIntent);
        // Auto-cancel removes the notification when tapped; the sound fields make it play the
        // system default notification tone.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.sound = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
        nm.notify(1, notification);
     }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
	    if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
	        String registrationId = intent.getStringExtra("registration_id");
	        String error = intent.getStringExtra("error");
	        String removed = intent.getStringExtra("unregistered");

	        // An error wins over an unregistration, and only a plain success with an id is stored.
	        if (error != null) {
	            AppLog.error("C2DMReceiver", "Registration failed: "+ error);
	        } else if (removed != null) {
	        } else if (registrationId != null) {
	            AppLog.debug("C2DMReceiver", "Registered with registration ID");
	            SharedPreferences rez = PreferenceManager.getDefaultSharedPreferences(context);
	    		SharedPreferences.Editor sunt = rez.edit();
	    		sunt.putString("c2dmkey", registrationId);
	    		// commit writes the key synchronously before onReceive returns.
	    		sunt.commit();
	        } else {
	            AppLog.debug("C2DMReceiver", "Other registration response: " +
	                      intent.getExtras());
	        }
	    } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            AppLog.debug("C2DMReceiver", "Handling C2DM notification");
            String msgtype = intent.getStringExtra("msgtype");
            String fromnr = intent.getStringExtra("fromno");
            String msgtxt = intent.getStringExtra("zemsg");
            
            // Decoding turns percent escapes and '+' back into text; on any failure, including a
            // null zemsg, msgtxt keeps its raw value.
            try { msgtxt = URLDecoder.decode(msgtxt,"UTF-8"); } catch (Exception ex) {}

            if (msgtype == null || fromnr == null) {
            	// no message payload: bring up the app if the account is registered
            	try {
            		SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        			String val = myprefs.getString("accregistered", "");
        			// SipHome opens only when accregistered is exactly "reg"; a missing value
        			// reads as "" and nothing happens.
        			if (val.equals("reg")) {
        				Intent svcIntent = new Intent(context, SipHome.class);
        				// NEW_TASK is required to start an activity from a receiver's non-activity
        				// context.
        				svcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				context.startActivity(svcIntent);
        			}
            	} catch (Exception ex) {
            	}
  
            } else {        
	            // Any other msgtype value is ignored.
	            if (msgtype.equalsIgnoreCase("smsmsg")) {            	
	            	SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    			String inchatwith = myprefs.getString("inchatwith", "");
					// Empty inchatwith gives the Splash notification; a value equal to the sender
					// plays a tone and broadcasts i_rcvsms instead of notifying; "nobody" or any
					// other number gives the NotificationReceiver notification.
					if (inchatwith.equals("")) {
		            	showNotification(context, fromnr, msgtxt, "splash");
		            } else if (inchatwith.equals(fromnr)) {
		                // The chat with this sender is already open, so only the default
		                // notification tone plays and the open screen is told through the
		                // broadcast.
		                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		                Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
		                r.play();
		                context.sendBroadcast(new Intent("i_rcvsms"));
		            } else if (inchatwith.equals("nobody")) {
		            	showNotification(context, fromnr, msgtxt, "");
		            } else {
		            	showNotification(context, fromnr, msgtxt, "");
		            }
	            }
            }
	    } else {
            AppLog.error("C2DMReceiver", "Unexpected intent: " + intent);
	    }
	    
	}

}
