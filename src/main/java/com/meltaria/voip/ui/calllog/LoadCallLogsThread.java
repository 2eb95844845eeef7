package com.meltaria.voip.ui.calllog;

final class LoadCallLogsThread extends Thread {
    final CallLogListFragment fragment;
    private final int position;

    LoadCallLogsThread(CallLogListFragment paramCallLogListFragment, int paramInt) {
        this.fragment = paramCallLogListFragment;
        this.position = paramInt;
    }

    public final void run(){
        long[] arrayOfLong = this.fragment.callLogSource.getCallLogIds(this.position);
        this.fragment.getActivity().runOnUiThread(new DisplayCallLogsRunnable(this, this.position, arrayOfLong));
    }
}
