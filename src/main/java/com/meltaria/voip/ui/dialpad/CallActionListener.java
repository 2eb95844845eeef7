/*
 * Places a call from the dial pad when the keyboard's Go action fires on the digits field.
 */
package com.meltaria.voip.ui.dialpad;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class CallActionListener
    implements android.widget.TextView.OnEditorActionListener
{

    final DialpadState owner;

    public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2)
    {
        boolean processed = false;
        // Returning true consumes Go; any other action returns false, so the view's default
        // handling still runs.
        if(actionId == EditorInfo.IME_ACTION_GO)
        {
            owner.placeCall();
            processed = true;
        }
        return processed;
    }

    CallActionListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
