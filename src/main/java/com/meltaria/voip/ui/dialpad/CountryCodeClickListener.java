/*
 * Opens the CountryCodeTab screen from the dial pad on any click and puts the extra "from" with
 * the value "SipHome" on the intent; the clicked view is not used.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.CountryCodeTab;

final class CountryCodeClickListener
    implements android.view.View.OnClickListener
{

    final DialpadState owner;

    public void onClick(View arg0)
    {
        Intent i = new Intent(owner.getActivity(), CountryCodeTab.class);
        i.putExtra("from", "SipHome");
        owner.startActivity(i);
    }

    CountryCodeClickListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
