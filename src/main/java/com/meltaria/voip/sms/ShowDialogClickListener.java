/*
 * Button handler on the SMS contact list that clears the saved "edctcname" and "edctcphone"
 * preferences and then opens AddContactDialog, owned by the contact list.
 */
package com.meltaria.voip.sms;

import android.preference.PreferenceManager;
import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
    final SMSContactList contactList;

    ShowDialogClickListener(SMSContactList smscontactlist) {
        super();
        contactList = smscontactlist;
    }

    @Override
    public final void onClick(View v) {
        try {
            // A hand-typed contact starts blank: no phone-book pick or rename left to prefill.
            PreferenceManager.getDefaultSharedPreferences(contactList).edit().remove("edctcname").remove("edctcphone").commit();
            AddContactDialog client = new AddContactDialog(contactList);
            // With the owner set, the dialog can reach the contact list through
            // getOwnerActivity().
            client.setOwnerActivity(contactList);
            client.show();
        } catch (Exception e) {

        }
    }
}
