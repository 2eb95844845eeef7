/*
 * Drives the call log's contextual action mode. It inflates call_log_menu into the action bar,
 * shows delete whenever at least one row is checked and dialpad only when exactly one is, and
 * routes the three items to the fragment. When the mode ends, it unchecks every row.
 */
package com.meltaria.voip.ui.calllog;

import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

final class CallLogActionModeCallback implements ActionMode.Callback {
    final CallLogListFragment fragment;

    private CallLogActionModeCallback(CallLogListFragment paramCallLogListFragment) { this.fragment = paramCallLogListFragment; }

    CallLogActionModeCallback(CallLogListFragment paramCallLogListFragment, byte ignored) { this(paramCallLogListFragment); }

    /**
     * Returns true only for the delete, invert_selection and dialpad ids, each handed to its
     * fragment accessor; any other id returns false so the click is left unhandled here.
     */
    public final boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem) {
        boolean s = true;
        int i = paramMenuItem.getItemId();
        if (i == R.id.delete)
            CallLogListFragment.access$600(this.fragment);
        else if (i == R.id.invert_selection)
            CallLogListFragment.access$800(this.fragment);
        else if (i == R.id.dialpad)
            CallLogListFragment.access$900(this.fragment);
        else
            s = false;
        return s;
    }

    public final boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu) {
        AppLog.log("CallLogListFragment", "onCreateActionMode");
        this.fragment.getSherlockActivity().getSupportMenuInflater().inflate(R.menu.call_log_menu, paramMenu);
        return true;
    }

    public final void onDestroyActionMode(ActionMode paramActionMode) {
        AppLog.log("CallLogListFragment", "onDestroyActionMode");
        ListView localListView = this.fragment.getListView();
        int i = localListView.getAdapter().getCount();
        // Loops to the adapter's count, then calls access$1000 once after the last row, so that
        // call still happens when the list is empty.
        for (int j = 0;; j++) {
            if (j >= i) {
                CallLogListFragment.access$1000(this.fragment);
                return;
            }
            localListView.setItemChecked(j, false);
        }
    }

    public final boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {
        AppLog.log("CallLogListFragment", "onPrepareActionMode");
        ListView localListView = this.fragment.getListView();
        int j = 0;
        // Counts checked rows over the whole list; e.g. two checked rows show delete but hide
        // dialpad, while exactly one shows both and zero hides both.
        for (int k = 0; ; k++) {
            if (k >= localListView.getCount()) {
                int i = j;
                paramMenu.findItem(R.id.delete).setVisible(i > 0);
                boolean b = i == 1;
                paramMenu.findItem(R.id.dialpad).setVisible(b ? true : false);
                return false;
            }
            if (localListView.isItemChecked(k))
                ++j;
        }
    }
}
