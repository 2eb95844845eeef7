/*
 * Shows one page of a two-page walkthrough, taking the page number from the launching intent's "x"
 * extra and hiding views to match it. Page 1 shows the header, bottom text and the second
 * explanation image, while any later page shows only the feature block. The next button's
 * HowitNextListener reads this activity's package-visible page and context fields to open the
 * following page, and the close button's HowitEndListener finishes this one. The action bar item
 * returns to SipHome.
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

public class HowitIncoming_x extends SherlockFragmentActivity {
	
	Context context = this;
    int page;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		AppLog.info("HowitIncoming_x", "onCreate()");
		super.onCreate(savedInstanceState);
		Bundle b = null;
	    b = getIntent().getExtras();
	    // When the intent has no extras, b is null and getInt throws, so the catch falls back to
	    // page 1.
	    try {
	    	page = b.getInt("x");
	    } catch (Exception ex) {
	    	page = 1;
	    }
	    // getInt returns 0 when extras exist without an "x" key, so 0 is also treated as page 1.
	    if (page == 0) page = 1;
	    
		LinearLayout l;
		ImageView i;		

		TextView hdrTxtView;
		TextView bottomTxtView;
		Button nextButton;
		Button closeButton;
		
		// choose layout
        setContentView(R.layout.howit_incoming_x);
        
        l = (LinearLayout) findViewById(R.id.lin_main);
        if (l != null) l.setBackgroundResource(R.drawable.dialpad_background);

        LinearLayout ln_feat = (LinearLayout) findViewById(R.id.ln_feat);
        RelativeLayout rel_imexplain2 = (RelativeLayout) findViewById(R.id.rel_imexplain2);

        hdrTxtView = (TextView) findViewById(R.id.txt_header);
		bottomTxtView = (TextView) findViewById(R.id.txt_bottom);

        // For example, page 2 hides the header, bottom text and image and leaves ln_feat visible,
        // while page 1 hides only ln_feat.
        if (page > 1) {
        	hdrTxtView.setVisibility(View.GONE);
        	bottomTxtView.setVisibility(View.GONE);
        	rel_imexplain2.setVisibility(View.GONE);
        } else {
        	ln_feat.setVisibility(View.GONE);
        }
			
      /* **********************************************************
       * Logo
       * ******************************************************* */
		i = (android.widget.ImageView) findViewById(R.id.ima_hiwlogo);
		if (i != null) i.setImageDrawable(getResources().getDrawable(R.drawable.icon_voip));

		nextButton = (Button) findViewById(R.id.but_next);
        closeButton = (Button) findViewById(R.id.but_end);
		
		nextButton.setOnClickListener( new HowitNextListener(HowitIncoming_x.this) );
        closeButton.setOnClickListener( new HowitEndListener(HowitIncoming_x.this) );

	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    Intent i = new Intent(HowitIncoming_x.this, SipHome.class);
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
