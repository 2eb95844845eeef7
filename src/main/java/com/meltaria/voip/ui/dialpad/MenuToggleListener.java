/*
 * Flips rewriting on the dial pad by passing the opposite of the menu item's checked state to
 * setRewriteEnabled, and consumes the click.
 */
package com.meltaria.voip.ui.dialpad;

import com.actionbarsherlock.view.MenuItem;

final class MenuToggleListener
    implements MenuItem.OnMenuItemClickListener
{

    final DialpadState owner;

    public boolean onMenuItemClick(MenuItem item)
    {
        owner.setRewriteEnabled(!owner.applyRewriteItem.isChecked());
        return true;
    }

    MenuToggleListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
