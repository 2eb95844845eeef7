/*
 * Dialog button handler that shows the howtodialtxt string as a long toast on the dial pad's
 * activity, whichever button was pressed.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.DialogInterface;
import android.widget.Toast;

import com.meltaria.voip.R;

final class HowToDialListener
    implements DialogInterface.OnClickListener
{

    final DialpadState owner;

    public void onClick(DialogInterface dialog, int which)
    {
        Toast.makeText(owner.getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG).show();
    }

    HowToDialListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
