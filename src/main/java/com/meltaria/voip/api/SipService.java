package com.meltaria.voip.api;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * What a screen bound to the SIP service may ask of it.
 */
public interface SipService {
    /**
     * Places a call to the callee through the account; options may be null.
     */
    void makeCall(String callee, int accountId, Bundle options) throws RemoteException;
}
