/*
 * Keeps the fragment's callService field in step with the bound service. It sets the field to the
 * CallServiceProxy interface over the binder on connect and back to null on disconnect, so callers
 * must check for null.
 */
package com.meltaria.voip.ui.calllog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meltaria.voip.api.CallServiceProxy;

final class CallLogServiceConnection implements ServiceConnection {
    final CallLogListFragment fragment;
    
    CallLogServiceConnection(CallLogListFragment paramCallLogListFragment) {this.fragment = paramCallLogListFragment;}
    
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.fragment.callService = CallServiceProxy.asInterface(paramIBinder);
    }
    
    public final void onServiceDisconnected(ComponentName paramComponentName) {this.fragment.callService = null;}
}
