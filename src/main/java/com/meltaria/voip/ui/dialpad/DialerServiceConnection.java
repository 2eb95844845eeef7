package com.meltaria.voip.ui.dialpad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meltaria.voip.api.SipServiceBinder;

/**
 * Keeps the owner's sipService in step with the bound SIP service. It becomes null when the
 * service drops.
 */
final class DialerServiceConnection implements ServiceConnection {

    final  DialpadState owner;

    DialerServiceConnection(DialpadState owner)
    {
        this.owner = owner;
    }

    public void onServiceConnected(ComponentName className, IBinder service)
    {
        owner.sipService = SipServiceBinder.fromBinder(service);
    }

    public void onServiceDisconnected(ComponentName className)
    {
        owner.sipService = null;
    }
}
