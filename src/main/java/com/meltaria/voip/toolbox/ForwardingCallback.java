/*
 * Adapts a TextCallback to a ResponseCallback: the text result reaches the wrapped callback
 * unchanged, and the requester reference is only stored.
 */
package com.meltaria.voip.toolbox;

final class ForwardingCallback extends TextCallback {

    final AsyncRequester requester;
    private final ResponseCallback callback;

    ForwardingCallback(final AsyncRequester requester, final ResponseCallback callback) {
        this.requester = requester;
        this.callback = callback;
    }

    @Override
    public final void onResult(final String result) {
        callback.onResult(result);
    }

}
