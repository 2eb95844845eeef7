/*
 * Click handler that finishes the Welcome_x page it was created with, closing the welcome flow.
 */
package com.meltaria.voip.ui.welcome;

import android.view.View;

final class WelcomeEndListener implements View.OnClickListener {
	final Welcome_x activity;
	WelcomeEndListener(final Welcome_x acti_vity) {
		activity = acti_vity;
	}
	public final void onClick(View v) {
		activity.finish();
    }
}
