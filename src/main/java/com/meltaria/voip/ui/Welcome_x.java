/*
 * Shows one numbered how-it-works page, chosen by the "x" extra with 1 as the default, and picks
 * the layout, picture and text from that number and the configured partner and service names. Next
 * opens the following page with x+1 and passes the "firstime" flag on. On the last page, Next
 * leads to SipHome, or back to Welcome when "firstime" is set. End leads to SipHome or Welcome
 * depending on the stored launch count. For the meltaria partner, onResume plays a video on pages
 * 1 to 3 and shows a partner picture on the later pages.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

public class Welcome_x extends Activity {

	/**
	 * TAG for Logging
	 */
	private static final String LOGTAG="Welcome_x";	
	
	/**
	 * Page number used for layout choices and for the Next button; the string form below builds
	 * resource names.
	 */
	int welcomePageNumberInt;
	String welcomePageNumberStr;

	Context thiscontext = this;
	
	/**
	 * Called when activity is created
	 * Shows the page given by the "x" extra and sets up the navigation buttons
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(savedInstanceState);

		final Bundle extras1 = getIntent().getExtras();
		
		try {
			// With no extras at all, getExtras returns null and the catch chooses page 1; a
			// missing "x" key reads as 0, which the check below also turns into 1.
			welcomePageNumberInt = extras1.getInt("x");
		} catch (Exception e) {
			welcomePageNumberInt = 1;
		}
		if (welcomePageNumberInt == 0) {
			welcomePageNumberInt = 1;
		}
		welcomePageNumberStr = Integer.toString(welcomePageNumberInt);

		TLog.d(LOGTAG, "page #"+welcomePageNumberStr);

		if (TribConfig.PARTNER_NAME=="meltaria") {
			
			TLog.v(LOGTAG, "meltaria welcome");
			setContentView(R.layout.welcome_meltaria_x);					
			ImageView ima_step = (ImageView) findViewById(R.id.ima_welcome_step);
			ima_step.setVisibility(ImageView.GONE);
			ImageView ima_pic = (ImageView) findViewById(R.id.ima_welcome_pic);
			// In this layout the picture is hidden for pages below 5.
			if (welcomePageNumberInt < 5) {
				ima_pic.setVisibility(ImageView.GONE);
			}
		} else {

			TLog.v(LOGTAG, "non meltaria welcome");
			setContentView(R.layout.welcome_x);

			ImageView ima_step = (ImageView) findViewById(R.id.ima_welcome_step);
			// The step image is always step_1, whatever the page.
			ima_step.setImageDrawable(getResources().getDrawable(R.drawable.step_1));		

			ImageView ima_pic = (ImageView) findViewById(R.id.ima_welcome_pic);
			// Page 3 loads "step_3_pic"; a missing drawable gives id 0, getDrawable throws, and
			// the layout's own picture is left unchanged.
			try {
				ima_pic.setImageDrawable(		
						getResources().getDrawable(
								getResources().getIdentifier(
										"step_"+welcomePageNumberStr+"_pic","drawable", "com.meltaria.voip")));
			} catch (Exception e) {
				// Simply don't do anything
			}
			
		}

		ImageView ima_logo = (ImageView) findViewById(R.id.ima_hiwlogo);
		ima_logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));

		TextView txt = (TextView) findViewById(R.id.txt_welcome_text);
		try {
			// For page 2 and service "Foo" the key is "how_step2_foo"; a missing string makes
			// setText throw and the page shows "(null)".
			txt.setText(
					getResources().getIdentifier(
							"how_step"+welcomePageNumberStr+"_"+TribConfig.SERVICE_NAME.toLowerCase(),
							"string",
							"com.meltaria.voip"));		
		} catch (Exception e) {
			txt.setText("(null)");
		}

		final Button but_next = (Button) findViewById(R.id.but_next);
		final Button but_end = (Button) findViewById(R.id.but_end);

		but_end.setBackgroundResource(TribConfig.BUTTON_BG);		
		but_next.setBackgroundResource(TribConfig.BUTTON_BG);
		
		but_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent gonext;	
				// Only the page equal to the configured page count ends the series; for example,
				// with 5 pages, Next on page 5 leaves and Next on page 4 opens page 5.
				if (welcomePageNumberInt == TribConfig.NB_WELCOME_PAGES) {
					gonext = new Intent(thiscontext, SipHome.class);

					final Bundle extras2 = getIntent().getExtras();
					if (extras2 != null) {
						if (extras2.getBoolean("firstime")) { 			
							gonext = new Intent(thiscontext, Welcome.class);							
						} 
					}

				} else {
					gonext = new Intent(thiscontext, Welcome_x.class);
					// "firstime" is passed forward so that the last page can still send the user
					// back to Welcome.
					gonext.putExtra("x", welcomePageNumberInt+1);

					final Bundle extras2 = getIntent().getExtras();
					if (extras2 != null) {
						if (extras2.getBoolean("firstime")) { 			
							gonext.putExtra("firstime", true);				
						} 
					}

				}
				startActivity(gonext);
			}
		});


		but_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thiscontext);									
				// A count that was never stored reads as 0, which sends End to Welcome.
				int nbLaunches = settings.getInt("tribapp_nb_launches", 0);

				Intent gonext = null;
				// A launch count above 0 (counted by the home, read by Splash too) means the app
				// has run before, so End goes to the home; otherwise it goes to Welcome.
				if (nbLaunches > 0) {								
					gonext = new Intent(thiscontext, SipHome.class);
				} else {
					gonext = new Intent(thiscontext, Welcome.class);
				}
				startActivity(gonext);
			}
		});
	}

	
	@Override
	protected void onResume() {
		TLog.v("Welcome_x", "onResume()");
		super.onResume();	
		
		if (TribConfig.PARTNER_NAME=="meltaria") {
			
			VideoView video = (VideoView) findViewById(R.id.video);
			// Pages 1 to 3 stream a remote video whose file name includes the page number; if
			// setting it up throws, the video view is hidden.
			if (welcomePageNumberInt <= 3) {
				try {
					String LINK = "http://media.example/minivideos/video_"+welcomePageNumberStr+".mp4";
					TLog.d("VIDEO",LINK);
					Uri uri = Uri.parse(LINK);
					video.setVideoURI(uri);
					video.start();
				} catch (Exception e) {
					video.setVisibility(VideoView.GONE);
					TLog.e(LOGTAG, "can't show video: "+e.toString());
					e.printStackTrace();
				};
			} else {	
				// Later pages hide the video and load the "step_<n>_meltaria" picture, but on page
				// 4 the picture view stays hidden because onCreate hid it.
				video.setVisibility(VideoView.GONE);
				ImageView ima_pic = (ImageView) findViewById(R.id.ima_welcome_pic);
				try {
					ima_pic.setImageDrawable(		
							getResources().getDrawable(
									getResources().getIdentifier(
											"step_"+welcomePageNumberStr+"_meltaria","drawable", "com.meltaria.voip")));
				} catch (Exception e) {
					// Simply don't do anything
				}
			}
		}	
	}
}
