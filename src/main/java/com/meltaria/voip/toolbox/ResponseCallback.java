/*
 * Receives the single string result of a request; subclasses decide how to handle it.
 */
package com.meltaria.voip.toolbox;

public abstract class ResponseCallback {
    public abstract void onResult(String string);
}
