/*
 * Holds the mutable state of one SIP call session: each setter writes one field inherited from
 * SipCallSession, and the class declares no state of its own. markConnected only raises the
 * connected flag, and reset clears a subset of the fields so the object can be reused.
 */
package com.meltaria.voip.service.impl;

import com.meltaria.voip.api.SipCallSession;

public class SipCallSessionImpl extends SipCallSession {
 public final void markConnected() {
  this.connected = true;
 }

 /**
  * Clears only the connected, mode, muted, onHold, startTime, peerName, recording, video,
  * conference and encrypted fields, with peerName set to the empty string. callId, connectTime,
  * direction, duration, localUri, port, reason, retryCount, state and statusCode keep their values
  * across a reset.
  */
 public final void reset() {
  this.connected = false;
  this.mode = 0;
  this.muted = false;
  this.onHold = false;
  this.startTime = 0L;
  this.peerName = "";
  this.recording = false;
  this.video = false;
  this.conference = false;
  this.encrypted = false;
 }

 public final void setCallId(String callId) {
  this.callId = callId;
 }

 public final void setConnectTime(long connectTime) {
  this.connectTime = connectTime;
 }

 public final void setConference(boolean conference) {
  this.conference = conference;
 }

 public final void setDirection(int direction) {
  this.direction = direction;
 }

 public final void setDuration(long duration) {
  this.duration = duration;
 }

 public final void setEncrypted(boolean encrypted) {
  this.encrypted = encrypted;
 }

 public final void setLocalUri(String localUri) {
  this.localUri = localUri;
 }

 public final void setMode(int mode) {
  this.mode = mode;
 }

 public final void setMuted(boolean muted) {
  this.muted = muted;
 }

 public final void setOnHold(boolean onHold) {
  this.onHold = onHold;
 }

 public final void setPeerName(String peerName) {
  this.peerName = peerName;
 }

 public final void setPort(int port) {
  this.port = port;
 }

 public final void setReason(int reason) {
  this.reason = reason;
 }

 public final void setRecording(boolean recording) {
  this.recording = recording;
 }

 public final void setRetryCount(int retryCount) {
  this.retryCount = retryCount;
 }

 public final void setStartTime(long startTime) {
  this.startTime = startTime;
 }

 public final void setState(int state) {
  this.state = state;
 }

 public final void setStatusCode(int statusCode) {
  this.statusCode = statusCode;
 }

 public final void setVideo(boolean video) {
  this.video = video;
 }
}
