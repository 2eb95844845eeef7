/*
 * Starts an HttpTextTask for a URL and hands its text result to the given callback unchanged.
 */
package com.meltaria.voip.toolbox;

public final class AsyncRequester {
   public final void request(final String url, final ResponseCallback responseCallback) {
      new HttpTextTask(url, new ForwardingCallback(this, responseCallback)).execute(new String[0]);
   }
}
