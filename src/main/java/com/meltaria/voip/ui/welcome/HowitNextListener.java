/*
 * Advances the walkthrough: on page 2 it finishes the activity, and on any other page it starts a
 * new HowitIncoming_x with page+1 in the "x" extra.
 */
package com.meltaria.voip.ui.welcome;

import android.content.Intent;
import android.view.View;

final class HowitNextListener implements View.OnClickListener {
	
	final HowitIncoming_x activity;
	
	HowitNextListener(final HowitIncoming_x acti_vity) {
		activity = acti_vity;
	}

	public final void onClick(View v) {
		if (activity.page == 2) {
			activity.finish();
			return;
		} else {			
			Intent i = new Intent(activity.context, HowitIncoming_x.class);
			i.putExtra("x",(activity.page+1));
	    	// The current page is not finished here, so it stays on the back stack.
	    	activity.startActivity(i);
		}

    }
}
