/*
 * Exposes the content URI for incoming rate rows: the provider authority followed by "/ratesin".
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RatesInContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseCProvider.AUTHORITY
            + "/ratesin");

}
