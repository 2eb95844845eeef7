/*
 * Applies the stored transmit and receive levels to the conference when run, and can then switch
 * the audio manager back to normal mode.
 */
package com.meltaria.voip.service;

import android.media.AudioManager;

final class AudioLevelTask extends CommandTask {
	final MediaManager mm;
	private final boolean resetMode;
	private final float rxLevel;
	private final float txLevel;

	AudioLevelTask(MediaManager mm, float txLevel, float rxLevel, boolean resetMode) {
		super();
		this.mm = mm;
		this.txLevel = txLevel;
		this.rxLevel = rxLevel;
		this.resetMode = resetMode;
	}

	@Override
	protected final void doRun() {
		mm.conference.confAdjustTxLevel(txLevel);
		mm.conference.confAdjustRxLevel(rxLevel);
		// The mode reset happens only after both levels are set.
		if (resetMode)
			mm.audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
