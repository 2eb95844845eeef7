/*
 * On any button press, sets the simpub preference to true and then opens HelpDialogFragment with
 * the tag "other" on SipHome's support fragment manager.
 */
package com.meltaria.voip.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.meltaria.voip.ui.help.HelpDialogFragment;

final class SimHelpClickListener implements DialogInterface.OnClickListener
{
	final SipHome home;
	private final SharedPreferences prefs;
	
	SimHelpClickListener(SipHome home, SharedPreferences prefs) {
		super();
		this.home = home;
		this.prefs = prefs;
		return;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("simpub", true);
		// commit stores the flag synchronously before the help dialog is shown, whichever button
		// index was pressed.
		editor.commit();
		HelpDialogFragment.newInstance().show(
				this.home.getSupportFragmentManager(), "other");
		return;
	}
}
