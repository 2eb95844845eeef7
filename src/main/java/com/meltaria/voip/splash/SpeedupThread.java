/*
 * Does start-up work off the UI thread. It resolves a fixed host name, setting splash.hasNetwork
 * to false when that fails. On the first launch it creates the default values. It then always
 * posts splash.initRunnable to the splash handler, so initialisation continues on that handler's
 * thread.
 */
package com.meltaria.voip.splash;

import com.meltaria.voip.utils.AppLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The Class SpeedupThread.
 */
final class SpeedupThread extends Thread {

	/** The parent. */
	final Splash splash;

	/**
	 * Instantiates a new speedup thread.
	 * 
	 * @param splash
	 *            the splash activity
	 */
	SpeedupThread(final Splash splash) {
		super();
		this.splash = splash;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		try {
			AppLog.v("Splash", "speedup1");
			InetAddress.getByName("sip.example");

			// Skipped when the lookup throws, since the exception jumps past it, so default values
			// are created only on a first launch that resolved the host.
			if (this.splash.launchCount == 0) {
				AppLog.v("Splash", "creating default values");
				this.splash.helper.createDefaultValues();
			}

			AppLog.v("Splash", "speedup3");

		} catch (final UnknownHostException e) {
			AppLog.v("Splash", "speedup failed");
			this.splash.hasNetwork = false;
		}

		// Runs after both success and failure, so the splash always continues.
		this.splash.handler.post(this.splash.initRunnable);
	}
}
