/*
 * Static answers about the program's features and purchase offer; every value is fixed in code.
 */
package com.meltaria.voip.utils;

/**
 * The program's fixed offer: SMS is part of it, the intro pages are shown, and these amounts are
 * offered for a purchase when the server gives none.
 */
public final class AmountDefaults {

	private AmountDefaults() {
	}

	/** The SMS button of the dialer is shown. */
	public static boolean isEnabled() {
		return true;
	}

	/** The call-record sync goes on with the SMS contacts and the received messages. */
	public static boolean isSmsEnabled() {
		return true;
	}

	/** The help menu opens the intro pages. */
	public static boolean useWelcomeScreens() {
		return true;
	}

	public static String[] defaultAmounts() {
		// A new array is built on each call, so a caller may change its copy without affecting
		// later calls.
		return new String[] { "10 USD", "20 USD", "30 USD" };
	}
}
