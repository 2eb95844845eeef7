/*
 * Relays an account choice from the chooser button back to the dial pad, then asks the dial pad to
 * refresh its rewrite information for that account.
 */
package com.meltaria.voip.ui.dialpad;

import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.widgets.AccountChooserButton;

final class AccountChangeListener
    implements AccountChooserButton.OnAccountChangeListener
{

    final DialpadState owner;

    public void onChooseAccount(SipProfile acc)
    {
        // A null profile maps to id -1.
        long accountId = -1L;
        if(acc != null)
        {
            accountId = acc.id;
        }
        owner.accountChooser.setSelectedAccount(accountId);
        owner.updateRewriteInfo();
    }

    AccountChangeListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
