/*
 * Click handler that finishes the HowitIncoming_x page it was created with, closing that screen.
 */
package com.meltaria.voip.ui.welcome;

import android.view.View;

final class HowitEndListener implements View.OnClickListener {
	
	final HowitIncoming_x activity;
	
	HowitEndListener(final HowitIncoming_x acti_vity) {
		activity = acti_vity;
	}

	public final void onClick(View v) {
		activity.finish();
    }
}
