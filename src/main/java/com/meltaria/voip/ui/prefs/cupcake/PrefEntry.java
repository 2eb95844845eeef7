/*
 * Holds one settings row: icon resource, launch intent, and title and summary text read once from
 * MainPrefs string resources when the entry is built.
 */
package com.meltaria.voip.ui.prefs.cupcake;

import android.content.Intent;

final class PrefEntry {
	public int iconRes;
    public Intent intent;
    public String title;
    public String summary;
    final MainPrefs prefs;

	public PrefEntry(final MainPrefs prefs,
			final int titleResId,
			final int summaryResId,
			final int icon,
			final Intent intent) {
		this.prefs = prefs;
            this.title = prefs.getString(titleResId);
		this.summary = prefs.getString(summaryResId);
		this.iconRes = icon;
		this.intent = intent;
	}
}
