/*
 * Advances the three-page welcome flow: page 3 finishes the activity, and earlier pages replace it
 * with a Welcome_x showing page+1.
 */
package com.meltaria.voip.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class WelcomeNextListener implements View.OnClickListener {
	final Welcome_x activity;
	WelcomeNextListener(final Welcome_x acti_vity) {
		activity = acti_vity;
	}
	public final void onClick(View v) {
		if (activity.page == 3) {
			activity.finish();
			return;
		} else {
			Intent i = new Intent(activity.context, Welcome_x.class);
	    	i.putExtra("x",(activity.page+1));

	    	// The "firstime" flag is copied only when it was true, so each following page of a
	    	// first-run flow still carries it.
	    	Bundle xx = activity.getIntent().getExtras();
	        if (xx != null) {
	        	boolean dopush = xx.getBoolean("firstime");
	        	if (dopush) i.putExtra("firstime", true);
	        }
	        
	        activity.startActivity(i);
	    	// Finishing after the start keeps only one welcome page on the back stack.
	    	activity.finish();			
		}

    }
}
