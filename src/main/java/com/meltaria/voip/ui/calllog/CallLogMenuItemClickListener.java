/*
 * Ignores which item was clicked, hands every click to the fragment's access$1400 and always
 * reports it as handled.
 */
package com.meltaria.voip.ui.calllog;

import com.actionbarsherlock.view.MenuItem;

final class CallLogMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final CallLogListFragment fragment;
    
    CallLogMenuItemClickListener(CallLogListFragment paramCallLogListFragment) {this.fragment = paramCallLogListFragment;}
    
    public final boolean onMenuItemClick(MenuItem paramMenuItem) {
        CallLogListFragment.access$1400(this.fragment);
        return true;
    }
}
