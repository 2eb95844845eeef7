/*
 * Loads the call-log ids for one position from callLogSource off the UI thread, then posts a
 * DisplayCallLogsRunnable to show them.
 */
package com.meltaria.voip.ui.calllog;

import android.app.Activity;

final class LoadCallLogsThread extends Thread {
    final CallLogListFragment fragment;
    private final int position;

    LoadCallLogsThread(CallLogListFragment paramCallLogListFragment, int paramInt) {
        this.fragment = paramCallLogListFragment;
        this.position = paramInt;
    }

    public final void run(){
        long[] arrayOfLong = this.fragment.callLogSource.getCallLogIds(this.position);
        Activity activity = this.fragment.getActivity();
        // A null activity means the fragment is no longer attached, so the loaded ids are dropped
        // instead of posted.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new DisplayCallLogsRunnable(this, this.position, arrayOfLong));
    }
}
