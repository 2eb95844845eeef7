/*
 * On any dialog button, replaces the digits field's text with the number given at construction and
 * then hides the keyboard.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.DialogInterface;

final class NumberSetListener
    implements DialogInterface.OnClickListener
{

    final DialpadState owner;
    private final String number;

    public void onClick(DialogInterface dialog, int which)
    {
        owner.digitsText.setText(number);
        owner.hideKeyboard();
    }

    NumberSetListener(DialpadState owner, String number)
    {
        this.owner = owner;
        this.number = number;
    }
}
