/*
 * Boolean defaults keyed by preference name, filled in the constructor of a raw HashMap. They
 * cover transports, enable_ice and the STUN and TURN switches, QoS, per-network incoming and
 * outgoing use, media handling, Android integration, dialer options and TLS verification.
 */
package com.meltaria.voip.utils;

import java.util.HashMap;

final class FeatureFlags extends HashMap {
	
	FeatureFlags() {
		// Values are autoboxed to Boolean, but the raw map accepts any type, so readers must cast
		// what they get.
		put("lock_wifi", true);
		put("lock_wifi_perfs", false);
		// TCP and UDP transports start enabled while TLS starts disabled.
		put("enable_tcp", true);
		put("enable_udp", true);
		put("enable_tls", false);
		put("use_ipv6", false);
		put("enable_dns_srv", false);
		// Ice stuffs
		put("enable_ice", false);
		put("ice_aggressive", true);
		put("enable_turn", false);
		put("enable_stun", false);
		put("enable_stun2", false);
		// Qos
		put("enable_qos", false);
		put("use_compact_form", false);
		
		// Network
		put("use_wifi_in", true);
		// Each network type has an _in and _out pair; wifi, other, 3g, anyway and roaming start
		// allowed, while gprs and edge start disallowed in both directions.
		put("use_wifi_out", true);
		put("use_other_in", true);
		put("use_other_out", true);
		
		put("use_3g_in", true);
		put("use_3g_out", true);
		put("use_gprs_in", false);
		put("use_gprs_out", false);
		put("use_edge_in", false);
		put("use_edge_out", false);
		put("use_anyway_in", true);
		put("use_anyway_out", true);
		put("use_roaming_in", true);
		put("use_roaming_out", true);
		
		put("force_no_update", true);
		put("disable_tcp_switch", true);
		put("disable_rport", false);
		
		put("add_bandwidth_tias_in_sdp", false);
		
		//Media handling
		put("echo_cancellation", true);
		put("enable_vad", false);
		put("enable_ns", false);
		
		put("use_soft_volume", false);
		put("use_routing_api", false);
		put("use_mode_api", false);
		put("has_io_queue", true);
		put("set_audio_generate_tone", false);
		put("use_sgs_call_hack", false);
		put("use_webrtc_hack", false);
		put("do_focus_audio", true);
		
		//Android tuning
		put("integrate_with_native_music", true);
		put("auto_connect_bluetooth", false);
		put("auto_connect_speaker", false);
		put("auto_detect_speaker", false);
		put("codecs_per_bandwidth", true);
		put("restart_aud_on_routing_change", true);
		put("setup_audio_before_init", true);
		put("prevent_screen_rotation", true);
		put("keep_awake_incall", false);
		put("invert_proximity_sensor", false);
		put("icon_in_status_bar", true);
		put("use_partial_wake_lock", false);
		put("icon_in_status_bar_nbr", false);
		put("integrate_with_native_calllogs", false);
		put("integrate_with_native_dialer", false);
		put("integrate_tel_privileged", false);
		
		// has_been_quit and has_already_setup_service start false, matching a fresh install.
		put("has_been_quit", false);
		put("has_already_setup_service", false);
		put("log_use_direct_file", false);

		// Dialer features
		put("start_with_text_dialer", false);
		put("rewrite_rules_dialer", false);
		put("auto_record_calls", false);
		put("support_multiple_calls", false);
		put("use_video", false);
		put("play_waittone_on_hold", false);
		
		// Server verification starts true; client verification starts false, as does enable_tls.
		put("tls_verify_server", true);
		put("tls_verify_client", false);
	}
}
