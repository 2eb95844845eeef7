/*
 * Moves from the registration form to the country picker when the flag is clicked. First it saves
 * the typed username, password and email to default preferences under temporary keys, and
 * LoginTask removes those keys after a successful login.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.meltaria.voip.utils.AppLog;

final class FlagClickListener3 implements View.OnClickListener
{
	final Register register;

	FlagClickListener3(Register register) {
		super();
		this.register = register;
		return;
	}

	public final void onClick(View view)
	{
		AppLog.debug(Register.logTag,"flag clicked");

		try
		{
			// keep the typed values while the country is being chosen
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.register.context).edit();
			editor.putString("usertmp", this.register.loginField.getText().toString());
			editor.putString("pswtmp", this.register.passwordField.getText().toString());
			editor.putString("emailtmp", this.register.emailField.getText().toString());
			// commit writes synchronously, so the typed values are stored before Register is
			// finished below.
			editor.commit();

			Intent intent = new Intent(this.register.context, CountryCodeTab.class);
			intent.putExtra("from", "Register");
			this.register.startActivity(intent);
			// Register is finished, so from here on the temporary preference values are the only
			// copy of what was typed.
			this.register.finish();
		}
		catch(Exception e)
		{
			// Any failure in saving or starting the activity leaves the user on the form, and
			// nothing is shown.
			return;
		}
	}
}
