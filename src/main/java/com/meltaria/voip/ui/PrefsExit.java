/*
 * Shows an exit confirmation screen styled with the TribConfig background, logo and button.
 * Tapping the button shows a toast, then runs killall on a new thread. killall stores a
 * "tribapp_fexited" flag, stops SipService, then stops the service named by IM_SERVICE, and
 * finally starts Splash with CLEAR_TOP.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.service.SipService;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.toolbox.TLog;

/***
 * Shows a screen to confirm exiting the application and stop its services.
 */
public class PrefsExit extends Activity {
  private final String LOGTAG = "PrefsExit";
  private static final Intent IM_SERVICE = new Intent();

  static {
    // The service is named by an explicit package and class; the intent is built once, when the
    // class loads, and shared by every instance.
    IM_SERVICE.setComponent(new ComponentName("com.meltaria.voip",
        "com.meltaria.voip.TribMService"));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    TLog.v(LOGTAG, "onCreate()");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.prefs_exit);

    // set background
    final LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
    lin_main.setBackgroundResource(TribConfig.BG);
    
	//set logo
	final ImageView img_logo = (ImageView) findViewById(R.id.account_logo);
	img_logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));

    // set button
    final Button but_exit = (Button) findViewById(R.id.exit_confirm);
    but_exit.setBackgroundResource(TribConfig.BUTTON_BG);
    
    but_exit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	Toast.makeText(PrefsExit.this, R.string.stopservicemsg, Toast.LENGTH_LONG).show();
	    	
	    	// killall runs off the UI thread, so the commit and the stopService calls do not block
	    	// the click handler; the toast is shown first, on the UI thread.
	    	Thread thread = new Thread(new Runnable() { 
	    		@Override
	    		public void run() {
		    		killall();
	    		} 
	    	}); 
	    	thread.start(); 

		}
	});
  }
    
  private void killall() {
      TLog.d(LOGTAG, "onClick()");

      final SharedPreferences nbl = this.getSharedPreferences("tribapp_nb_launches", MODE_PRIVATE);
      SharedPreferences.Editor editor_fe = nbl.edit();
      // The flag goes into the private "tribapp_nb_launches" file, not into the default
      // preferences.
      editor_fe.putBoolean("tribapp_fexited", true);
      editor_fe.commit();
      TLog.d(LOGTAG, "commit");
      
      try{
     	    final Intent serviceIntent = new Intent(this, SipService.class);
     	    stopService(serviceIntent);
      } catch (Exception e) {
          // If stopping SipService fails, only a log line is written and the remaining steps still
          // run.
          TLog.e(LOGTAG, "cant kill bill");
      }
      
      try{
          stopService(PrefsExit.IM_SERVICE);
      } catch (final Exception e) { 
      }
      
      final Intent intent = new Intent(this, Splash.class);
      // If Splash is already in the task, CLEAR_TOP finishes the activities above it instead of
      // stacking a new copy on top.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      TLog.d(LOGTAG, "startActivity()");

      startActivity(intent);
  }
}
