/*
 * Default float levels keyed by name: 1.0 for mic and speaker entries, 8.0 for the stream.
 */
package com.meltaria.voip.utils;

import java.util.HashMap;

final class AudioLevelDefaults extends HashMap {
	
	AudioLevelDefaults() {
		put("snd_mic_level" , 1.0f);
		put("snd_speaker_level" , 1.0f);
		put("snd_bt_mic_level" , 1.0f);
		put("snd_bt_speaker_level" , 1.0f);
		put("snd_stream_level" , 8.0f);
	}
}
