/*
 * Exposes the content URI for country rows: the provider authority followed by "/country".
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CountryContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseCProvider.AUTHORITY
            + "/country");

}
