/*
 * Android Application subclass that logs its lifecycle and creates a TribConfig when the process
 * starts. It holds a process-wide IM connection flag that setConnected writes and isIMConnected
 * reads, and it defines the preference keys for the last mood and status.
 */
package com.meltaria.voip;

import android.app.Application;

import com.meltaria.voip.toolbox.TLog;

public class TribApp extends Application {

    private final static String LOGTAG = "TribApp";

    public final static String IM_MOOD_KEY = "im_last_mood";
    public final static String IM_STATUS_KEY = "im_last_status";

    /**
     * Stays false until setConnected is called, and no synchronization guards it.
     */
    private boolean isIMconnected;

    @Override
    public void onCreate() {
        TLog.v(LOGTAG, "+onCreate");
        super.onCreate();
        new TribConfig();
        TLog.v(LOGTAG, "-onCreate");
    }

    @Override
    public void onTerminate() {
        TLog.v(LOGTAG, "+onTerminate");
        super.onTerminate();
        TLog.v(LOGTAG, "-onTerminate");
    }

    public boolean isIMConnected(){
        TLog.v(LOGTAG,"+isIMConnected");
        TLog.v(LOGTAG,"-isIMConnected "+Boolean.toString(isIMconnected));
        return isIMconnected;
    }

    public void setConnected(boolean isConnected){
        TLog.v(LOGTAG,"+setConnected "+Boolean.toString(isConnected));
        this.isIMconnected = isConnected;
        TLog.v(LOGTAG,"-setConnected");
    }

    public void abort(){
        TLog.v(LOGTAG,"+abort");
        // Ends the whole process with exit status 0, so nothing after this call runs.
        System.exit(0);
    }
}
