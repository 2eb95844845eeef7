/*
 * Button whose label and menu come from the active rows of the accounts provider, re-read on each
 * use rather than cached. setSelectedAccount stores an id and refreshes the label. A press
 * rebuilds the account items of a popup menu and shows it, and picking one stores its id and hands
 * the listener the freshly read profile.
 */
package com.meltaria.voip.widgets;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.api.SipProfile;

/**
 * Shows the account calls go out through: the selected one, else the first active account of
 * the provider's accounts table. A press opens its menu: the active accounts, while the account
 * may be changed, then the extra items the screen added.
 */
public class AccountChooserButton extends Button implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

    public interface OnAccountChangeListener {
        void onChooseAccount(SipProfile account);
    }

    /**
     * The group of the account items, so each press can remove the previous ones while leaving the
     * extra items in place.
     */
    private static final int ACCOUNTS_GROUP = 1;

    private final MenuBuilder menu;
    /**
     * -1 until an account is chosen, in which case getSelectedAccount falls back to the first
     * active account.
     */
    private long selectedId = -1L;
    /**
     * When false, a press shows only the extra items.
     */
    private boolean changeable = true;
    private OnAccountChangeListener listener;

    public AccountChooserButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new MenuBuilder(context);
        setOnClickListener(this);
    }

    /** Adds an item after the accounts in the button's menu. */
    public MenuItem addExtraMenuItem(int titleRes) {
        // Order 1, against the accounts' order 0, puts the extras after the accounts, and group
        // NONE keeps them out of removeGroup. The caller sets the click handler on the returned
        // item.
        return menu.add(Menu.NONE, Menu.NONE, 1, titleRes);
    }

    /**
     * Whether outside call handlers are offered beside the accounts. The program has no such
     * handler, so the menu holds the accounts either way.
     */
    public void setShowExternals(boolean showExternals) {
    }

    public void setOnAccountChangeListener(OnAccountChangeListener listener) {
        this.listener = listener;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public void setSelectedAccount(long accountId) {
        selectedId = accountId;
        updateLabel();
    }

    /** The selected account when it is still active, else the first active one; null if none. */
    public SipProfile getSelectedAccount() {
        // Each call queries the provider again, so an account made inactive since it was selected
        // is skipped. For example, if selected id 5 is inactive and ids 3 and 7 are active in
        // priority order, the result is account 3.
        List<SipProfile> accounts = loadAccounts();
        for (SipProfile account : accounts) {
            if (account.id == selectedId) {
                return account;
            }
        }
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The label is filled first when the view is attached, and again on each selection.
        updateLabel();
    }

    public void onClick(View view) {
        // Removing the old account items first keeps accounts from being listed twice, and picks
        // up accounts added or deactivated since the last press.
        menu.removeGroup(ACCOUNTS_GROUP);
        if (changeable) {
            for (SipProfile account : loadAccounts()) {
                // The item id is the account id, which onMenuItemClick reads back. This handler is
                // set only on account items.
                menu.add(ACCOUNTS_GROUP, (int) account.id, 0, account.displayName).setOnMenuItemClickListener(this);
            }
        }
        // The button is the popup's anchor.
        new MenuPopupHelper(getContext(), menu, this).show();
    }

    /** An account was picked from the menu. */
    public boolean onMenuItemClick(MenuItem item) {
        // Reading the account back through getSelectedAccount gives the listener a fresh profile,
        // or the first active one if the picked account has become inactive in the meantime.
        setSelectedAccount(item.getItemId());
        if (listener != null) {
            listener.onChooseAccount(getSelectedAccount());
        }
        return true;
    }

    private void updateLabel() {
        SipProfile account = getSelectedAccount();
        setText(account == null ? "" : account.displayName);
    }

    private List<SipProfile> loadAccounts() {
        List<SipProfile> accounts = new ArrayList<SipProfile>();
        // Columns are read by index 0 to 3, in the order id, display_name, acc_id, active. Sorting
        // by priority ascending makes the first active account the one with the lowest priority
        // value.
        Cursor c = getContext().getContentResolver().query(SipProfile.ACCOUNT_URI,
                new String[] { "id", "display_name", "acc_id", "active" }, null, null, "priority ASC");
        // With no cursor the list is empty, so the label is blank and the menu has no accounts.
        if (c == null) {
            return accounts;
        }
        try {
            while (c.moveToNext()) {
                // Inactive rows are skipped; only id, name and acc_id are filled in on each
                // profile.
                if (c.getInt(3) != 0) {
                    SipProfile account = new SipProfile();
                    account.id = c.getLong(0);
                    account.displayName = c.getString(1);
                    account.accId = c.getString(2);
                    account.active = true;
                    accounts.add(account);
                }
            }
        } finally {
            // Closed in finally, so a read that fails still releases the cursor.
            c.close();
        }
        return accounts;
    }
}
