package com.meltaria.voip.ui;

/**
 * Callback that receives a boolean result.
 */
public interface ResultCallback {

    /**
     * Called once with the outcome; the meaning of true and false is left to each implementer.
     */
    void onResult(boolean result);
}
