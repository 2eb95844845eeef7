/*
 * Handles a tap on a country row in the country picker and returns to the screen named in the
 * static CountryCode.source. That screen receives isoCodes[1] as the "isocountry" extra. For any
 * other source it goes to SipHome and sets the dialpad prefix from the flag view's tag.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.meltaria.voip.ui.dialpad.DialpadState;

final class CountryItemClickListener2 implements View.OnClickListener
{
    CountryItemClickListener2(final CountryCode countryCode, final String[] isoCodes, final ImageView flagView)
    {
        this.countryCode = countryCode;
        this.isoCodes = isoCodes;
        this.flagView = flagView;
    }

    @Override
    public final void onClick(View v)
    {
		// SipHome is the default target and is kept only when no known source matches.
		Intent intent = new android.content.Intent(countryCode, SipHome.class);
        if (CountryCode.source.equals("Myaccount"))
        {
			intent = new android.content.Intent(countryCode, Myaccount.class);
			intent.putExtra("isocountry", isoCodes[1]);
		}
		else if (CountryCode.source.equals("Register"))
		{
			intent = new android.content.Intent(countryCode, Register.class);
			intent.putExtra("isocountry", isoCodes[1]);
		}
		else if (CountryCode.source.equals("LoginPrepo"))
		{
			intent = new android.content.Intent(countryCode, LoginPrepo.class);
			intent.putExtra("isocountry", isoCodes[1]);
		}
		else
			DialpadState.preDialPrefix = flagView.getTag().toString();
	
		countryCode.startActivity(intent);
		// Finishing the picker keeps it off the back stack once the choice is made.
		countryCode.finish();
    }
    
    final CountryCode countryCode;
    private final String[] isoCodes;
    private final ImageView flagView;
}
