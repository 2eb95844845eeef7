/*
 * Dialog button handler that puts the number fixed at construction into the dial pad's digits
 * field, replacing its text, then hides the keyboard.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.DialogInterface;

final class NumberSetAltListener
    implements DialogInterface.OnClickListener
{

    final DialpadState owner;
    private final String number;

    public void onClick(DialogInterface dialog, int which)
    {
        owner.digitsText.setText(number);
        owner.hideKeyboard();
    }

    NumberSetAltListener(DialpadState owner, String number)
    {
        this.owner = owner;
        this.number = number;
    }
}
