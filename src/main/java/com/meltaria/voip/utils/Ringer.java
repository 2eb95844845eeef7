/*
 * Owns a dedicated "RingerThread" HandlerThread whose looper runs a RingerHandler, plus the system
 * vibrator and an optional RingThread. isActive is true while the handler reports not stopped or a
 * RingThread is held.
 */
package com.meltaria.voip.utils;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Vibrator;

public final class Ringer {
	
	public Context context;
	Vibrator vibrator;
	HandlerThread handlerThread;
	public RingerHandler handler;
    public RingThread ringThread;

	public Ringer(Context ctxt) {
		context = ctxt;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		handlerThread = new HandlerThread("RingerThread");
		handlerThread.start();
		
		handler = new RingerHandler(Ringer.this, handlerThread.getLooper());
	}

	public final boolean isActive() {
		return !handler.isStopped() || ringThread != null;
	}
	
	public final void stopRing2() {
		// Locking on this keeps two concurrent stops from joining and clearing the same thread.
		synchronized (this) {
			AppLog.debug("Ringer", "==> stopRing() called...");
			if (ringThread != null) {
				ringThread.interrupt();
				try {
					// join(250) bounds the wait at 250 ms; the reference is cleared even if the
					// thread is still alive.
					ringThread.join(250);
				} catch (InterruptedException ex) {}
				ringThread = null;
			}
			handler.requestStop();
		}
	}

}
