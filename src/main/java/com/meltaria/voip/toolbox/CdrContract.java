/*
 * Exposes the content URI for cdr rows: the provider authority plus "/cdr".
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CdrContract implements BaseColumns {
    public final static Uri CONTENT_URI = Uri.parse("content://"
            + DatabaseCProvider.AUTHORITY + "/cdr");
}
