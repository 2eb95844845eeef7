/*
 * Shows the password hint while the password field has focus and hides it afterwards. It takes any
 * Activity, so it works on any screen that provides the choosepwd string.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.meltaria.voip.R;

final class PasswordFocusListener implements View.OnFocusChangeListener 
{
	PasswordFocusListener(final Activity register, final TextView hintView)
	{
        this.register = register;
        this.hintView = hintView;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(
            		register.getResources().getString(R.string.choosepwd).toString());
            hintView.setTextColor(0xff00ffff);
        }
        else
        {
            // INVISIBLE keeps the hint's space so the layout stays stable.
            hintView.setVisibility(View.INVISIBLE);
        }
    }
	
	final Activity register;
	private final TextView hintView;
}
