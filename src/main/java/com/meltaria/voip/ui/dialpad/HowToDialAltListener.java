/*
 * Shows the howtodialtxt string as a long toast over the dial pad's activity when its dialog
 * button is pressed; the dialog and which button was pressed are ignored.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.DialogInterface;
import android.widget.Toast;

import com.meltaria.voip.R;

final class HowToDialAltListener
    implements DialogInterface.OnClickListener
{

    final DialpadState owner;

    public void onClick(DialogInterface dialog, int which)
    {
        Toast.makeText(owner.getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG).show();
    }

    HowToDialAltListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
