/*
 * Starts row selection on a long press: it calls the fragment's access$1100, checks the pressed
 * row and invalidates callLogView so the check is redrawn.
 */
package com.meltaria.voip.ui.calllog;

import android.view.View;
import android.widget.AdapterView;

final class CallLogItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final CallLogListFragment fragment;
    
    CallLogItemLongClickListener(CallLogListFragment paramCallLogListFragment) {this.fragment = paramCallLogListFragment;}
    
    public final boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        CallLogListFragment.access$1100(this.fragment);
        this.fragment.getListView().setItemChecked(paramInt, true);
        this.fragment.callLogView.invalidate();
        // Returning true marks the long press as consumed.
        return true;
    }
}
