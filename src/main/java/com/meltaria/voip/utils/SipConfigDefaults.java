/*
 * String defaults for SIP, network, media, video, TURN, TLS, QoS, DTMF and integration settings,
 * filled in the constructor of a raw HashMap with every value, numbers included, kept as text.
 */
package com.meltaria.voip.utils;

import java.util.HashMap;

final class SipConfigDefaults extends HashMap {
	
	SipConfigDefaults() {
		// Readers must parse numeric entries from text, for example "16000" for snd_clock_rate.
		put("user_agent" , "CSipSimple");
		put("log_level" , "1");
		put("use_srtp" , "0");
		put("use_zrtp" , "1");

		//Keep alive
		//UDP
		put("network_udp_transport_port" , "0");
		//TCP
		put("network_tcp_transport_port" , "0");
		put("network_tls_transport_port" , "0");
		
		// Keep-alive intervals are shorter on mobile than on wifi: "40" against "80" for UDP, and
		// "120" against "180" for TCP and TLS.
		put("keep_alive_interval_wifi" , "80");
		put("keep_alive_interval_mobile" , "40");
		
		put("tcp_keep_alive_interval_wifi" , "180");
		put("tcp_keep_alive_interval_mobile" , "120");
		
		put("tls_keep_alive_interval_wifi" , "180");
		put("tls_keep_alive_interval_mobile" , "120");

		put("network_rtp_port" , "4000");
		
		//SIP
		put("override_nameserver" , "");
		put("timer_min_se" , "90");
		put("timer_sess_expires" , "1800");
		
		// All four tsx timeouts share the value "-1".
		put("tsx_t1_timeout" , "-1");
		put("tsx_t2_timeout" , "-1");
		put("tsx_t4_timeout" , "-1");
		put("tsx_td_timeout" , "-1");
		
		//Media
		put("snd_auto_close_time" , "1");
		put("echo_cancellation_tail" , "200");
		put("echo_mode" , "3");
		put("snd_media_quality" , "4");
		put("snd_clock_rate" , "16000");
		put("snd_ptime" , "20");
		put("sip_audio_mode" , "0");
		put("micro_source" , "1");
		put("thread_count" , "0");
		put("media_thread_count" , "1");
		put("headset_action" , "0");
		put("audio_implementation" , "0");
		//Video
		put("codec_h264_profile" , "66");
		put("codec_h264_level" , "0");
		put("codec_h264_bitrate" , "0");
		put("video_capture_size" , "");
		//Network
		//Stun
		put("stun_server"  , "stun.counterpath.com");
		//Turn
		put("turn_server" , "");
		put("turn_username" , "");
		put("turn_password" , "");
		put("turn_transport" , "0");
		
		//TLS
		put("network_tls_server_name" , "");
		put("ca_list_file" , "");
		put("cert_file" , "");
		put("privkey_file" , "");
		put("tls_password" , "");
		put("tls_method" , "0");
		put("network_route_polling" , "0");
		//QOS / TOS
		put("dscp_val" , "24");
		put("dscp_rtp_val" , "46");
		//DTMF
		put("dtmf_mode" , "0");
		put("dtmf_pause_time" , "300");
		put("dtmf_wait_time" , "2000");
		
		// Integrations
		put("gsm_integration_type" , Integer.toString(2));
		put("dial_press_tone_mode" , Integer.toString(0));
		put("dial_press_vibrate_mode" , Integer.toString(0));
		put("dtmf_press_tone_mode" , Integer.toString(2));
		put("unlocker_type" , Integer.toString(0));
		put("default_caller_id" , "");
		put("selected_theme" , "");
		put("call_ui_package" , "");
		put("ringtone" , "");

	}
}
