/*
 * Click handler for the favourites screen that launches the system contact picker; the result is
 * delivered to Tabfav.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the address book to pick a contact; Tabfav.onActivityResult reads the pick (request 199)
 * and saves one of its numbers as a favourite.
 */
final class AddContactListener implements View.OnClickListener {
    final Tabfav activity;

    AddContactListener(final Tabfav activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        try {
            final Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Exceptions are swallowed, so when no app can handle the pick the click does nothing.
            activity.startActivityForResult(pick, 199);
        } catch (final Exception e) {
        }
    }
}
