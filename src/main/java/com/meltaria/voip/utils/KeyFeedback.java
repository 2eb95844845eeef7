/*
 * Key feedback in three steps: start() reads the system settings and creates the tone generator,
 * onKey() plays the feedback, and stop() frees the generator. The generator is the only resource
 * held between those calls.
 */
package com.meltaria.voip.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * The feedback of a dial key: its DTMF tone and a short vibration, each as the phone's own
 * settings ask (dial pad tones, vibrate on touch). start() before use, stop() to free the tone
 * generator.
 */
public final class KeyFeedback {

    private static final String TAG = "KeyFeedback";
    /**
     * The tone length in ms and the ToneGenerator volume, on its 0 to 100 scale.
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_VOLUME = 80;
    /** How long a key press vibrates, in ms. */
    private static final int VIBRATE_MS = 30;

    private final Context context;
    private final boolean inCall;
    private ToneGenerator toneGenerator;

    public boolean hapticEnabled;
    /** The vibration of a key press in ms; 0 when the device cannot vibrate. */
    public int hapticLevel;
    public Vibrator vibrator;

    /** inCall: the tones go to the voice call stream instead of the DTMF stream. */
    public KeyFeedback(Context context, boolean inCall) {
        this.context = context;
        this.inCall = inCall;
    }

    public void start() {
        ContentResolver resolver = context.getContentResolver();
        // A missing setting reads as 1, so feedback is on unless the user has turned it off.
        hapticEnabled = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A hapticLevel of 0 also keeps onKey from calling a null vibrator.
        hapticLevel = (vibrator != null && vibrator.hasVibrator()) ? VIBRATE_MS : 0;
        boolean tones = Settings.System.getInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1) != 0;
        // The generator is created only once. A second start keeps the existing one, and a
        // generator created earlier stays even if tones are switched off later.
        if (tones && toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF, TONE_VOLUME);
            } catch (RuntimeException e) {
                AppLog.warn(TAG, "No tone generator", e);
            }
        }
    }

    public void stop() {
        // After stop, a later start may build a new generator.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /** tone: the key's ToneGenerator tone, e.g. ToneGenerator.TONE_DTMF_1. */
    public void onKey(int tone) {
        // Before start, hapticEnabled is false and toneGenerator is null, so onKey does nothing.
        if (hapticEnabled && hapticLevel != 0) {
            vibrator.vibrate(hapticLevel);
        }
        if (toneGenerator != null) {
            toneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }
}
