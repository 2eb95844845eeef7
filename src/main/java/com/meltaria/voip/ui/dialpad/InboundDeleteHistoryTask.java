/*
 * Single-method callback interface that implementers answer with deleteHistoryRemotely.
 */
package com.meltaria.voip.ui.dialpad;

/**
 * Told once the call history has been deleted, so what shows it can refresh.
 */
interface InboundDeleteHistoryTask {
    void deleteHistoryRemotely();
}
