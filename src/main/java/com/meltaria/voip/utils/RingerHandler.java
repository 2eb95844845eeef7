/*
 * Drives ringtone playback on the ringer's looper by reposting message 0 every 100 ms, playing the
 * tone again whenever it has stopped. requestStop sets the stopped flag, and the next pass stops
 * and drops the ringtone, ending the loop. setRingtone stops any previous tone and clears the
 * flag; isStopped is true when stopped or no tone is set.
 */
package com.meltaria.voip.utils;

import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class RingerHandler extends Handler {
	final Ringer ringer;
	private Boolean stopped = false;
	public RingerHandler(final Ringer ring, Looper looper) {
		super(looper);
		ringer = ring;
	}
	
	private Ringtone ringtone = null;
	public final synchronized void requestStop() {
		stopped = true;
	}
	
	/**
	 * Does nothing until setRingtone has supplied a tone; otherwise switches audio to ringtone
	 * mode and sends the first loop message.
	 */
	public final void startRing(AudioManager aManager) {
		if (ringtone != null) {
			AppLog.debug("Ringer", "Starting ring with " + ringtone.getTitle(ringer.context));
			Message msg = ringer.handler.obtainMessage(0);
			msg.arg1 = 0;
            AppLog.debug("Ringer", "Starting ringer...");
            aManager.setMode(AudioManager.MODE_RINGTONE);
			ringer.handler.sendMessage(msg);
		}
	}
	public final synchronized void setRingtone(Ringtone ring) {
		if (ringtone != null) ringtone.stop();
		ringtone = ring;
		stopped = false;
	}
	public final synchronized boolean isStopped() {
		return stopped || ringtone == null;
	}
	
	@Override
	public final synchronized void handleMessage(Message msg) {
		if (ringtone != null && msg.arg1 == 0) {
			synchronized (this) {
				if (stopped) {
					ringtone.stop();
					ringtone = null;
					return;
				}
			}
			if (!ringtone.isPlaying()) {
				ringtone.play();
			}
			Message nmsg = ringer.handler.obtainMessage(0);
			msg.arg1 = 0;
			ringer.handler.sendMessageDelayed(nmsg, 100);
		}
	}
	
}
