/*
 * Gives the call log table's content Uri under two constant names, both the same object from
 * CallLogsContract.
 */
package com.meltaria.voip.api;

import android.net.Uri;

import com.meltaria.voip.toolbox.CallLogsContract;

/**
 * The call logs table of the content provider.
 */
public final class CallLogContract {
    /** The calllogs table; callers name it two ways. */
    public static final Uri CONTENT_URI = CallLogsContract.CONTENT_URI;
    public static final Uri contentUri = CONTENT_URI;
}
