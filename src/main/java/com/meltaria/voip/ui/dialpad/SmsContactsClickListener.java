/*
 * Opens the SMSContactList screen from the dial pad on any click, starting it through the
 * fragment; the clicked view is not used.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.sms.SMSContactList;

final class SmsContactsClickListener
    implements android.view.View.OnClickListener
{

    final DialpadState owner;

    public void onClick(View v)
    {
        Intent i = new Intent(owner.getActivity(), SMSContactList.class);
        owner.startActivity(i);
    }

    SmsContactsClickListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
