/*
 * Submits the typed SIP URI when the keyboard's Go action is pressed.
 */
package com.meltaria.voip.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class PickupUriEditorActionListener implements TextView.OnEditorActionListener
{
    PickupUriEditorActionListener(final PickupSipUri pickupUri)
    {
        this.pickupUri = pickupUri;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
    	boolean processed = false;
        if (actionId == EditorInfo.IME_ACTION_GO)
		{
			pickupUri.submitSipUri();
			processed = true;
		}
        // Only Go is consumed (true); other actions return false and keep their default handling.
        return processed;
    }

    final PickupSipUri pickupUri;
}
