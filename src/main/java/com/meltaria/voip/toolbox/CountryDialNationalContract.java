/*
 * Exposes the content URI for national dial rows: the provider authority plus
 * "/countryDialNational".
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CountryDialNationalContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseCProvider.AUTHORITY
            + "/countryDialNational");

}
