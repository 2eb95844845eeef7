/*
 * Exposes the content URI for message rows: the provider authority followed by "/messages".
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MessagesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseCProvider.AUTHORITY
            + "/messages");

}
