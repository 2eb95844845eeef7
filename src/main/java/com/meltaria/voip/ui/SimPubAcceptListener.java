/*
 * On any button press, sets the same simpub preference as SimHelpClickListener, but without
 * opening help. AlertDialog closes the dialog on the press.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SimPubAcceptListener implements DialogInterface.OnClickListener
{
	final SipHome home;
	private final SharedPreferences prefs;
	
	SimPubAcceptListener(SipHome home, SharedPreferences prefs) {
		super();
		this.home = home;
		this.prefs = prefs;
		return;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("simpub", true);
		// commit is synchronous, so the flag is stored by the time the click returns.
		editor.commit();
		return;
	}
}
