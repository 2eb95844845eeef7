/*
 * Dialog button handler that writes the stored number with a leading "1" into the digits field and
 * hides the keyboard; for example, "5551234" becomes "15551234".
 */
package com.meltaria.voip.ui.dialpad;

import android.content.DialogInterface;

final class PrefixDialListener
    implements DialogInterface.OnClickListener
{

    final DialpadState owner;
    private final String number;

    public void onClick(DialogInterface dialog, int which)
    {
        owner.digitsText.setText((new StringBuilder()).append("1").append(number).toString());
        owner.hideKeyboard();
    }

    PrefixDialListener(DialpadState owner, String number)
    {
        this.owner = owner;
        this.number = number;
    }
}
