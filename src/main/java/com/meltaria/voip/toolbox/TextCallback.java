package com.meltaria.voip.toolbox;

/**
 * Receives the text downloaded by HttpTextTask.
 */
public abstract class TextCallback {
	
    /**
     * On result.
     * 
     * @param result
     *            the result
     */
	public abstract void onResult(final String result);
	 

}
