/*
 * Carries a position and the ids loaded for it back to the UI thread, where run passes both to the
 * fragment's displayCallLogs.
 */
package com.meltaria.voip.ui.calllog;

final class DisplayCallLogsRunnable implements Runnable {
    final LoadCallLogsThread task;
    private final int position;
    private final long[] logIds;
    
    DisplayCallLogsRunnable(LoadCallLogsThread paramLoadCallLogsThread, int paramInt, long[] paramArrayOfLong) {
        this.task = paramLoadCallLogsThread;
        this.position = paramInt;
        this.logIds = paramArrayOfLong;
    }
    
    public final void run() {this.task.fragment.displayCallLogs(this.position, this.logIds);}
}
