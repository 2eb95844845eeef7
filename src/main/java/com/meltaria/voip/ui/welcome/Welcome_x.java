/*
 * Shows one page of a three-page SMS welcome flow, taking the page number from the launching
 * intent's "x" extra and hiding views to match it. Pages 1 and 2 show header and bottom text with
 * one explanation image each, filled from the sms_intro strings, while page 3 and above show only
 * the feature block. WelcomeNextListener reads the package-visible page and context fields to open
 * the next page and forwards the first-run flag, and WelcomeEndListener finishes the flow. The
 * action bar item returns to SipHome.
 */
package com.meltaria.voip.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.R;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.utils.AppLog;

public class Welcome_x extends SherlockFragmentActivity {
	
	Context context = this;
	
	int page;
	String pageLabel;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		AppLog.info("Welcome_x", "onCreate()");
		super.onCreate(savedInstanceState);
		Bundle b = null;
	    b = getIntent().getExtras();
	    try {
	    	// When the intent has no extras, b is null and getInt throws, so the catch falls back
	    	// to page 1.
	    	page = b.getInt("x");
	    } catch (Exception ex) {
	    	page = 1;
	    }
	    // getInt returns 0 when extras exist without an "x" key, so 0 is also treated as page 1.
	    if (page == 0) page = 1;
	    // pageLabel is the decimal text of page, used in the log and to pick the strings below.
	    pageLabel = Integer.toString(page);
	    
	    AppLog.debug("Welcome_x", "page #" + pageLabel);

		LinearLayout l;
		ImageView i;		

		TextView hdrTxtView;
		TextView bottomTxtView;
		Button nextButton;
		Button closeButton;
		
		// choose layout
		AppLog.info("Welcome_x", "sms welcome");
		setContentView(R.layout.sms_welcome_x);
			
		l = (LinearLayout) findViewById(R.id.lin_main);
		if (l != null) l.setBackgroundResource(R.drawable.dialpad_background);

        LinearLayout ln_feat = (LinearLayout) findViewById(R.id.ln_feat);
        RelativeLayout rel_imexplain1 = (RelativeLayout) findViewById(R.id.rel_imexplain1);
        RelativeLayout rel_imexplain2 = (RelativeLayout) findViewById(R.id.rel_imexplain2);

        hdrTxtView = (TextView) findViewById(R.id.txt_header);
		bottomTxtView = (TextView) findViewById(R.id.txt_bottom);
        	    
        // Page 3 leaves only ln_feat visible; page 1 shows rel_imexplain1 and page 2 shows
        // rel_imexplain2, each with header and bottom text.
        if (page > 2) {
        	hdrTxtView.setVisibility(View.GONE);
        	bottomTxtView.setVisibility(View.GONE);
        	rel_imexplain1.setVisibility(View.GONE);
        	rel_imexplain2.setVisibility(View.GONE);
        } else {
        	ln_feat.setVisibility(View.GONE);
        	if (page == 1) {
        		rel_imexplain2.setVisibility(View.GONE);
        	} else {
        		rel_imexplain1.setVisibility(View.GONE);
        	}
        }
			
      /* **********************************************************
       * Logo and text descriptions
       * ******************************************************* */
		i = (android.widget.ImageView) findViewById(R.id.ima_hiwlogo);
		if (i != null) i.setImageDrawable(getResources().getDrawable(R.drawable.icon_voip));

	    // Pages above 2 match neither branch, so their hidden text views keep the layout's text;
	    // any exception while setting text is swallowed, leaving the layout text in place.
	    try {
			if (pageLabel.equals("1")) {
				// sms_intro1 is a format string that receives the app_name string as its argument.
				hdrTxtView.setText(context.getString(R.string.sms_intro1, getResources().getString(R.string.app_name)));
				bottomTxtView.setText(R.string.sms_intro2);
			} else if (pageLabel.equals("2")) {
				hdrTxtView.setText(R.string.sms_intro3);
				bottomTxtView.setText(R.string.sms_intro4);
			}
		} catch (Exception ex) {
		}

		nextButton = (Button) findViewById(R.id.but_next);
        closeButton = (Button) findViewById(R.id.but_end);
		
		nextButton.setOnClickListener( new WelcomeNextListener(Welcome_x.this) );
        closeButton.setOnClickListener( new WelcomeEndListener(Welcome_x.this) );

	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    Intent i = new Intent(Welcome_x.this, SipHome.class);
		startActivity(i);
		finish();
    	return true;
    }
    
    @Override
    protected void onStart() {
       super.onStart();
       // Shows the up arrow whose clicks reach onOptionsItemSelected.
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
