/*
 * Click handler that starts the system contact picker from its DialpadState owner.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Lets the user pick a contact, whose number the dialer takes in onActivityResult (request 199).
 */
final class SwitchModeListener
    implements android.view.View.OnClickListener
{

    final DialpadState owner;

    public void onClick(View v)
    {
        // Started through owner, not through the view's context, so the result is delivered to
        // owner.
        owner.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 199);
    }

    SwitchModeListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
