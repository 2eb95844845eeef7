/*
 * Mutable holder of one call's flags, codes, times and addresses, which the service fills and
 * screens read.
 */
package com.meltaria.voip.api;

/**
 * The state of one call as the SIP service keeps it; service.impl.SipCallSessionImpl writes it.
 * state holds the engine's call state (org.pjsip.pjsua.pjsip_inv_state), peerName the address
 * called and localUri the address of the account it went out through.
 */
public class SipCallSession {
	public boolean connected, muted, onHold, recording, video, conference, encrypted;
	public int mode, direction, port, reason, retryCount, state, statusCode;
	public long startTime, connectTime, duration;
	/**
	 * peerName starts empty rather than null; callId and localUri stay null until they are set.
	 */
	public String peerName = "", callId, localUri;
}
