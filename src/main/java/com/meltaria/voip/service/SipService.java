package com.meltaria.voip.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltaria.voip.api.SipServiceBinder;
import com.meltaria.voip.utils.AppLog;

/**
 * The SIP service: started by the home screen, bound by the dialer.
 */
public class SipService extends Service {
	private static final String TAG = "SipService";

	/** The screen that started the service (extra "outgoing_activity"). */
	ComponentName outgoingActivity;

	private final SipServiceBinder binder = new SipServiceBinder() {
		@Override
		public void makeCall(String callee, int accountId, Bundle options) throws RemoteException {
			AppLog.debug(TAG, "makeCall " + callee + " on account " + accountId);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getParcelableExtra("outgoing_activity") != null) {
			outgoingActivity = intent.getParcelableExtra("outgoing_activity");
		}
		AppLog.debug(TAG, "started for " + outgoingActivity);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
