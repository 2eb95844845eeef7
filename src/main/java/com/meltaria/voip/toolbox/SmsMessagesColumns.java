/*
 * Gives the content URI of the smsmessages table in the app's content provider, with BaseColumns'
 * _ID and _COUNT.
 */
package com.meltaria.voip.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsMessagesColumns implements BaseColumns {
    
	// base url to access the content provider
	public static final Uri contentUri = Uri.parse("content://"+DatabaseCProvider.AUTHORITY+"/smsmessages");

}
