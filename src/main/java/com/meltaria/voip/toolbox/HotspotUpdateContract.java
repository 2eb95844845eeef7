/*
 * Exposes the content URI for hotspot update rows: the provider authority plus "/hotspotUpdate".
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class HotspotUpdateContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseCProvider.AUTHORITY
            + "/hotspotUpdate");

}
