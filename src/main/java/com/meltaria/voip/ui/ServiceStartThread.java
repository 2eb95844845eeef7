/*
 * Starts the SIP service from its own thread, then tells SipHome through the static
 * onSipServiceStarted.
 */
package com.meltaria.voip.ui;

import android.content.ComponentName;
import android.content.Intent;

final class ServiceStartThread extends Thread {
	final SipHome home;

	ServiceStartThread(SipHome home, String threadName) {
		super(threadName);
		this.home = home;
		return;
	}

	public final void run() {
		Intent intent = new Intent(
				"com.meltaria.voip.service.SipService");
		// Setting the package makes the action intent explicit, which startService requires from
		// Android 5.0 on. The outgoing_activity extra names SipHome as a component.
		intent.setPackage(this.home.getPackageName());
		intent.putExtra("outgoing_activity", new ComponentName(
				this.home, SipHome.class));
		this.home.startService(intent);
		SipHome.onSipServiceStarted(this.home);
		return;
	}
}
