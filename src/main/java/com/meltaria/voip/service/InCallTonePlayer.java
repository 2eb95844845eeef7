/*
 * Plays a single in-call tone on its own thread: the tone number selects a generator tone, volume
 * and duration, and the tone then plays on the voice-call stream for that duration.
 */
package com.meltaria.voip.service;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import com.meltaria.voip.utils.AppLog;

/**
 * Plays one in-call tone (busy signal, congestion, etc.) once with a
 * ToneGenerator.
 */
final class InCallTonePlayer extends Thread {
	final MediaManager mm;
	// Tone we are playing, selected by number in run().
	private int toneId = 1;

	InCallTonePlayer(MediaManager mm) {
		super();
		this.mm = mm;
	}

	@Override
	public final void run() {
		AppLog.debug("MediaManager", "InCallTonePlayer.run(toneId = " + toneId + ")...");

		int toneType, toneVolume, toneLengthMillis;
		// For example, 2 gives the busy tone at volume 80 for 4000 ms; unknown numbers throw
		// before any generator exists.
		switch (toneId) {
		case 1:
			toneType = ToneGenerator.TONE_SUP_CALL_WAITING;
			toneVolume = 80;
			toneLengthMillis = 5000;
			break;
		case 2:
			toneType = ToneGenerator.TONE_SUP_BUSY;
			toneVolume = 80;
			toneLengthMillis = 4000;
			break;
		case 3:
			toneType = ToneGenerator.TONE_SUP_CONGESTION;
			toneVolume = 80;
			toneLengthMillis = 4000;
			break;
		case 4:
			toneType = ToneGenerator.TONE_PROP_ACK;
			toneVolume = 80;
			toneLengthMillis = 1000;
			break;
		case 5:
			toneType = ToneGenerator.TONE_PROP_PROMPT;
			toneVolume = 50;
			toneLengthMillis = 2000;
			break;
		default:
			throw new IllegalArgumentException("Bad toneId: " + toneId);
		}

		// If creating the ToneGenerator fails, just continue without it.
		ToneGenerator toneGenerator = null;
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, toneVolume);
		} catch (RuntimeException e) {
			AppLog.error("MediaManager", "InCallTonePlayer: Exception caught while creating ToneGenerator: " + e);
			toneGenerator = null;
		}

		if (toneGenerator != null) {
			toneGenerator.startTone(toneType);
			// Sleeping blocks this thread for the full tone length before the tone is stopped.
			SystemClock.sleep(toneLengthMillis);
			toneGenerator.stopTone();
			AppLog.info("MediaManager", "- InCallTonePlayer: done playing.");
			// Release the ToneGenerator right away.
			toneGenerator.release();
		}
	}
}
