/*
 * Holds a static map reference that clear() sets to null; no method in this class fills it.
 */
package com.meltaria.voip.utils;

import java.util.Map;

public final class ConfigCache {
	private static Map cache = null;
	
   	public static void clear() {
		cache = null;
	}
	
}
